package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Stand-in for the Paper API's MemorySection, written for ObmeRen's stand-in server. */
public class MemorySection implements ConfigurationSection {

    // Insertion order is kept, so saved files list keys in the order they were loaded or set.
    private final Map<String, Object> map = new LinkedHashMap<>();
    private final MemorySection root;
    private final String fullPath;

    /** Creates a root section; only MemoryConfiguration uses this. */
    protected MemorySection() {
        this.root = this;
        this.fullPath = "";
    }

    private MemorySection(MemorySection parent, String key) {
        this.root = parent.root;
        this.fullPath = parent.fullPath.isEmpty() ? key : parent.fullPath + "." + key;
    }

    @Override
    public Set<String> getKeys(boolean deep) {
        // Paper also adds the defaults' keys when the root's copyDefaults option is on; no such
        // option exists here.
        return new LinkedHashSet<>(getValues(deep).keySet());
    }

    @Override
    public Map<String, Object> getValues(boolean deep) {
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            result.put(entry.getKey(), entry.getValue());
            if (deep && entry.getValue() instanceof MemorySection section) {
                section.getValues(true).forEach((k, v) -> result.put(entry.getKey() + "." + k, v));
            }
        }
        return result;
    }

    @Override
    public boolean contains(String path) {
        return get(path) != null;
    }

    @Override
    public boolean isConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection;
    }

    @Override
    public Object get(String path) {
        return get(path, getDefault(path));
    }

    @Override
    public Object get(String path, Object def) {
        // A null path throws NullPointerException here rather than Paper's
        // IllegalArgumentException.
        if (path.isEmpty()) return this;
        MemorySection section = this;
        // The separator is fixed at '.', whereas Paper takes it from the root's options.
        String[] parts = path.split("\\.");
        for (int i = 0; i < parts.length - 1; i++) {
            if (!(section.map.get(parts[i]) instanceof MemorySection next)) return def;
            section = next;
        }
        Object value = section.map.get(parts[parts.length - 1]);
        return value == null ? def : value;
    }

    @Override
    public void set(String path, Object value) {
        String[] parts = path.split("\\.");
        MemorySection section = this;
        for (int i = 0; i < parts.length - 1; i++) {
            if (section.map.get(parts[i]) instanceof MemorySection next) {
                section = next;
            } else if (value == null) {
                return; // nothing to remove
            } else {
                MemorySection created = new MemorySection(section, parts[i]);
                section.map.put(parts[i], created);
                section = created;
            }
        }
        String key = parts[parts.length - 1];
        if (value == null) {
            section.map.remove(key);
        } else if (value instanceof ConfigurationSection other) {
            section.fill(key, other.getValues(false));
        } else if (value instanceof Map<?, ?> values) {
            section.fill(key, values);
        } else {
            section.map.put(key, value);
        }
    }

    /** Puts a new section under key holding the map's entries, with nested maps as sections. */
    private void fill(String key, Map<?, ?> values) {
        MemorySection created = new MemorySection(this, key);
        map.put(key, created);
        values.forEach((k, v) -> created.set(String.valueOf(k), v));
    }

    @Override
    public ConfigurationSection createSection(String path) {
        set(path, Map.of());
        return (ConfigurationSection) get(path, null);
    }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        Object value = get(path, null);
        if (value != null) return value instanceof ConfigurationSection section ? section : null;
        // As in Paper, a section that exists only in the defaults is created here empty; its
        // getters then fall back to the defaults, but its getKeys lists nothing.
        return getDefault(path) instanceof ConfigurationSection ? createSection(path) : null;
    }

    @Override
    public String getString(String path) {
        Object def = getDefault(path);
        return getString(path, def == null || def instanceof ConfigurationSection ? null : def.toString());
    }

    @Override
    public String getString(String path, String def) {
        Object value = get(path, null);
        return value == null || value instanceof ConfigurationSection ? def : value.toString();
    }

    @Override
    public int getInt(String path) {
        return getInt(path, getDefault(path) instanceof Number n ? n.intValue() : 0);
    }

    @Override
    public int getInt(String path, int def) {
        // A double is truncated, e.g. 2.9 gives 2.
        return get(path, null) instanceof Number n ? n.intValue() : def;
    }

    @Override
    public long getLong(String path) {
        return getLong(path, getDefault(path) instanceof Number n ? n.longValue() : 0L);
    }

    @Override
    public long getLong(String path, long def) {
        return get(path, null) instanceof Number n ? n.longValue() : def;
    }

    @Override
    public double getDouble(String path) {
        return getDouble(path, getDefault(path) instanceof Number n ? n.doubleValue() : 0.0);
    }

    @Override
    public double getDouble(String path, double def) {
        // An int written as "5" is widened to 5.0.
        return get(path, null) instanceof Number n ? n.doubleValue() : def;
    }

    @Override
    public boolean getBoolean(String path) {
        return getBoolean(path, getDefault(path) instanceof Boolean b && b);
    }

    @Override
    public boolean getBoolean(String path, boolean def) {
        return get(path, null) instanceof Boolean b ? b : def;
    }

    @Override
    public List<?> getList(String path) {
        return get(path) instanceof List<?> list ? list : null;
    }

    @Override
    public List<String> getStringList(String path) {
        List<String> result = new ArrayList<>();
        List<?> list = getList(path);
        if (list == null) return result;
        for (Object o : list) {
            if (o instanceof String || o instanceof Number || o instanceof Boolean || o instanceof Character) {
                result.add(String.valueOf(o));
            }
        }
        return result;
    }

    @Override
    public List<Integer> getIntegerList(String path) {
        List<Integer> result = new ArrayList<>();
        // Values pass through longs, so a numeric string beyond int range wraps here, e.g.
        // "4294967297" gives 1, where Paper skips it; Paper also turns Character entries into
        // their char codes, which are skipped here.
        for (Long value : getLongList(path)) result.add(value.intValue());
        return result;
    }

    @Override
    public List<Long> getLongList(String path) {
        List<Long> result = new ArrayList<>();
        List<?> list = getList(path);
        if (list == null) return result;
        for (Object o : list) {
            if (o instanceof Number n) {
                result.add(n.longValue());
            } else if (o instanceof String s) {
                // Entries that are not numbers are skipped.
                try {
                    // Unlike Paper, surrounding spaces are trimmed, so " 7 " gives 7 instead of
                    // being skipped.
                    result.add(Long.parseLong(s.trim()));
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return result;
    }

    /** The value the root's defaults hold at this section's path plus the given one. */
    private Object getDefault(String path) {
        if (!(root instanceof Configuration config) || config.getDefaults() == null) return null;
        return config.getDefaults().get(fullPath.isEmpty() ? path : fullPath + "." + path);
    }
}
