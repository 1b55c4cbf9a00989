package org.bukkit.configuration;

import java.util.Map;

/** Stand-in for the Paper API's Configuration, written for ObmeRen's stand-in server. */
public interface Configuration extends ConfigurationSection {

    /** Getters without a default argument fall back to these values. */
    void setDefaults(Configuration defaults);

    Configuration getDefaults();

    void addDefault(String path, Object value);

    void addDefaults(Map<String, Object> defaults);

    void addDefaults(Configuration defaults);
}
