/*
 * Keeps an anchor and an actual path, both non-null, and works out the anchor-relative path again
 * on each call instead of storing it.
 */
package com.bm.xchange.toolkit.io.file.anchored;

import java.nio.file.Path;
import java.util.Objects;

public class ActualAnchoredPath implements AnchoredPath {

	private final Path anchor;
	private final Path actual;

	public ActualAnchoredPath(Path anchor, Path actual) {
		this.anchor = Objects.requireNonNull(anchor);
		this.actual = Objects.requireNonNull(actual);
	}

	@Override
	public String toString() {
		return String.format("actual: %s, anchor: %s", actual, anchor);
	}

	@Override
	public Path getAnchorPath() {
		return this.anchor;
	}

	@Override
	public Path getPathRelativeToAnchor() {
		// Both sides are made absolute and normalized so mixed inputs line up; for example, anchor
		// /data and actual /data/a/../b give b.
		return anchor.toAbsolutePath().normalize().relativize(actual.toAbsolutePath().normalize());
	}

	@Override
	public Path getActualPath() {
		return actual;
	}
}
