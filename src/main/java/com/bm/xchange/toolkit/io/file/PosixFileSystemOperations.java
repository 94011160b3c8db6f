/*
 * Creates and checks files and directories at one fixed target path so that only the owner can use
 * them, through the POSIX permission calls of java.nio.file.Files. The target is given at
 * construction, and the public methods act on it directly, except the temp-file method, which
 * creates a new file inside it. Files get owner read and write, while directories also get owner
 * execute so the owner can enter them. The checks compare exact permission sets, so any extra bit
 * makes them return false.
 */
package com.bm.xchange.toolkit.io.file;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFileAttributeView;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.EnumSet;
import java.util.Objects;
import java.util.Set;

public class PosixFileSystemOperations implements FileSystemOperations {

	private static final EnumSet<PosixFilePermission> OWNER_WRITABLE_FILE_PERMS =
			EnumSet.of(PosixFilePermission.OWNER_READ, PosixFilePermission.OWNER_WRITE);
	/**
	 * Directories need OWNER_EXECUTE on top of read and write, or the owner could list names but
	 * not open anything inside.
	 */
	private static final EnumSet<PosixFilePermission> OWNER_WRITABLE_DIRECTORY_PERMS =
			EnumSet.of(PosixFilePermission.OWNER_READ, PosixFilePermission.OWNER_WRITE, PosixFilePermission.OWNER_EXECUTE);

	private final Path target;
	private final PosixFileAttributeView posixFileAttributeView;

	public PosixFileSystemOperations(Path target, PosixFileAttributeView posixFileAttributeView) {
		this.target = Objects.requireNonNull(target);
		this.posixFileAttributeView = Objects.requireNonNull(posixFileAttributeView);
	}

	@Override
	public Path createOwnerWritableFile() throws IOException {
		return createFile(target, OWNER_WRITABLE_FILE_PERMS);
	}

	@Override
	public Path createOwnerWritableTempFile(String prefix, String suffix) throws IOException {
		// The target serves as the parent directory here, and the permissions are passed as a
		// creation attribute rather than set after the file exists.
		return Files.createTempFile(target, prefix, suffix, PosixFilePermissions.asFileAttribute(OWNER_WRITABLE_FILE_PERMS));
	}

	@Override
	public Path createOwnerWritableDirectories() throws IOException {
		// An existing target is returned as is, with its permissions left unchanged, even when it
		// is a regular file.
		if (!Files.exists(target)) {
			return Files.createDirectories(target, PosixFilePermissions.asFileAttribute(OWNER_WRITABLE_DIRECTORY_PERMS));
		}
		return target;
	}

	protected Path createFile(Path file, Set<PosixFilePermission> permissions) throws IOException {
		return Files.createFile(file, PosixFilePermissions.asFileAttribute(permissions));
	}

	@Override
	public boolean isFileUserReadWriteOnly() throws IOException {
		// A directory and a missing path both fail with the same does-not-exist message.
		if (Files.isDirectory(target) || !Files.exists(target)) {
			throw new IOException(String.format(FileSystemErrors.FILE_DOES_NOT_EXIST, target.toString()));
		}
		Set<PosixFilePermission> existingPerms = Files.getPosixFilePermissions(target);
		// Exact set equality, so a file with rw-r----- (GROUP_READ added) returns false, and so
		// does one with only OWNER_READ.
		return existingPerms.equals(OWNER_WRITABLE_FILE_PERMS);
	}

	@Override
	public void updateFilePermissionsToOwnerOnly() throws IOException {
		if (Files.isDirectory(target) || !Files.exists(target)) {
			throw new IOException(String.format(FileSystemErrors.FILE_DOES_NOT_EXIST, target.toString()));
		}
		try {
			Files.setPosixFilePermissions(target, OWNER_WRITABLE_FILE_PERMS);
		} catch (IOException e) {
			// Only the path appears in the new message, and the caught exception is not attached
			// as its cause.
			throw new IOException(String.format(FileSystemErrors.UPDATE_FILE_PERMS_ERROR, target.toString()));
		}
	}

	@Override
	public boolean isDirectoryUserReadWriteOnly() throws IOException {
		if (Files.isRegularFile(target) || !Files.exists(target)) {
			throw new IOException(String.format(FileSystemErrors.FILE_DOES_NOT_EXIST, target.toString()));
		}
		Set<PosixFilePermission> existingPerms = Files.getPosixFilePermissions(target);
		// Same exact match as the file check, but against the set that includes OWNER_EXECUTE.
		return existingPerms.equals(OWNER_WRITABLE_DIRECTORY_PERMS);
	}

	@Override
	public void updateDirectoryPermissionsToOwnerOnly() throws IOException {
		if (Files.isRegularFile(target) || !Files.exists(target)) {
			throw new IOException(String.format(FileSystemErrors.DIRECTORY_DOES_NOT_EXIST, target.toString()));
		}
		try {
			Files.setPosixFilePermissions(target, OWNER_WRITABLE_DIRECTORY_PERMS);
		} catch (IOException e) {
			throw new IOException(String.format(FileSystemErrors.UPDATE_FILE_PERMS_ERROR, target.toString()));
		}
	}
}
