/*
 * Tests the ACL-based owner-only operations on an in-memory, Windows-style Jimfs whose ACL view
 * comes from JimfsAclAttributeProvider. Each test creates files and directories through
 * FileSystemOperations and reads the ACL back. It expects exactly one ALLOW entry, and it expects
 * any entry added for another principal to fail the owner-only checks until an update method runs.
 * Each test instance builds its own file system, which is closed after the test.
 */
package com.bm.xchange.toolkit.io.file;

import com.google.common.jimfs.Configuration;
import com.google.common.jimfs.Jimfs;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.AclEntry;
import java.nio.file.attribute.AclEntryPermission;
import java.nio.file.attribute.AclEntryType;
import java.nio.file.attribute.AclFileAttributeView;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AclFileSystemOperationsTest {
    /**
     * Only the basic and owner views are named here; the ACL view is supplied by the added
     * provider.
     */
    private final java.nio.file.FileSystem jimfs = Jimfs.newFileSystem(Configuration.windows().toBuilder()
            .setAttributeViews("basic", "owner")
            .addAttributeProvider(new JimfsAclAttributeProvider())
            .build());

    @AfterEach
    void close() throws IOException {
        jimfs.close();
    }

    private void allowOther(Path path, AclEntryPermission permission) throws IOException {
        AclFileAttributeView view = Files.getFileAttributeView(path, AclFileAttributeView.class);
        // The list from getAcl is copied so an entry can be appended before the whole list is
        // written back with setAcl.
        List<AclEntry> acl = new ArrayList<>(view.getAcl());
        acl.add(AclEntry.newBuilder()
                .setType(AclEntryType.ALLOW)
                .setPrincipal(jimfs.getUserPrincipalLookupService().lookupPrincipalByName("other"))
                .setPermissions(permission)
                .build());
        view.setAcl(acl);
    }

    private static AclEntry onlyEntry(Path path) throws IOException {
        List<AclEntry> acl = Files.getFileAttributeView(path, AclFileAttributeView.class).getAcl();
        // In these tests, owner-only means a single ALLOW entry and nothing else.
        assertEquals(1, acl.size());
        assertEquals(AclEntryType.ALLOW, acl.get(0).type());
        return acl.get(0);
    }

    @Test
    void createsChecksAndSetsOwnerOnlyAcl() throws IOException {
        Path sub = jimfs.getPath("C:\\data\\sub");
        FileSystemOperations directory = FileSystemOperations.of(sub);
        assertInstanceOf(AclFileSystemOperations.class, directory);
        directory.createOwnerWritableDirectories();
        assertEquals(AclFileSystemOperations.OWNER_WRITABLE_DIRECTORY_PERMS, onlyEntry(sub).permissions());
        assertTrue(directory.isDirectoryUserReadWriteOnly());

        Path file = sub.resolve("f");
        FileSystemOperations operations = FileSystemOperations.of(file);
        operations.createOwnerWritableFile();
        assertEquals(AclFileSystemOperations.OWNER_WRITABLE_FILE_PERMS, onlyEntry(file).permissions());
        assertTrue(operations.isFileUserReadWriteOnly());
        // The temporary file is created in the directory the operations object was built for.
        assertEquals(sub, directory.createOwnerWritableTempFile("pre", ".tmp").getParent());

        allowOther(file, AclEntryPermission.WRITE_DATA);
        assertFalse(operations.isFileUserReadWriteOnly());
        // The update drops the entry for "other", and onlyEntry then confirms a single ALLOW entry
        // is left.
        operations.updateFilePermissionsToOwnerOnly();
        onlyEntry(file);
        assertTrue(operations.isFileUserReadWriteOnly());

        allowOther(sub, AclEntryPermission.ADD_FILE);
        assertFalse(directory.isDirectoryUserReadWriteOnly());
        directory.updateDirectoryPermissionsToOwnerOnly();
        onlyEntry(sub);
        assertTrue(directory.isDirectoryUserReadWriteOnly());
    }

    @Test
    void anyOwnerPermissionOfAnotherPrincipalFailsTheCheck() throws IOException {
        Path file = jimfs.getPath("C:\\f");
        FileSystemOperations operations = FileSystemOperations.of(file);
        operations.createOwnerWritableFile();
        // Even READ_ATTRIBUTES, granted to another principal, is enough to fail the file check.
        allowOther(file, AclEntryPermission.READ_ATTRIBUTES);
        assertFalse(operations.isFileUserReadWriteOnly());
    }
}
