package com.bm.xchange.toolkit.io.file;

import com.bm.xchange.toolkit.io.PersistedProperties;

import java.io.IOException;
import java.nio.file.Path;

/**
 * Creates or loads properties with backing file.
 */
public interface FileBackedPropertiesLoader {

    /**
     * Loads file-backed properties. The property map will be synched to the specified
     * file. If the file does not exist it will be created. If the file does exist,
     * its properties will be loaded, and added to the map.
     *
     * @throws java.nio.file.NoSuchFileException if the containing directory does not exist
     * @throws IOException                       if "file" exists but is a directory rather than a regular file, does not exist but cannot be
     *                                           created, or cannot be opened for any other reason.
     */
    PersistedProperties loadFromFile(Path file) throws IOException;
}
