/*
 * Builds anchored paths from actual or relative paths, and derives descendant, child, parent and
 * related paths that keep the original's anchor.
 */
package com.bm.xchange.toolkit.io.file.anchored;

import java.nio.file.Path;

public interface AnchoredPathProvider {

	AnchoredPath fromActualPath(Path anchor, Path actual);

	AnchoredPath fromRelativePath(Path anchor, Path relative);

	AnchoredPath descendant(AnchoredPath original, Path descendantRelativePath);

	AnchoredPath directChild(AnchoredPath original, Path directChildPath);

	AnchoredPath directParent(AnchoredPath original);

	AnchoredPath related(AnchoredPath original, Path relatedAbsolutePath);

}
