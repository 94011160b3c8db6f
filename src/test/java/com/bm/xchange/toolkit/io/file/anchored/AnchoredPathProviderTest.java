/*
 * Tests AnchoredPathProvider through the shared FileClasses instance, with the anchor /a. It
 * checks that paths made from actual or relative forms keep their anchor and normalize their
 * names. It checks the rules for which derived paths take relative or absolute arguments, and how
 * directParent climbs above the anchor.
 */
package com.bm.xchange.toolkit.io.file.anchored;

import com.bm.xchange.toolkit.io.file.FileClasses;
import org.junit.jupiter.api.Test;

import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class AnchoredPathProviderTest {
    private final AnchoredPathProvider provider = FileClasses.anchoredPathProvider;
    private final Path anchor = Path.of("/a");

    @Test
    void derivesPathsKeepingTheAnchor() {
        // x/../x/y normalizes to x/y before it is taken relative to /a.
        AnchoredPath original = provider.fromActualPath(anchor, Path.of("/a/x/../x/y"));
        assertEquals(Path.of("x/y"), original.getPathRelativeToAnchor());
        assertEquals(Path.of("/a/x/y"), original.getActualPath());

        AnchoredPath descendant = provider.descendant(original, Path.of("z/w"));
        assertEquals(Path.of("/a/x/y/z/w"), descendant.getActualPath());
        assertEquals(anchor, descendant.getAnchorPath());
        // directChild keeps only the last name s of the path it is given, so the result is x/y/s.
        assertEquals(Path.of("x/y/s"), provider.directChild(original, Path.of("/q/r/s")).getPathRelativeToAnchor());
        assertEquals(Path.of("x"), provider.directParent(original).getPathRelativeToAnchor());
        // related takes an absolute path and makes it relative to the same anchor, not to
        // original.
        assertEquals(Path.of("b/c"), provider.related(original, Path.of("/a/b/c")).getPathRelativeToAnchor());
    }

    @Test
    void directParentLeavesTheAnchorThroughTheActualPath() {
        AnchoredPath top = provider.fromRelativePath(anchor, Path.of("x"));
        // The parent of the top name x is the anchor itself, which has an empty relative path.
        assertEquals(Path.of(""), provider.directParent(top).getPathRelativeToAnchor());
        AnchoredPath above = provider.directParent(provider.directParent(top));
        assertEquals(Path.of(".."), above.getPathRelativeToAnchor());
        // A relative path of .. above anchor /a gives an actual path that normalizes to /.
        assertEquals(Path.of("/"), above.getActualPath().normalize());
    }

    @Test
    void rejectsPathsOfTheWrongKind() {
        AnchoredPath original = provider.fromRelativePath(anchor, Path.of("x"));
        // descendant requires a relative path, related an absolute one, and fromRelativePath a
        // relative one; each mismatch throws IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> provider.descendant(original, Path.of("/abs")));
        assertThrows(IllegalArgumentException.class, () -> provider.related(original, Path.of("rel")));
        assertThrows(IllegalArgumentException.class, () -> provider.fromRelativePath(anchor, Path.of("/abs")));
    }

    @Test
    void actualAnchoredPathRelativizesNormalizedForms() {
        AnchoredPath path = new ActualAnchoredPath(anchor, Path.of("/a/b/../c"));
        assertEquals(Path.of("c"), path.getPathRelativeToAnchor());
        // An actual path outside the anchor gives a relative path that starts with .., here ../d.
        assertEquals(Path.of("../d"), new ActualAnchoredPath(anchor, Path.of("/d")).getPathRelativeToAnchor());
    }
}
