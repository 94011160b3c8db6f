/*
 * Creates, checks and resets the access control list of one target path for the current user on
 * file systems that expose an AclFileAttributeView. Creation methods build a single ALLOW entry
 * for the user through getAclEntryList, wrap it as an "acl:acl" attribute through getAclAttribute
 * and pass it to Files, so the entry is set as the path is made. The check methods read the view's
 * current ACL, and the update methods overwrite it with that single entry. The user principal is
 * looked up once by getUserPrincipal and then reused by every method.
 */
package com.bm.xchange.toolkit.io.file;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.AclEntry;
import java.nio.file.attribute.AclEntryFlag;
import java.nio.file.attribute.AclEntryPermission;
import java.nio.file.attribute.AclEntryType;
import java.nio.file.attribute.AclFileAttributeView;
import java.nio.file.attribute.FileAttribute;
import java.nio.file.attribute.UserPrincipal;
import java.nio.file.attribute.UserPrincipalNotFoundException;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Creates files and directories with following characteristics:
 *
 * <ul><li>Acl file system: defaults to owner of created files.</li></ul>
 *
 */
public class AclFileSystemOperations implements FileSystemOperations {
    /**
     * Full control over a regular file for its owner; also the set that the check methods compare
     * other principals' ALLOW entries against.
     */
    static final EnumSet<AclEntryPermission> OWNER_WRITABLE_FILE_PERMS = EnumSet.of(
            AclEntryPermission.READ_DATA,
            AclEntryPermission.WRITE_DATA,
            AclEntryPermission.APPEND_DATA,
            AclEntryPermission.EXECUTE,
            AclEntryPermission.READ_ACL,
            AclEntryPermission.WRITE_ACL,
            AclEntryPermission.READ_ATTRIBUTES,
            AclEntryPermission.READ_NAMED_ATTRS,
            AclEntryPermission.WRITE_ATTRIBUTES,
            AclEntryPermission.WRITE_NAMED_ATTRS,
            AclEntryPermission.SYNCHRONIZE,
            AclEntryPermission.DELETE
    );
    /**
     * In AclEntryPermission, LIST_DIRECTORY, ADD_FILE and ADD_SUBDIRECTORY are aliases of
     * READ_DATA, WRITE_DATA and APPEND_DATA, so this set equals the file set plus DELETE_CHILD.
     */
    static final EnumSet<AclEntryPermission> OWNER_WRITABLE_DIRECTORY_PERMS = EnumSet.of(
            AclEntryPermission.LIST_DIRECTORY,
            AclEntryPermission.ADD_FILE,
            AclEntryPermission.ADD_SUBDIRECTORY,
            AclEntryPermission.EXECUTE,
            AclEntryPermission.READ_ACL,
            AclEntryPermission.WRITE_ACL,
            AclEntryPermission.READ_ATTRIBUTES,
            AclEntryPermission.READ_NAMED_ATTRS,
            AclEntryPermission.WRITE_ATTRIBUTES,
            AclEntryPermission.WRITE_NAMED_ATTRS,
            AclEntryPermission.SYNCHRONIZE,
            AclEntryPermission.DELETE,
            AclEntryPermission.DELETE_CHILD
    );
    private final Path target;
    /**
     * View over target's ACL, supplied by the caller; the check methods read it and the update
     * methods replace it, while the creation methods hand their ACL to Files instead.
     */
    private final AclFileAttributeView aclFileAttributeView;
    /**
     * Cached principal, filled on the first getUserPrincipal call and never reset.
     */
    private UserPrincipal user;

    public AclFileSystemOperations(Path target, AclFileAttributeView aclFileAttributeView) {
        this.target = Objects.requireNonNull(target);
        this.aclFileAttributeView = Objects.requireNonNull(aclFileAttributeView);

    }

    @Override
    public Path createOwnerWritableFile() throws IOException {
        return createFile(target, OWNER_WRITABLE_FILE_PERMS);
    }

    @Override
    public Path createOwnerWritableTempFile(String prefix, String suffix) throws IOException {
        // Files.createTempFile picks a unique name inside target, so target must be an existing
        // directory here; the ACL attribute is applied as the file is created.
        UserPrincipal user = getUserPrincipal(target);
        List<AclEntry> aclList = getAclEntryList(user, OWNER_WRITABLE_FILE_PERMS, AclEntryFlag.DIRECTORY_INHERIT);
        return Files.createTempFile(target, prefix, suffix, getAclAttribute(aclList));
    }

    @Override
    public Path createOwnerWritableDirectories() throws IOException {
        // An existing target is returned as is, with its ACL unchanged; otherwise each missing
        // directory along the path is created with the inheritable owner entry.
        if (!Files.exists(target)) {
            UserPrincipal user = getUserPrincipal(target);
            List<AclEntry> aclList = getAclEntryList(user, OWNER_WRITABLE_DIRECTORY_PERMS, AclEntryFlag.DIRECTORY_INHERIT);
            return Files.createDirectories(target, getAclAttribute(aclList));
        }
        return target;
    }

    /**
     * Files.createFile fails when path already exists, so this never overwrites an existing file
     * or changes its permissions.
     */
    protected Path createFile(Path path, Set<AclEntryPermission> permissions) throws IOException {
        UserPrincipal user = getUserPrincipal(path);
        List<AclEntry> aclList = getAclEntryList(user, permissions);
        return Files.createFile(path, getAclAttribute(aclList));
    }

    /**
     * Tries the domain-qualified form first, e.g. user.name "svc" and USERDOMAIN "DOM" give
     * "svc@DOM", then falls back to the bare name when the lookup service does not know that form.
     * The path only selects the file system on the first call; later calls return the cached
     * principal whatever path is passed.
     */
    protected UserPrincipal getUserPrincipal(Path path) throws IOException {
        if (user == null) {
            String sysUser = System.getProperty("user.name");
            String domain = System.getenv().get("USERDOMAIN");
            String userName = String.format("%s@%s", sysUser, domain);
            try {

                user = path.getFileSystem().getUserPrincipalLookupService().lookupPrincipalByName(userName);
            } catch (UserPrincipalNotFoundException e) {
                user = path.getFileSystem().getUserPrincipalLookupService().lookupPrincipalByName(sysUser);
            }
        }
        return user;
    }

    /**
     * Returns a one-element, fixed-size list holding an ALLOW entry for user with the given
     * permissions; when no flags are passed, the varargs array is empty and the entry carries no
     * flags.
     */
    protected List<AclEntry> getAclEntryList(UserPrincipal user, Set<AclEntryPermission> permissions, AclEntryFlag... flags) {
        AclEntry.Builder aclBuilder = AclEntry.newBuilder()
                .setType(AclEntryType.ALLOW)
                .setPrincipal(user)
                .setPermissions(permissions);
        if (flags != null) aclBuilder.setFlags(flags);
        return Arrays.asList(aclBuilder.build());
    }

    /**
     * Wraps the list under the "acl:acl" attribute name, which the Files creation methods accept
     * on ACL-capable file systems and apply when the path is created.
     */
    FileAttribute<List<AclEntry>> getAclAttribute(List<AclEntry> acl) {
        return new FileAttribute<List<AclEntry>>() {
            @Override
            public String name() {
                return "acl:acl";
            }

            @Override
            public List<AclEntry> value() {
                return acl;
            }
        };
    }

    @Override
    public boolean isFileUserReadWriteOnly() throws IOException {
        // A directory or a missing target is refused.
        if (Files.isDirectory(target) || !Files.exists(target)) {
            throw new IOException(String.format(FileSystemErrors.FILE_DOES_NOT_EXIST, target.toString()));
        }
        UserPrincipal user = getUserPrincipal(target);
        // Entries are examined in list order and the first disqualifying one returns false; an
        // empty ACL returns true.
        List<AclEntry> aclList = aclFileAttributeView.getAcl();
        for (AclEntry acl : aclList) {
            // Fails the check when another principal's ALLOW entry grants any owner file permission.
            if (!acl.principal().getName().equals(user.getName()) && acl.type() == AclEntryType.ALLOW && doesHaveOwnerPermissions(acl.permissions(), OWNER_WRITABLE_FILE_PERMS)) {
                return false;
            }
            // The user's own DENY, AUDIT or ALARM entry counts only when it names every owner file
            // permission; one naming just a subset does not fail the check.
            if (acl.principal().getName().equals(user.getName()) && acl.type() != AclEntryType.ALLOW && acl.permissions().containsAll(OWNER_WRITABLE_FILE_PERMS)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isDirectoryUserReadWriteOnly() throws IOException {
        // A regular file or a missing target is refused.
        if (Files.isRegularFile(target) || !Files.exists(target)) {
            throw new IOException(String.format(FileSystemErrors.FILE_DOES_NOT_EXIST, target.toString()));
        }
        UserPrincipal user = getUserPrincipal(target);
        List<AclEntry> aclList = aclFileAttributeView.getAcl();
        for (AclEntry acl : aclList) {
            // Same test as the file check but against the directory set, so another principal
            // holding only READ_ATTRIBUTES still makes this return false.
            if (!acl.principal().getName().equals(user.getName()) && acl.type() == AclEntryType.ALLOW && doesHaveOwnerPermissions(acl.permissions(), OWNER_WRITABLE_DIRECTORY_PERMS)) {
                return false;
            }
            if (acl.principal().getName().equals(user.getName()) && acl.type() != AclEntryType.ALLOW && acl.permissions().containsAll(OWNER_WRITABLE_DIRECTORY_PERMS)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void updateFilePermissionsToOwnerOnly() throws IOException {
        if (Files.isDirectory(target) || !Files.exists(target)) {
            throw new IOException(String.format(FileSystemErrors.FILE_DOES_NOT_EXIST, target.toString()));
        }
        try {
            UserPrincipal user = getUserPrincipal(target);
            List<AclEntry> aclList = getAclEntryList(user, OWNER_WRITABLE_FILE_PERMS);
            // Replaces the whole ACL with the single owner entry, dropping every other principal's
            // entries; the new entry carries no inheritance flags.
            aclFileAttributeView.setAcl(aclList);
        } catch (IOException e) {
            // A failure from either the lookup or setAcl surfaces as a new IOException whose
            // message names the target.
            throw new IOException(String.format(FileSystemErrors.UPDATE_FILE_PERMS_ERROR, target.toString()));
        }
    }

    @Override
    public void updateDirectoryPermissionsToOwnerOnly() throws IOException {
        // A regular file or a missing target is refused before any ACL is touched.
        if (Files.isRegularFile(target) || !Files.exists(target)) {
            throw new IOException(String.format(FileSystemErrors.DIRECTORY_DOES_NOT_EXIST, target.toString()));
        }
        try {
            UserPrincipal user = getUserPrincipal(target);
            List<AclEntry> aclList = getAclEntryList(user, OWNER_WRITABLE_DIRECTORY_PERMS);
            aclFileAttributeView.setAcl(aclList);
        } catch (IOException e) {
            throw new IOException(String.format(FileSystemErrors.UPDATE_FILE_PERMS_ERROR, target.toString()));
        }
    }

    /**
     * Returns true when entryPermissions holds any of ownerPermissions.
     */
    private boolean doesHaveOwnerPermissions(Set<AclEntryPermission> entryPermissions,
                                             Set<AclEntryPermission> ownerPermissions) {
        // Example: entry permissions {READ_ATTRIBUTES} checked against the file set return true on
        // that element; only an empty intersection returns false.
        for (AclEntryPermission perm : ownerPermissions) {
            if (entryPermissions.contains(perm))
                return true;
        }
        return false;
    }
}
