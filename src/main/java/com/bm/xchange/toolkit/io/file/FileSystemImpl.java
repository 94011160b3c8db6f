/*
 * Implements FileSystem over the default java.nio.file API. Most methods pass their arguments
 * straight to the Files, Paths or Path call of the same name and return its result or exception
 * unchanged. A few add checks around those calls: the get-or-create methods test what already
 * exists before creating anything, secureResolve keeps a child path inside its parent, and
 * deleteDirectoryRecursive orders a tree walk so it can delete from the bottom up. The owner-only
 * methods build a FileSystemOperations for the given path on each call and hand the work to it.
 * The class has no fields, so no state is kept between calls.
 */
package com.bm.xchange.toolkit.io.file;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.channels.SeekableByteChannel;
import java.nio.charset.Charset;
import java.nio.file.CopyOption;
import java.nio.file.DirectoryStream;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.FileStore;
import java.nio.file.FileVisitOption;
import java.nio.file.FileVisitor;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.NoSuchFileException;
import java.nio.file.OpenOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileAttribute;
import java.nio.file.attribute.FileAttributeView;
import java.nio.file.attribute.FileTime;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.UserPrincipal;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.function.BiPredicate;
import java.util.stream.Stream;

/**
 * File system accessor over java.nio.file. The standard methods hand on to the
 * java.nio.file.Files operations of the same name and parameters.
 */
public class FileSystemImpl implements FileSystem {

    @Override
    public Path getCurrentDirectory() {
        // The empty path resolves against the JVM's working directory, the user.dir property, so
        // the result is that directory as an absolute path.
        return Paths.get("").toAbsolutePath();
    }

    @Override
    public Path getPath(java.nio.file.FileSystem fs, String... more) {
        // No names give the empty path, as Paths.get("") does.
        if (more.length == 0) {
            return fs.getPath("");
        }
        // The first name is the base and the rest are appended in order with fs's separator. For
        // "a", "b", "c" this is getPath("a", {"b", "c"}), which gives a/b/c on a Unix default file
        // system.
        return fs.getPath(more[0], Arrays.copyOfRange(more, 1, more.length));
    }

    @Override
    public Path getPath(URI uri) {
        // Paths.get resolves the URI through the installed provider for its scheme. A file: URI
        // from Path.toUri gives back the same path, as the tests check.
        return Paths.get(uri);
    }

    @Override
    public Path getOrCreateDirectory(Path dir) throws IOException {
        // Files.isDirectory follows symbolic links, so a link to a directory is returned as it is.
        if (Files.isDirectory(dir)) {
            return dir;
        }
        if (Files.exists(dir)) {
            // Something other than a directory already holds the name. Nothing is created, and the
            // exception carries NOT_A_DIRECTORY as its reason.
            throw new FileAlreadyExistsException(dir.toString(), null, FileSystemErrors.NOT_A_DIRECTORY);
        }
        // Creates only this last level. A missing parent makes Files.createDirectory throw
        // NoSuchFileException. A directory that appears after the checks above makes it throw
        // FileAlreadyExistsException.
        return Files.createDirectory(dir);
    }

    @Override
    public Path getOrCreateFile(Path file) throws IOException {
        // An existing path goes through getFile, so a directory there raises
        // FileAlreadyExistsException instead of being returned. A missing path is created as an
        // empty file, which needs its parent to exist.
        return Files.exists(file) ? getFile(file) : Files.createFile(file);
    }

    @Override
    public Path getFile(Path file) throws IOException {
        // Files.isRegularFile follows links, so a link to a regular file counts as a file.
        if (Files.isRegularFile(file)) {
            return file;
        }
        if (Files.exists(file)) {
            // The path exists but is a directory or another non-regular entry, reported with the
            // reason NOT_A_FILE.
            throw new FileAlreadyExistsException(file.toString(), null, FileSystemErrors.NOT_A_FILE);
        }
        // FILE_DOES_NOT_EXIST is a format string filled in with the path.
        throw new NoSuchFileException(String.format(FileSystemErrors.FILE_DOES_NOT_EXIST, file));
    }

    @Override
    public Path getValidFile(Path file) throws IOException {
        // Gives the same result and the same exceptions as getFile.
        return getFile(file);
    }

    @Override
    public Path secureResolve(Path parent, Path child) throws SecurityException {
        // Making the parent absolute and normalized first means the prefix test below compares two
        // paths of the same form. A relative parent is resolved against the working directory, so
        // the result is absolute even when both inputs are relative.
        Path base = parent.toAbsolutePath().normalize();
        // Normalizing removes "." and ".." names. For parent /t/d, the child a/../b becomes /t/d/b
        // and ../x becomes /t/x. An absolute child replaces the base entirely in resolve, so it
        // only passes if it already lies under the base.
        Path resolved = base.resolve(child).normalize();
        // Path.startsWith compares whole name elements, so /t/dx does not start with /t/d. The
        // result may equal the base itself, as for the child ".".
        if (!resolved.startsWith(base)) {
            throw new SecurityException(FileSystemErrors.ILLEGAL_PATH_TRAVERSAL);
        }
        return resolved;
    }

    @Override
    public void deleteDirectoryRecursive(Path directoryName) throws IOException {
        // Deepest paths first, so every directory is empty when its turn comes.
        try (Stream<Path> paths = Files.walk(directoryName)) {
            // Files.walk yields the start directory and everything under it, without following
            // links. Sorting in reverse natural order puts top/a/b/f before top/a/b, top/a/b
            // before top/a, and top/a before top, because a path that extends another sorts after
            // it.
            Iterator<Path> deepestFirst = paths.sorted(Comparator.reverseOrder()).iterator();
            while (deepestFirst.hasNext()) {
                // A failure stops the loop and leaves the deletions already made in place. A
                // missing start path makes Files.walk throw before anything is deleted.
                Files.delete(deepestFirst.next());
            }
        }
    }

    @Override
    public Properties readPropertiesFile(Path path, Charset encoding) throws IOException {
        // An empty file yields an empty Properties.
        Properties properties = new Properties();
        try (BufferedReader reader = Files.newBufferedReader(path, encoding)) {
            // Loading from a Reader decodes with the given charset, so text such as välue reads
            // back as written when the same charset was used to write it.
            properties.load(reader);
        }
        return properties;
    }

    @Override
    public void writePropertiesFile(Path path, Charset encoding, Properties properties) throws IOException {
        // Files.newBufferedWriter with no options creates the file or truncates an existing one,
        // so afterwards the file holds only these properties.
        try (BufferedWriter writer = Files.newBufferedWriter(path, encoding)) {
            // The null comment leaves out the optional header line, but Properties.store still
            // writes a date comment line before the entries.
            properties.store(writer, null);
        }
    }

    @Override
    public InputStream newInputStream(Path dataPath, OpenOption... options) throws IOException {
        // With no options the file is opened for reading. The caller owns the stream and must
        // close it.
        return Files.newInputStream(dataPath, options);
    }

    @Override
    public OutputStream newOutputStream(Path dataPath, OpenOption... options) throws IOException {
        // With no options, Files creates the file if needed and truncates it if it exists.
        return Files.newOutputStream(dataPath, options);
    }

    @Override
    public SeekableByteChannel newByteChannel(Path path, Set<? extends OpenOption> options, FileAttribute<?>... attrs) throws IOException {
        return Files.newByteChannel(path, options, attrs);
    }

    @Override
    public SeekableByteChannel newByteChannel(Path path, OpenOption... options) throws IOException {
        return Files.newByteChannel(path, options);
    }

    @Override
    public DirectoryStream<Path> newDirectoryStream(Path dir) throws IOException {
        // The returned stream holds an open directory handle until the caller closes it.
        return Files.newDirectoryStream(dir);
    }

    @Override
    public DirectoryStream<Path> newDirectoryStream(Path dir, String glob) throws IOException {
        // The glob is matched against entry names, for example *.txt.
        return Files.newDirectoryStream(dir, glob);
    }

    @Override
    public DirectoryStream<Path> newDirectoryStream(Path dir, DirectoryStream.Filter<? super Path> filter) throws IOException {
        return Files.newDirectoryStream(dir, filter);
    }

    @Override
    public Path createFile(Path path) throws IOException {
        // Throws FileAlreadyExistsException if anything already exists at the path.
        return Files.createFile(path);
    }

    @Override
    public Path createDirectory(Path dir, FileAttribute<?>... attrs) throws IOException {
        return Files.createDirectory(dir, attrs);
    }

    @Override
    public Path createDirectories(Path dir, FileAttribute<?>... attrs) throws IOException {
        // Creates any missing parents and, unlike createDirectory, does not fail when the
        // directory already exists.
        return Files.createDirectories(dir, attrs);
    }

    @Override
    public Path createTempFile(Path dir, String prefix, String suffix, FileAttribute<?>... attrs) throws IOException {
        return Files.createTempFile(dir, prefix, suffix, attrs);
    }

    @Override
    public Path createTempFile(String prefix, String suffix, FileAttribute<?>... attrs) throws IOException {
        // Without a directory argument, the file goes in the default temporary-file directory.
        return Files.createTempFile(prefix, suffix, attrs);
    }

    @Override
    public Path createTempDirectory(Path dir, String prefix, FileAttribute<?>... attrs) throws IOException {
        return Files.createTempDirectory(dir, prefix, attrs);
    }

    @Override
    public Path createTempDirectory(String prefix, FileAttribute<?>... attrs) throws IOException {
        return Files.createTempDirectory(prefix, attrs);
    }

    @Override
    public Path createSymbolicLink(Path link, Path target, FileAttribute<?>... attrs) throws IOException {
        return Files.createSymbolicLink(link, target, attrs);
    }

    @Override
    public Path createLink(Path link, Path existing) throws IOException {
        return Files.createLink(link, existing);
    }

    @Override
    public void delete(Path path) throws IOException {
        Files.delete(path);
    }

    @Override
    public boolean deleteIfExists(Path path) throws IOException {
        // Returns false instead of throwing when nothing is at the path. A non-empty directory
        // still fails in both delete methods.
        return Files.deleteIfExists(path);
    }

    @Override
    public Path copy(Path source, Path target, CopyOption... options) throws IOException {
        // Without REPLACE_EXISTING, an existing target makes this throw
        // FileAlreadyExistsException.
        return Files.copy(source, target, options);
    }

    @Override
    public Path move(Path source, Path target, CopyOption... options) throws IOException {
        return Files.move(source, target, options);
    }

    @Override
    public Path readSymbolicLink(Path link) throws IOException {
        return Files.readSymbolicLink(link);
    }

    @Override
    public FileStore getFileStore(Path path) throws IOException {
        return Files.getFileStore(path);
    }

    @Override
    public boolean isSameFile(Path path, Path path2) throws IOException {
        return Files.isSameFile(path, path2);
    }

    @Override
    public boolean isHidden(Path path) throws IOException {
        return Files.isHidden(path);
    }

    @Override
    public String probeContentType(Path path) throws IOException {
        return Files.probeContentType(path);
    }

    @Override
    public <V extends FileAttributeView> V getFileAttributeView(Path path, Class<V> type, LinkOption... options) {
        // Returns null when the file system does not support the requested view type.
        return Files.getFileAttributeView(path, type, options);
    }

    @Override
    public <A extends BasicFileAttributes> A readAttributes(Path path, Class<A> type,
                                                            LinkOption... options) throws IOException {
        return Files.readAttributes(path, type, options);
    }

    @Override
    public Path setAttribute(Path path, String attribute, Object value, LinkOption... options) throws IOException {
        return Files.setAttribute(path, attribute, value, options);
    }

    @Override
    public Object getAttribute(Path path, String attribute, LinkOption... options) throws IOException {
        return Files.getAttribute(path, attribute, options);
    }

    @Override
    public Map<String, Object> readAttributes(Path path, String attributes, LinkOption... options) throws IOException {
        return Files.readAttributes(path, attributes, options);
    }

    @Override
    public Set<PosixFilePermission> getPosixFilePermissions(Path path, LinkOption... options) throws IOException {
        // Throws UnsupportedOperationException on a file system that has no POSIX view.
        return Files.getPosixFilePermissions(path, options);
    }

    @Override
    public Path setPosixFilePermissions(Path path, Set<PosixFilePermission> perms) throws IOException {
        return Files.setPosixFilePermissions(path, perms);
    }

    @Override
    public UserPrincipal getOwner(Path path, LinkOption... options) throws IOException {
        return Files.getOwner(path, options);
    }

    @Override
    public Path setOwner(Path path, UserPrincipal owner) throws IOException {
        return Files.setOwner(path, owner);
    }

    @Override
    public boolean isSymbolicLink(Path path) {
        return Files.isSymbolicLink(path);
    }

    @Override
    public boolean isDirectory(Path path, LinkOption... options) {
        return Files.isDirectory(path, options);
    }

    @Override
    public boolean isRegularFile(Path path, LinkOption... options) {
        return Files.isRegularFile(path, options);
    }

    @Override
    public FileTime getLastModifiedTime(Path path, LinkOption... options) throws IOException {
        return Files.getLastModifiedTime(path, options);
    }

    @Override
    public Path setLastModifiedTime(Path path, FileTime time) throws IOException {
        return Files.setLastModifiedTime(path, time);
    }

    @Override
    public long size(Path path) throws IOException {
        return Files.size(path);
    }

    @Override
    public boolean exists(Path path, LinkOption... options) {
        // exists and notExists can both be false when existence can't be determined, for example
        // when access is denied.
        return Files.exists(path, options);
    }

    @Override
    public boolean notExists(Path path, LinkOption... options) {
        return Files.notExists(path, options);
    }

    @Override
    public boolean isReadable(Path path) {
        return Files.isReadable(path);
    }

    @Override
    public boolean isWritable(Path path) {
        return Files.isWritable(path);
    }

    @Override
    public boolean isExecutable(Path path) {
        return Files.isExecutable(path);
    }

    @Override
    public Path walkFileTree(Path start, Set<FileVisitOption> options,
                             int maxDepth, FileVisitor<? super Path> visitor) throws IOException {
        return Files.walkFileTree(start, options, maxDepth, visitor);
    }

    @Override
    public Path walkFileTree(Path start, FileVisitor<? super Path> visitor) throws IOException {
        return Files.walkFileTree(start, visitor);
    }

    @Override
    public BufferedReader newBufferedReader(Path path, Charset charset) throws IOException {
        return Files.newBufferedReader(path, charset);
    }

    @Override
    public BufferedReader newBufferedReader(Path path) throws IOException {
        return Files.newBufferedReader(path);
    }

    @Override
    public BufferedWriter newBufferedWriter(Path path, Charset charset, OpenOption... options) throws IOException {
        return Files.newBufferedWriter(path, charset, options);
    }

    @Override
    public BufferedWriter newBufferedWriter(Path path, OpenOption... options) throws IOException {
        return Files.newBufferedWriter(path, options);
    }

    @Override
    public long copy(InputStream in, Path target, boolean closeInput, CopyOption... options) throws IOException {
        // The finally block closes the input even when Files.copy throws, but only if closeInput
        // is true; otherwise the caller still owns the stream. The returned count is the number of
        // bytes copied.
        try {
            // Without REPLACE_EXISTING, an existing target makes Files.copy throw.
            return Files.copy(in, target, options);
        } finally {
            if (closeInput) {
                in.close();
            }
        }
    }

    @Override
    public long copy(Path source, OutputStream out) throws IOException {
        return Files.copy(source, out);
    }

    @Override
    public byte[] readAllBytes(Path path) throws IOException {
        // Reads the whole file into memory.
        return Files.readAllBytes(path);
    }

    @Override
    public List<String> readAllLines(Path path, Charset cs) throws IOException {
        return Files.readAllLines(path, cs);
    }

    @Override
    public List<String> readAllLines(Path path) throws IOException {
        // Decodes as UTF-8, as lines(Path) below also does.
        return Files.readAllLines(path);
    }

    @Override
    public Path write(Path path, byte[] bytes, OpenOption... options) throws IOException {
        // With no options the file is created, or truncated if it exists, before writing.
        return Files.write(path, bytes, options);
    }

    @Override
    public Path write(Path path, Iterable<? extends CharSequence> lines, Charset cs, OpenOption... options) throws IOException {
        return Files.write(path, lines, cs, options);
    }

    @Override
    public Path write(Path path, Iterable<? extends CharSequence> lines, OpenOption... options) throws IOException {
        return Files.write(path, lines, options);
    }

    @Override
    public Stream<Path> list(Path dir) throws IOException {
        // Streams from list, walk, find and lines keep the file or directory open until they are
        // closed, so callers should use them in try-with-resources.
        return Files.list(dir);
    }

    @Override
    public Stream<Path> walk(Path start, int maxDepth, FileVisitOption... options) throws IOException {
        return Files.walk(start, maxDepth, options);
    }

    @Override
    public Stream<Path> walk(Path start, FileVisitOption... options) throws IOException {
        return Files.walk(start, options);
    }

    @Override
    public Stream<Path> find(Path start, int maxDepth, BiPredicate<Path, BasicFileAttributes> matcher, FileVisitOption... options)
            throws IOException {
        return Files.find(start, maxDepth, matcher, options);
    }

    @Override
    public Stream<String> lines(Path path, Charset cs) throws IOException {
        return Files.lines(path, cs);
    }

    @Override
    public Stream<String> lines(Path path) throws IOException {
        return Files.lines(path);
    }

    @Override
    public Path resolve(Path p1, String first, String... more) {
        // Each name is resolved onto the previous result, so resolve(d, "a", "b", "c") gives
        // d/a/b/c. An absolute name replaces everything before it, and an empty name leaves the
        // path unchanged.
        Path resolved = p1.resolve(first);
        for (String name : more) {
            resolved = resolved.resolve(name);
        }
        return resolved;
    }

    @Override
    public Path createOwnerWritableFile(Path file) throws IOException {
        // FileSystemOperations.of picks an implementation from the path's file system. The tests
        // get a POSIX one on the default file system and an ACL one on a Windows-style Jimfs. A
        // new object is made on every call, so nothing is cached between calls.
        return FileSystemOperations.of(file).createOwnerWritableFile();
    }

    @Override
    public Path createOwnerWritableTempFile(Path directory, String prefix, String suffix) throws IOException {
        // The operations object is built for the directory, and that directory becomes the parent
        // of the new temporary file.
        return FileSystemOperations.of(directory).createOwnerWritableTempFile(prefix, suffix);
    }

    @Override
    public Path createOwnerWritableDirectories(Path directory) throws IOException {
        return FileSystemOperations.of(directory).createOwnerWritableDirectories();
    }

    @Override
    public boolean isFileUserReadWriteOnly(Path file) throws IOException {
        return FileSystemOperations.of(file).isFileUserReadWriteOnly();
    }

    @Override
    public void updateFilePermissionsForOwnerOnly(Path file) throws IOException {
        FileSystemOperations.of(file).updateFilePermissionsToOwnerOnly();
    }

    @Override
    public boolean isDirectoryUserReadWriteOnly(Path directory) throws IOException {
        return FileSystemOperations.of(directory).isDirectoryUserReadWriteOnly();
    }

    @Override
    public void updateDirectoryPermissionsForOwnerOnly(Path directory) throws IOException {
        FileSystemOperations.of(directory).updateDirectoryPermissionsToOwnerOnly();
    }

    @Override
    public boolean isPosixFileSystem(Path file) {
        // Unlike the other owner-only members, this calls a static check and declares no
        // IOException.
        return FileSystemOperations.isPosixCompatible(file);
    }
}
