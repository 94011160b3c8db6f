/*
 * Stores only the anchor and a relative path, and computes the actual path on demand by resolving
 * one against the other.
 */
package com.bm.xchange.toolkit.io.file.anchored;

import java.nio.file.Path;
import java.util.Objects;

public class RelativeAnchoredPath implements AnchoredPath {

	private final Path anchor;
	private final Path relativeToAnchor;

	public RelativeAnchoredPath(Path anchor, Path relativeToAnchor) {
		// An absolute path is rejected because resolve would return it unchanged and ignore the
		// anchor.
		if (relativeToAnchor.isAbsolute()) {
			throw new IllegalArgumentException("'relativeToAnchor' must be relative");
		}
		this.anchor = Objects.requireNonNull(anchor);
		this.relativeToAnchor = Objects.requireNonNull(relativeToAnchor);
	}

	@Override
	public String toString() {
		return String.format("relative: %s, anchor: %s", relativeToAnchor, anchor);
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
		// The result is not normalized, so anchor /data with relative ../x gives /data/../x.
		return anchor.resolve(relativeToAnchor);
	}
}
