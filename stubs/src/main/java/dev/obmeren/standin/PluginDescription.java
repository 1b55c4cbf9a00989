package dev.obmeren.standin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.papermc.paper.plugin.configuration.PluginMeta;

import org.yaml.snakeyaml.Yaml;

/** A plugin's plugin.yml as ObmeRen's stand-in server reads it: name, main, version, authors, commands, permissions. */
final class PluginDescription implements PluginMeta {

    record CommandInfo(String name, String usage, String permission, List<String> aliases) {}

    private final String name;
    private final String main;
    private final String version;
    private final String description;
    private final List<String> authors = new ArrayList<>();
    final Map<String, CommandInfo> commands = new LinkedHashMap<>();
    private final Map<String, String> permissionDefaults = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    PluginDescription(InputStream in) {
        Map<String, Object> yml = new Yaml().load(in);
        if (yml == null || yml.get("name") == null || yml.get("main") == null) {
            throw new IllegalArgumentException("plugin.yml needs a name and a main class");
        }
        name = String.valueOf(yml.get("name"));
        main = String.valueOf(yml.get("main"));
        // A missing version gives an empty string here, where Bukkit's plugin.yml reader rejects a
        // file that has no version.
        version = String.valueOf(yml.getOrDefault("version", ""));
        description = yml.get("description") == null ? null : String.valueOf(yml.get("description"));
        if (yml.get("author") != null) authors.add(String.valueOf(yml.get("author")));
        if (yml.get("authors") instanceof List<?> list) for (Object o : list) authors.add(String.valueOf(o));
        if (yml.get("commands") instanceof Map<?, ?> cmds) {
            for (Map.Entry<?, ?> e : cmds.entrySet()) {
                Map<String, Object> c = e.getValue() instanceof Map<?, ?> m ? (Map<String, Object>) m : Map.of();
                List<String> aliases = new ArrayList<>();
                Object a = c.get("aliases");
                if (a instanceof List<?> l) for (Object o : l) aliases.add(String.valueOf(o));
                else if (a != null) aliases.add(String.valueOf(a));
                String cmd = String.valueOf(e.getKey()).toLowerCase();
                commands.put(cmd, new CommandInfo(cmd,
                        c.get("usage") == null ? null : String.valueOf(c.get("usage")),
                        c.get("permission") == null ? null : String.valueOf(c.get("permission")),
                        aliases));
            }
        }
        // Only each permission's default is kept here, as a string, while Bukkit's reader also
        // builds the permissions themselves, with their descriptions and children.
        if (yml.get("permissions") instanceof Map<?, ?> perms) {
            for (Map.Entry<?, ?> e : perms.entrySet()) {
                if (e.getValue() instanceof Map<?, ?> p && p.get("default") != null) {
                    permissionDefaults.put(String.valueOf(e.getKey()), String.valueOf(p.get("default")));
                }
            }
        }
    }

    String permissionDefault(String node) { return permissionDefaults.get(node); }

    @Override public String getName() { return name; }
    @Override public String getVersion() { return version; }
    @Override public String getMainClass() { return main; }
    @Override public List<String> getAuthors() { return List.copyOf(authors); }
    @Override public String getDescription() { return description; }
}
