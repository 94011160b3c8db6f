/*
 * Tests PosixFileSystemOperations on the default file system in a JUnit temporary directory. It
 * expects directories to be created as rwx------ and files as rw-------. Granting any group or
 * other bit fails the check, and the update methods restore the exact owner-only strings.
 */
package com.bm.xchange.toolkit.io.file;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PosixFileSystemOperationsTest {
    @TempDir
    Path dir;

    private static String permissions(Path path) throws IOException {
        return PosixFilePermissions.toString(Files.getPosixFilePermissions(path));
    }

    @Test
    void createsChecksAndSetsOwnerOnlyPermissions() throws IOException {
        Path sub = dir.resolve("sub");
        FileSystemOperations directory = FileSystemOperations.of(sub);
        // On this file system, FileSystemOperations.of gives the POSIX implementation.
        assertInstanceOf(PosixFileSystemOperations.class, directory);
        directory.createOwnerWritableDirectories();
        assertEquals("rwx------", permissions(sub));
        assertTrue(directory.isDirectoryUserReadWriteOnly());

        Path file = sub.resolve("f");
        FileSystemOperations operations = FileSystemOperations.of(file);
        operations.createOwnerWritableFile();
        // The file gets read and write for its owner, with no execute bit.
        assertEquals("rw-------", permissions(file));
        assertTrue(operations.isFileUserReadWriteOnly());

        // A single group read bit is enough to fail the file check.
        Files.setPosixFilePermissions(file, PosixFilePermissions.fromString("rw-r-----"));
        assertFalse(operations.isFileUserReadWriteOnly());
        operations.updateFilePermissionsToOwnerOnly();
        assertEquals("rw-------", permissions(file));

        // Only the execute bit for others is added, and that alone fails the directory check.
        Files.setPosixFilePermissions(sub, PosixFilePermissions.fromString("rwx-----x"));
        assertFalse(directory.isDirectoryUserReadWriteOnly());
        directory.updateDirectoryPermissionsToOwnerOnly();
        assertEquals("rwx------", permissions(sub));
    }
}
