package com.bm.xchange.toolkit.io.file;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.AclFileAttributeView;
import java.nio.file.attribute.PosixFileAttributeView;
import java.nio.file.spi.FileSystemProvider;
import java.util.stream.Collectors;

/**
 * Creates files and directories with following characteristics:
 *
 * <ul><li>Directories that are owner writable.</li>
 * <li>Files that are owner writable.</li></ul>
 */
public interface FileSystemOperations<T> {

    /**
     * Returns true if the specified path allows POSIX file system operations.
     */
    static boolean isPosixCompatible(Path path) {
        // A view exists only when the file system supports that attribute view, whether or not the
        // path itself exists.
        return Files.getFileAttributeView(path, PosixFileAttributeView.class) != null;
    }

    /**
     * Returns true if the specified path allows ACL file system operations.
     */
    static boolean isAclCompatible(Path path) {
        // Counterpart of isPosixCompatible for ACL attribute views.
        return Files.getFileAttributeView(path, AclFileAttributeView.class) != null;
    }

    /**
     * Returns an instance for File System Operations, based on the file's system capabilities.
     */
    static FileSystemOperations of(Path target) {
        // ACL support is checked first, so a file system offering both views gets the ACL
        // implementation.
        AclFileAttributeView aclFileAttributeView =
                Files.getFileAttributeView(target, AclFileAttributeView.class);
        if (aclFileAttributeView != null) {
            return new AclFileSystemOperations(target, aclFileAttributeView);
        }
        PosixFileAttributeView posixFileAttributeView =
                Files.getFileAttributeView(target, PosixFileAttributeView.class);
        if (posixFileAttributeView != null) {
            return new PosixFileSystemOperations(target, posixFileAttributeView);
        }
        // Neither view is available; the message lists the installed providers to help diagnose
        // the failure.
        throw new IllegalStateException(String.format(
                "No filesystem support is available for '%s': available=%s",
                target.getFileSystem(),
                FileSystemProvider.installedProviders().stream()
                        .map(p -> p.getClass().getSimpleName())
                        .collect(Collectors.joining(", "))));
    }

    /**
     * Create a file writable only by its owner.
     */
    Path createOwnerWritableFile() throws IOException;

    /**
     * Creates the temp file inside the operations' target directory, using the given prefix and
     * suffix.
     */
    Path createOwnerWritableTempFile(String prefix, String suffix) throws IOException;

    /**
     * Create nonexistent folders for path, writable only by the owner.
     */
    Path createOwnerWritableDirectories() throws IOException;

    /**
     * Determine if file operations may have failed due to incorrect file permissions. The intent
     * is to provide additional data when reporting on permission failures due to subtle oversights
     * by user. This may be invoked either after a failure occurs or to proactively monitor a regression.
     *
     * @return true if only user is granted write access to the path
     */
    boolean isFileUserReadWriteOnly() throws IOException;

    /**
     * Determine if directory operations may have failed due to incorrect permissions. The intent
     * is to provide additional data when reporting on permission failures due to subtle oversights
     * by user. This may be invoked either after a failure occurs or to proactively monitor a regression.
     *
     * @return true if only user is granted write access to the path
     */
    boolean isDirectoryUserReadWriteOnly() throws IOException;

    /**
     * Update permissions for given file.
     * Expectation is that this will only be called by user during user interaction, as a
     * corrective action after a failure occurs. Method should only be called if
     * isFileUserReadWriteOnly returns false.
     */
    void updateFilePermissionsToOwnerOnly() throws IOException;

    /**
     * Update permissions for given directory.
     * Expectation is that this will only be called by user during user interaction, as a
     * corrective action after a failure occurs. Method should only be called if
     * isDirectoryUserReadWriteOnly returns false.
     */
    void updateDirectoryPermissionsToOwnerOnly() throws IOException;
}
