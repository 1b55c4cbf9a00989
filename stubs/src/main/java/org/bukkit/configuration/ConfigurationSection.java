package org.bukkit.configuration;

import java.util.List;
import java.util.Map;
import java.util.Set;

/** Stand-in for the Paper API's ConfigurationSection, written for ObmeRen's stand-in server. */
public interface ConfigurationSection {

    /** Keys of this section; with deep, the dotted paths of every value below it too. */
    Set<String> getKeys(boolean deep);

    /** Values by key; with deep, by dotted path for every value below this section. */
    Map<String, Object> getValues(boolean deep);

    /** True when the path has a value here or in the defaults. */
    boolean contains(String path);

    boolean isConfigurationSection(String path);

    /** The value at the path, or the default configuration's value when unset. */
    Object get(String path);

    /** The value at the path, or def when unset. The defaults are not consulted. */
    Object get(String path, Object def);

    /** Sets the value; null removes it, and a Map or section becomes a section. */
    void set(String path, Object value);

    /** Creates an empty section at the path, replacing whatever was there. */
    ConfigurationSection createSection(String path);

    ConfigurationSection getConfigurationSection(String path);

    String getString(String path);

    String getString(String path, String def);

    int getInt(String path);

    int getInt(String path, int def);

    long getLong(String path);

    long getLong(String path, long def);

    double getDouble(String path);

    double getDouble(String path, double def);

    boolean getBoolean(String path);

    boolean getBoolean(String path, boolean def);

    /** The list at the path, or null when there is none. */
    List<?> getList(String path);

    /** The list's strings, numbers and booleans as text; empty when there is no list. */
    List<String> getStringList(String path);

    /** The list's numbers and numeric strings as ints; empty when there is no list. */
    List<Integer> getIntegerList(String path);

    /** The list's numbers and numeric strings as longs; empty when there is no list. */
    List<Long> getLongList(String path);
}
