package com.bm.xchange.toolkit.io.file;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.jimfs.AttributeProvider;
import com.google.common.jimfs.File;
import com.google.common.jimfs.FileLookup;

import java.io.IOException;
import java.nio.file.attribute.AclEntry;
import java.nio.file.attribute.AclFileAttributeView;
import java.nio.file.attribute.FileAttributeView;
import java.nio.file.attribute.FileOwnerAttributeView;
import java.nio.file.attribute.UserPrincipal;
import java.util.List;
import java.util.Map;

/**
 * Test stand-in for an ACL file system such as Windows' NTFS, which this machine does not have.
 * A Jimfs attribute provider named "acl" (it inherits "owner") that keeps each file's ACL as a
 * file attribute and, as NTFS does, accepts "acl:acl" when a file is created. Configure Jimfs
 * with the views "basic" and "owner" and add this provider.
 */
public class JimfsAclAttributeProvider extends AttributeProvider {
    private static final String VIEW = "acl";
    private static final String ACL = "acl";

    @Override
    public String name() {
        return VIEW;
    }

    @Override
    public ImmutableSet<String> inherits() {
        return ImmutableSet.of("owner");
    }

    @Override
    public Class<AclFileAttributeView> viewType() {
        return AclFileAttributeView.class;
    }

    @Override
    public ImmutableSet<String> fixedAttributes() {
        return ImmutableSet.of(ACL);
    }

    @Override
    public ImmutableMap<String, ?> defaultValues(Map<String, ?> userDefaults) {
        return ImmutableMap.of(VIEW + ":" + ACL, List.of());
    }

    @Override
    public Object get(File file, String attribute) {
        return ACL.equals(attribute) ? file.getAttribute(VIEW, ACL) : null;
    }

    @Override
    public void set(File file, String view, String attribute, Object value, boolean create) {
        if (ACL.equals(attribute)) {
            List<?> acl = checkType(view, attribute, value, List.class);
            file.setAttribute(VIEW, ACL, List.copyOf(acl));
        }
    }

    @Override
    public AclFileAttributeView view(FileLookup lookup, ImmutableMap<String, FileAttributeView> inheritedViews) {
        FileOwnerAttributeView ownerView = (FileOwnerAttributeView) inheritedViews.get("owner");
        return new AclFileAttributeView() {
            @Override
            public String name() {
                return VIEW;
            }

            @SuppressWarnings("unchecked")
            @Override
            public List<AclEntry> getAcl() throws IOException {
                // The stored list is unmodifiable, so editing the result throws
                // UnsupportedOperationException, unlike the AclFileAttributeView contract, which
                // returns a modifiable list for changing the existing ACL.
                return (List<AclEntry>) lookup.lookup().getAttribute(VIEW, ACL);
            }

            @Override
            public void setAcl(List<AclEntry> acl) throws IOException {
                lookup.lookup().setAttribute(VIEW, ACL, List.copyOf(acl));
            }

            @Override
            public UserPrincipal getOwner() throws IOException {
                return ownerView.getOwner();
            }

            @Override
            public void setOwner(UserPrincipal owner) throws IOException {
                ownerView.setOwner(owner);
            }
        };
    }
}
