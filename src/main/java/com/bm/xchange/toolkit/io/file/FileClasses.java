package com.bm.xchange.toolkit.io.file;

import com.bm.xchange.toolkit.io.file.anchored.AnchoredPathProvider;
import com.bm.xchange.toolkit.io.file.anchored.AnchoredPathProviderImpl;

import java.time.Clock;

/**
 * Common file-based classes.
 */
public interface FileClasses {
    /**
     * Temporal clock.
     */
    Clock clock = Clock.systemDefaultZone();

    /**
     * File system operations for the default file system.
     */
    FileSystem fileSystem = new FileSystemImpl();

    /**
     * Creates or loads properties with backing file.
     */
    FileBackedPropertiesLoader fileBackedPropertiesLoader = new FileBackedPropertiesLoaderImpl(fileSystem);

    /**
     * Operations for anchoring a user-supplied path.
     */
    AnchoredPathProvider anchoredPathProvider = new AnchoredPathProviderImpl();
}
