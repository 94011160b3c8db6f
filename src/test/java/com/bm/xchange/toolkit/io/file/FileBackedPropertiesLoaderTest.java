package com.bm.xchange.toolkit.io.file;

import com.bm.xchange.toolkit.io.PersistedProperties;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Tests that FileBackedPropertiesLoader creates a missing file and writes each change to disk
 * straight away. A second loader call on the same path sees both put and putAll values, and the
 * file holds non-ASCII text as UTF-8. It also checks the failure cases of a directory path and a
 * path whose parent directory is missing.
 */
class FileBackedPropertiesLoaderTest {
    private final FileBackedPropertiesLoader loader = FileClasses.fileBackedPropertiesLoader;

    @TempDir
    Path dir;

    @Test
    void createsFileAndPersistsEveryChange() throws IOException {
        Path file = dir.resolve("app.properties");
        // Loading a path that does not exist creates an empty regular file there.
        PersistedProperties properties = loader.loadFromFile(file);
        assertTrue(Files.isRegularFile(file));
        assertTrue(properties.getAll().isEmpty());

        properties.put("name", "café");
        properties.putAll(Map.of("size", "2"));

        // A fresh load with no save call in between proves put and putAll each wrote the file.
        PersistedProperties reloaded = loader.loadFromFile(file);
        assertEquals(Map.of("name", "café", "size", "2"), reloaded.getAll());
        assertEquals("2", reloaded.get("size"));
        // The raw file is read as UTF-8 and must hold "café" as written, not as an escape.
        assertTrue(Files.readString(file, StandardCharsets.UTF_8).contains("café"));
    }

    @Test
    void failsOnDirectoryAndUnderMissingDirectory() {
        assertThrows(IOException.class, () -> loader.loadFromFile(dir));
        // The missing parent is not created, so the load fails with NoSuchFileException.
        assertThrows(NoSuchFileException.class, () -> loader.loadFromFile(dir.resolve("missing").resolve("app.properties")));
    }
}
