/*
 * Opens a properties file in UTF-8 as a FileBackedProperties, reading the existing entries from a
 * regular file, or creating the file and starting empty.
 */
package com.bm.xchange.toolkit.io.file;

import com.bm.xchange.toolkit.io.PersistedProperties;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Objects;
import java.util.Properties;

/**
 * Creates or loads properties with backing file.
 *
 */
public class FileBackedPropertiesLoaderImpl implements FileBackedPropertiesLoader {
    private final FileSystem fileSystem;

    public FileBackedPropertiesLoaderImpl(FileSystem fileSystem) {
        this.fileSystem = Objects.requireNonNull(fileSystem);
    }

    @Override
    public PersistedProperties loadFromFile(Path file) throws IOException {
        Charset encoding = StandardCharsets.UTF_8;
        final Properties initial;
        // Any path that is not a regular file, including a missing one, goes to createFile; the
        // new file is empty, so it is not read.
        if (fileSystem.isRegularFile(file)) {
            initial = fileSystem.readPropertiesFile(file, encoding);
        } else {
            fileSystem.createFile(file);
            initial = new Properties();
        }
        return new FileBackedProperties(fileSystem, file, encoding, initial);
    }
}
