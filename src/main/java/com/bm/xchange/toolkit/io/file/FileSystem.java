package com.bm.xchange.toolkit.io.file;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.channels.SeekableByteChannel;
import java.nio.charset.Charset;
import java.nio.file.AccessDeniedException;
import java.nio.file.CopyOption;
import java.nio.file.DirectoryStream;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.FileStore;
import java.nio.file.FileVisitOption;
import java.nio.file.FileVisitor;
import java.nio.file.LinkOption;
import java.nio.file.OpenOption;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileAttribute;
import java.nio.file.attribute.FileAttributeView;
import java.nio.file.attribute.FileTime;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.UserPrincipal;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.function.BiPredicate;
import java.util.stream.Stream;

/**
 * File system accessor. Standard methods should match the
 * java.nio.file.Files operations.
 */
public interface FileSystem {

    /**
     * Tries to obtain the current working location of the JVM
     */
    Path getCurrentDirectory();

    /**
     * Returns a Path by converting a sequence of strings which when
     * joined form a path string.
     */
    Path getPath(java.nio.file.FileSystem fs, String... more);

    /**
     * Returns a Path by converting a URI.
     */
    Path getPath(URI uri);

    /**
     * Get or create directory.
     */
    Path getOrCreateDirectory(Path dir)
            throws FileAlreadyExistsException, AccessDeniedException, IOException;

    /**
     * Get or create file.
     */
    Path getOrCreateFile(Path file)
            throws FileAlreadyExistsException, AccessDeniedException, IOException;

    /**
     * Tries to obtain a regular file.
     *
     * @param file the path of the file
     * @return the path to a regular valid file
     * @throws FileAlreadyExistsException If the file exits but is not a regular file
     * @throws IOException                  If it cannot access the file
     */
    Path getFile(Path file) throws FileAlreadyExistsException, IOException;

    /**
     * Resolve a path from a parent directory.  Guaranteed to be secure, throws if traversal occurs.
     *
     * @param parent The base directory to resolve from
     * @param child  A fragment of the path to resolve.
     * @return The normalized absolute path as a child of the given local directory.
     * @throws java.lang.SecurityException If the file traverses above the parent directory.
     */
    Path secureResolve(Path parent, Path child) throws SecurityException;


    /**
     * Deletes a directory and all subfolders and files. Dangerous!
     *
     * @param directoryName the directory to delete
     */
    void deleteDirectoryRecursive(Path directoryName) throws IOException;

    /**
     * Reads a properties file from the given path.
     *
     * @param path     the path to read the data from
     * @param encoding the character set encoding to use with the deserializer
     * @return the properties
     */
    Properties readPropertiesFile(Path path, Charset encoding) throws IOException;

    /**
     * Writes the given properties to the given location using a specified encoding.
     *
     * @param properties The properties to write
     */
    void writePropertiesFile(Path path, Charset encoding, Properties properties) throws IOException;

    /**
     * The stream methods below are expected to mirror the java.nio.file.Files methods with the
     * same signatures.
     */
    InputStream newInputStream(Path dataPath, OpenOption... options) throws IOException;

    OutputStream newOutputStream(Path dataPath, OpenOption... options) throws IOException;

    /**
     * This overload takes the open options as a Set so that file attributes can follow as varargs,
     * as in Files.
     */
    SeekableByteChannel newByteChannel(Path path, Set<? extends OpenOption> options, FileAttribute<?>... attrs) throws IOException;

    SeekableByteChannel newByteChannel(Path path, OpenOption... options) throws IOException;

    DirectoryStream<Path> newDirectoryStream(Path dir) throws IOException;

    DirectoryStream<Path> newDirectoryStream(Path dir, String glob) throws IOException;

    DirectoryStream<Path> newDirectoryStream(Path dir, DirectoryStream.Filter<? super Path> filter) throws IOException;

    /**
     * Unlike Files.createFile this overload takes no attributes. It is the call
     * FileBackedPropertiesLoaderImpl uses when the properties file is missing.
     */
    Path createFile(Path path) throws IOException;

    Path createDirectory(Path dir, FileAttribute<?>... attrs) throws IOException;

    Path createDirectories(Path dir, FileAttribute<?>... attrs) throws IOException;

    /**
     * Creates the temp file inside dir; the overload without a directory uses the default temp
     * location.
     */
    Path createTempFile(Path dir, String prefix, String suffix, FileAttribute<?>... attrs) throws IOException;

    Path createTempFile(String prefix, String suffix, FileAttribute<?>... attrs) throws IOException;

    Path createTempDirectory(Path dir, String prefix, FileAttribute<?>... attrs) throws IOException;

    Path createTempDirectory(String prefix, FileAttribute<?>... attrs) throws IOException;

    /**
     * The link points at target, and link is the path that gets created.
     */
    Path createSymbolicLink(Path link, Path target, FileAttribute<?>... attrs) throws IOException;

    Path createLink(Path link, Path existing) throws IOException;

    void delete(Path path) throws IOException;

    /**
     * Returns false when nothing existed at the path, rather than throwing.
     */
    boolean deleteIfExists(Path path) throws IOException;

    /**
     * Copies between two paths; CopyOption values control replace and attribute behaviour as in
     * Files.copy.
     */
    Path copy(Path source, Path target, CopyOption... options) throws IOException;

    Path move(Path source, Path target, CopyOption... options) throws IOException;

    Path readSymbolicLink(Path link) throws IOException;

    FileStore getFileStore(Path path) throws IOException;

    boolean isSameFile(Path path, Path path2) throws IOException;

    boolean isHidden(Path path) throws IOException;

    /**
     * May return null when the content type cannot be determined, as Files.probeContentType does.
     */
    String probeContentType(Path path) throws IOException;

    <V extends FileAttributeView> V getFileAttributeView(Path path, Class<V> type, LinkOption... options);

    <A extends BasicFileAttributes> A readAttributes(Path path, Class<A> type,
                                                     LinkOption... options) throws IOException;

    /**
     * The attribute string takes the form "view:name" and defaults to the basic view when no view
     * is named.
     */
    Path setAttribute(Path path, String attribute, Object value, LinkOption... options) throws IOException;

    Object getAttribute(Path path, String attribute, LinkOption... options) throws IOException;

    /**
     * The attributes string selects several attributes in one call, as "view:a,b" or "view:*".
     */
    Map<String, Object> readAttributes(Path path, String attributes, LinkOption... options) throws IOException;

    /**
     * Works only on file systems that support POSIX permissions.
     */
    Set<PosixFilePermission> getPosixFilePermissions(Path path, LinkOption... options) throws IOException;

    Path setPosixFilePermissions(Path path, Set<PosixFilePermission> perms) throws IOException;

    UserPrincipal getOwner(Path path, LinkOption... options) throws IOException;

    Path setOwner(Path path, UserPrincipal owner) throws IOException;

    /**
     * The check looks at the link itself and does not follow it.
     */
    boolean isSymbolicLink(Path path);

    boolean isDirectory(Path path, LinkOption... options);

    boolean isRegularFile(Path path, LinkOption... options);

    FileTime getLastModifiedTime(Path path, LinkOption... options) throws IOException;

    Path setLastModifiedTime(Path path, FileTime time) throws IOException;

    long size(Path path) throws IOException;

    /**
     * exists and notExists can both return false when the file's status cannot be determined.
     */
    boolean exists(Path path, LinkOption... options);

    boolean notExists(Path path, LinkOption... options);

    boolean isReadable(Path path);

    boolean isWritable(Path path);

    boolean isExecutable(Path path);

    /**
     * maxDepth limits how far below start the walk descends; 0 visits start only.
     */
    Path walkFileTree(Path start, Set<FileVisitOption> options,
                      int maxDepth, FileVisitor<? super Path> visitor) throws IOException;

    Path walkFileTree(Path start, FileVisitor<? super Path> visitor) throws IOException;

    /**
     * Reads using the given charset; the overload without one uses UTF-8, as Files does.
     */
    BufferedReader newBufferedReader(Path path, Charset charset) throws IOException;

    BufferedReader newBufferedReader(Path path) throws IOException;

    BufferedWriter newBufferedWriter(Path path, Charset charset, OpenOption... options) throws IOException;

    BufferedWriter newBufferedWriter(Path path, OpenOption... options) throws IOException;

    /**
     * When closeInput is true the input stream is closed after the copy. Returns the number of
     * bytes copied.
     */
    long copy(InputStream in, Path target, boolean closeInput, CopyOption... options) throws IOException;

    long copy(Path source, OutputStream out) throws IOException;

    /**
     * Loads the whole file into memory.
     */
    byte[] readAllBytes(Path path) throws IOException;

    List<String> readAllLines(Path path, Charset cs) throws IOException;

    List<String> readAllLines(Path path) throws IOException;

    Path write(Path path, byte[] bytes, OpenOption... options) throws IOException;

    Path write(Path path, Iterable<? extends CharSequence> lines, Charset cs, OpenOption... options) throws IOException;

    Path write(Path path, Iterable<? extends CharSequence> lines, OpenOption... options) throws IOException;

    /**
     * The returned streams hold open directory or file handles and must be closed.
     */
    Stream<Path> list(Path dir) throws IOException;

    Stream<Path> walk(Path start, int maxDepth, FileVisitOption... options) throws IOException;

    Stream<Path> walk(Path start, FileVisitOption... options) throws IOException;

    Stream<Path> find(Path start, int maxDepth, BiPredicate<Path, BasicFileAttributes> matcher, FileVisitOption... options)
            throws IOException;

    Stream<String> lines(Path path, Charset cs) throws IOException;

    Stream<String> lines(Path path) throws IOException;

    /**
     * Appends first and then each element of more to p1.
     */
    Path resolve(Path p1, String first, String... more);

    /**
     * The owner-only methods below take the path as an argument, while FileSystemOperations holds
     * a single target path.
     */
    Path createOwnerWritableFile(Path file) throws IOException;

    Path createOwnerWritableTempFile(Path directory, String prefix, String suffix) throws IOException;

    Path createOwnerWritableDirectories(Path directory) throws IOException;

    /**
     * The file and directory checks test against different permission sets, so call the one that
     * matches the kind of path.
     */
    boolean isFileUserReadWriteOnly(Path file) throws IOException;

    void updateFilePermissionsForOwnerOnly(Path file) throws IOException;

    boolean isDirectoryUserReadWriteOnly(Path directory) throws IOException;

    void updateDirectoryPermissionsForOwnerOnly(Path directory) throws IOException;

    /**
     * Same contract as getFile: returns a regular file and throws when the path exists as
     * something else.
     */
    Path getValidFile(Path file) throws FileAlreadyExistsException, IOException;
    /**
     * Reports whether the path's file system offers POSIX attributes.
     */
    boolean isPosixFileSystem(Path file);
}
