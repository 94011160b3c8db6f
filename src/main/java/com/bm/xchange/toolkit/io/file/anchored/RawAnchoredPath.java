/*
 * Stores the anchor, relative and actual paths exactly as given and requires each to be non-null.
 * Nothing checks that the three agree, and the getters return them unchanged, with no resolving or
 * normalizing.
 */
package com.bm.xchange.toolkit.io.file.anchored;

import java.nio.file.Path;
import java.util.Objects;

public class RawAnchoredPath implements AnchoredPath {

	private final Path anchor;
	private final Path relativeToAnchor;
	private final Path actual;

	public RawAnchoredPath(Path anchor, Path relativeToAnchor, Path actual) {
		this.anchor = Objects.requireNonNull(anchor);
		this.relativeToAnchor = Objects.requireNonNull(relativeToAnchor);
		this.actual = Objects.requireNonNull(actual);
	}

	@Override
	public String toString() {
		return String.format("actual: %s, anchor: %s, relative: %s", actual, anchor, relativeToAnchor);
	}

	@Override
	public Path getAnchorPath() {
		return anchor;
	}

	@Override
	public Path getPathRelativeToAnchor() {
		return relativeToAnchor;
	}

	@Override
	public Path getActualPath() {
		return actual;
	}
}
