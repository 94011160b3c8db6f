/*
 * Tests FileSystemImpl through the shared FileClasses instance against a JUnit temporary directory
 * on the default file system. It covers path building, confinement in secureResolve, the
 * get-or-create checks, recursive deletion, properties round trips, a sample of the hand-on Files
 * methods, and the owner-only members. The owner-only test expects the temporary directory to
 * support POSIX permissions.
 */
package com.bm.xchange.toolkit.io.file;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class FileSystemImplTest {
    private final FileSystem fileSystem = FileClasses.fileSystem;

    @TempDir
    Path dir;

    @Test
    void buildsPaths() {
        // getCurrentDirectory must match the user.dir property that the empty path resolves
        // against.
        assertEquals(Path.of(System.getProperty("user.dir")), fileSystem.getCurrentDirectory());
        assertEquals(Path.of("a/b/c"), fileSystem.getPath(FileSystems.getDefault(), "a", "b", "c"));
        assertEquals(dir, fileSystem.getPath(dir.toUri()));
        assertEquals(dir.resolve("a/b/c"), fileSystem.resolve(dir, "a", "b", "c"));
    }

    @Test
    void secureResolveStaysInsideParent() {
        // a/../b normalizes to b, which stays inside dir.
        assertEquals(dir.resolve("b"), fileSystem.secureResolve(dir, Path.of("a/../b")));
        assertThrows(SecurityException.class, () -> fileSystem.secureResolve(dir, Path.of("../x")));
        // An absolute child outside dir replaces the base in resolve, and the prefix check rejects
        // it.
        assertThrows(SecurityException.class, () -> fileSystem.secureResolve(dir, Path.of("/etc/passwd")));
        // A sibling that shares the parent's name as a prefix is still outside it.
        assertThrows(SecurityException.class, () -> fileSystem.secureResolve(dir, Path.of("../" + dir.getFileName() + "x")));
    }

    @Test
    void getsOrCreatesByKind() throws IOException {
        Path sub = dir.resolve("sub");
        Path file = dir.resolve("file");
        assertEquals(sub, fileSystem.getOrCreateDirectory(sub));
        // A second call on an existing directory returns it without error; the file calls below
        // repeat the same check.
        assertEquals(sub, fileSystem.getOrCreateDirectory(sub));
        assertTrue(Files.isDirectory(sub));
        assertEquals(file, fileSystem.getOrCreateFile(file));
        assertEquals(file, fileSystem.getOrCreateFile(file));
        assertEquals(file, fileSystem.getFile(file));
        assertEquals(file, fileSystem.getValidFile(file));

        // Each get-or-create method refuses a path that holds the other kind of entry.
        assertThrows(FileAlreadyExistsException.class, () -> fileSystem.getOrCreateDirectory(file));
        assertThrows(FileAlreadyExistsException.class, () -> fileSystem.getOrCreateFile(sub));
        assertThrows(FileAlreadyExistsException.class, () -> fileSystem.getFile(sub));
        // getValidFile reports a missing path the same way getFile does.
        assertThrows(NoSuchFileException.class, () -> fileSystem.getValidFile(dir.resolve("missing")));
    }

    @Test
    void deletesDirectoryRecursively() throws IOException {
        // createDirectories returns the deepest directory, top/a/b, so f is written two levels
        // under top.
        Path top = Files.createDirectories(dir.resolve("top/a/b"));
        Files.writeString(top.resolve("f"), "x");
        Files.writeString(dir.resolve("top/g"), "y");
        fileSystem.deleteDirectoryRecursive(dir.resolve("top"));
        assertFalse(Files.exists(dir.resolve("top")));
        // Only the target tree is removed; its parent survives.
        assertTrue(Files.exists(dir));
    }

    @Test
    void writesAndReadsPropertiesFile() throws IOException {
        Path file = dir.resolve("p.properties");
        Properties written = new Properties();
        written.setProperty("key", "välue");
        fileSystem.writePropertiesFile(file, StandardCharsets.UTF_8, written);
        // The value has a non-ASCII letter, so the round trip checks that both directions use the
        // given charset.
        assertEquals(written, fileSystem.readPropertiesFile(file, StandardCharsets.UTF_8));
    }

    @Test
    void handsOnFileOperations() throws IOException {
        Path file = fileSystem.write(dir.resolve("f.txt"), List.of("one", "two"));
        assertEquals(List.of("one", "two"), fileSystem.readAllLines(file));
        // g.txt is copied from f.txt, then moved to h.txt, so g.txt no longer exists.
        Path moved = fileSystem.move(fileSystem.copy(file, dir.resolve("g.txt")), dir.resolve("h.txt"));
        assertTrue(fileSystem.isSameFile(moved, dir.resolve("h.txt")));
        // The link stores the absolute target it was given, so reading it returns that same path.
        assertEquals(file, fileSystem.readSymbolicLink(fileSystem.createSymbolicLink(dir.resolve("link"), file)));
        // This makes f.txt readable by its owner only; the later steps do not write it.
        fileSystem.setPosixFilePermissions(file, PosixFilePermissions.fromString("r--------"));
        assertEquals("r--------", PosixFilePermissions.toString(fileSystem.getPosixFilePermissions(file)));
        try (var listed = fileSystem.list(dir)) {
            // dir holds f.txt, h.txt and link, so the count is 3.
            assertEquals(3, listed.count());
        }

        AtomicBoolean closed = new AtomicBoolean();
        // close is overridden only to record that copy closed the stream.
        InputStream in = new ByteArrayInputStream(new byte[]{1, 2, 3}) {
            @Override
            public void close() {
                closed.set(true);
            }
        };
        // Three bytes are copied, and closeInput true must close the stream.
        assertEquals(3, fileSystem.copy(in, dir.resolve("bytes"), true, StandardCopyOption.REPLACE_EXISTING));
        assertTrue(closed.get());
    }

    @Test
    void ownerOnlyMembersHandOnToFileSystemOperations() throws IOException {
        // The rest of this test depends on the temporary directory having POSIX permissions.
        assertTrue(fileSystem.isPosixFileSystem(dir));
        Path sub = fileSystem.createOwnerWritableDirectories(dir.resolve("a/b"));
        assertTrue(fileSystem.isDirectoryUserReadWriteOnly(sub));
        Path file = fileSystem.createOwnerWritableFile(sub.resolve("f"));
        assertTrue(fileSystem.isFileUserReadWriteOnly(file));
        Path temp = fileSystem.createOwnerWritableTempFile(sub, "pre", ".tmp");
        assertEquals(sub, temp.getParent());
        assertTrue(fileSystem.isFileUserReadWriteOnly(temp));

        // Widening the permissions by hand makes both checks fail until the update methods restore
        // owner-only access.
        Files.setPosixFilePermissions(file, PosixFilePermissions.fromString("rw-rw-rw-"));
        Files.setPosixFilePermissions(sub, PosixFilePermissions.fromString("rwxrwxrwx"));
        assertFalse(fileSystem.isFileUserReadWriteOnly(file));
        assertFalse(fileSystem.isDirectoryUserReadWriteOnly(sub));
        fileSystem.updateFilePermissionsForOwnerOnly(file);
        fileSystem.updateDirectoryPermissionsForOwnerOnly(sub);
        assertTrue(fileSystem.isFileUserReadWriteOnly(file));
        assertTrue(fileSystem.isDirectoryUserReadWriteOnly(sub));
    }
}
