/*
 * Keeps String properties in memory and writes the whole set back to a file through the FileSystem
 * after each change. Reads are served from memory only. put and putAll update memory first and
 * then call saveAll, so if the write fails, the new values stay in memory even though the file
 * does not hold them.
 */
package com.bm.xchange.toolkit.io.file;

import com.bm.xchange.toolkit.io.PersistedProperties;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;

/**
 * A PersistedProperties implementation backed by a file.
 */
public class FileBackedProperties implements PersistedProperties {
    final FileSystem fs;
    final Path file;
    final Charset encoding;

    /**
     * Filled with a copy of initial's entries, so entries added to initial afterwards do not
     * appear here.
     */
    private final Properties properties;

    public FileBackedProperties(FileSystem fs, Path file, Charset encoding, Map<?, ?> initial) {
        this.fs = Objects.requireNonNull(fs);
        this.file = Objects.requireNonNull(file);
        this.encoding = Objects.requireNonNull(encoding);
        Objects.requireNonNull(initial);
        properties = new Properties();
        properties.putAll(initial);
    }

    @Override
    public String toString() {
        return file.toString();
    }

    private void saveAll() throws IOException {
        // Rewrites the complete property set, not just the changed keys.
        fs.writePropertiesFile(file, encoding, properties);
    }

    @Override
    public String get(String key) {
        return properties.getProperty(key);
    }

    @Override
    public Map<String, String> getAll() {
        // Unchecked cast over the live Properties, so later puts show through the returned
        // read-only view.
        @SuppressWarnings("unchecked") Map<String, String> mapView = (Map<String, String>) (Map) properties;
        return Collections.unmodifiableMap(mapView);
    }

    @Override
    public void put(String key, String value) throws IOException {
        properties.setProperty(key, value);
        saveAll();
    }

    @Override
    public void putAll(Map<String, String> entries) throws IOException {
        // An empty map returns without writing the file.
        if (entries.isEmpty()) return;
        properties.putAll(entries);
        saveAll();
    }
}
