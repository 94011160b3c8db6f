/*
 * One location seen as its anchor, its anchor-relative path and its resolved path.
 */
package com.bm.xchange.toolkit.io.file.anchored;

import java.nio.file.Path;

public interface AnchoredPath {
	Path getAnchorPath();

	Path getPathRelativeToAnchor();

	Path getActualPath();
}
