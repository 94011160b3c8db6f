/*
 * Holds message text for file-system exceptions. Templates containing %s are meant for
 * String.format with a path string, as the ACL operations do with target.toString(); the others
 * are complete messages.
 */
package com.bm.xchange.toolkit.io.file;

/**
 * File system error messages for logging.
 */
public final class FileSystemErrors {
    /**
     * Private so that the class serves only as a holder of constants.
     */
    private FileSystemErrors() {
    }
    public static final String NOT_RELATIVE_PATH = "%s is not a relative path.";
    public static final String NOT_ABSOLUTE_PATH = "%s is not an absolute path.";
    public static final String NOT_VALID_PATH = "%s is not an valid path.";
    public static final String FILE_DOES_NOT_EXIST = "File: %s does not exist.";
    public static final String DIRECTORY_DOES_NOT_EXIST = "Directory: %s does not exist.";
    public static final String ILLEGAL_PATH_TRAVERSAL = "Illegal path traversal attempt detected";
    public static final String NOT_A_FILE = "Not a file";
    public static final String NOT_A_DIRECTORY = "Not a directory";
    public static final String DOWNLOAD_INCOMPLETE = "Download could not be completed: %s";
    public static final String UPDATE_FILE_PERMS_ERROR = "Could not update permissions for file: %s";
    public static final String CHECK_PERMISSION_ERROR = "File Permissions may have been updated for file: %s. Please restore file permissions and try again.";
}
