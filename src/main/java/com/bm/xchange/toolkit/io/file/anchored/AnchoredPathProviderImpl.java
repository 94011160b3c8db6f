/*
 * Every path built here is a RelativeAnchoredPath, and actual paths are first turned into
 * anchor-relative ones. The derivation methods reuse the original's anchor and compute a new
 * relative path.
 */
package com.bm.xchange.toolkit.io.file.anchored;

import java.nio.file.Path;

public class AnchoredPathProviderImpl implements AnchoredPathProvider {

	@Override
	public AnchoredPath fromActualPath(Path anchor, Path actual) {
		// For example, anchor /a and actual /a/b/c give b/c, while actual /x gives ../x, which
		// still counts as relative.
		Path relativeToAnchor = anchor.toAbsolutePath().normalize().relativize(actual.toAbsolutePath().normalize());
		return fromRelativePath(anchor, relativeToAnchor);
	}

	@Override
	public AnchoredPath fromRelativePath(Path anchor, Path relativeToAnchor) {
		return new RelativeAnchoredPath(anchor, relativeToAnchor);
	}

	@Override
	public AnchoredPath descendant(AnchoredPath original, Path descendantRelativePath) {
		if (descendantRelativePath.isAbsolute()) {
			throw new IllegalArgumentException("'descendantRelativePath' must be relative");
		}
		Path originalRelative = original.getPathRelativeToAnchor();
		Path relativeToAnchor = originalRelative.resolve(descendantRelativePath);
		return fromRelativePath(original.getAnchorPath(), relativeToAnchor);
	}

	@Override
	public AnchoredPath directChild(AnchoredPath original, Path directChildPath) {
		// Only the last name is kept, so passing a/b/c adds just c under the original.
		return descendant(original, directChildPath.getFileName());
	}

	@Override
	public AnchoredPath directParent(AnchoredPath original) {
		Path anchor = original.getAnchorPath();

		// For example, x/y gives x, but a single name such as x has no parent here and falls
		// through to the fallback below.
		Path parentRelativeToAnchor = original.getPathRelativeToAnchor().normalize().getParent();
		if (parentRelativeToAnchor != null) {
			return fromRelativePath(anchor, parentRelativeToAnchor);
		}

		// No parent inside the anchor; fall back to the parent of the actual path
		Path parentActualPath = original.getActualPath().toAbsolutePath().normalize().getParent();
		if (parentActualPath != null) {
			return fromActualPath(anchor, parentActualPath);
		}

		// Reached only when the absolute, normalized actual path has no parent, as with a
		// filesystem root.
		return null;
	}

	@Override
	public AnchoredPath related(AnchoredPath original, Path relatedAbsolutePath) {
		if (!relatedAbsolutePath.isAbsolute()) {
			throw new IllegalArgumentException("'relatedAbsolutePath' must be absolute");
		}
		return fromActualPath(original.getAnchorPath(), relatedAbsolutePath);
	}
}
