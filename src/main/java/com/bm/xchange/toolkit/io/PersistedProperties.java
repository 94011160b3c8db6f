package com.bm.xchange.toolkit.io;

import java.io.IOException;
import java.util.Map;

/**
 * A map-like object for storing String properties and providing persistence.
 */
public interface PersistedProperties {

    /**
     * Get the value of a specific property, or null.
     */
    String get(String key);

    /**
     * Gets the current set of values.
     */
    Map<String, String> getAll();

    /**
     * Put a specific value and persist the map.
     *
     * @throws IOException when the properties cannot be saved.
     */
    void put(String key, String value) throws IOException;

    /**
     * Put a series of values into the map and persist the map.
     *
     * @throws IOException when the properties cannot be saved.
     */
    void putAll(Map<String, String> entries) throws IOException;

}
