package org.bukkit.configuration;

import java.util.Map;

/** Stand-in for the Paper API's MemoryConfiguration, written for ObmeRen's stand-in server. */
public class MemoryConfiguration extends MemorySection implements Configuration {

    private Configuration defaults;

    public MemoryConfiguration() {
    }

    @Override
    public void setDefaults(Configuration defaults) {
        this.defaults = defaults;
    }

    @Override
    public Configuration getDefaults() {
        return defaults;
    }

    @Override
    public void addDefault(String path, Object value) {
        if (defaults == null) defaults = new MemoryConfiguration();
        defaults.set(path, value);
    }

    @Override
    public void addDefaults(Map<String, Object> values) {
        values.forEach(this::addDefault);
    }

    @Override
    public void addDefaults(Configuration values) {
        // Shallow values are enough: a section value is copied whole by set.
        addDefaults(values.getValues(false));
    }
}
