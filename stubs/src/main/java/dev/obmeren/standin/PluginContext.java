package dev.obmeren.standin;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * What a JavaPlugin needs from ObmeRen's stand-in server while it is being constructed: the
 * server sets it around the constructor call, as Paper's class loader does.
 */
public record PluginContext(Host host, PluginDescription description, File dataFolder, ClassLoader loader) {

    private static final ThreadLocal<PluginContext> CURRENT = new ThreadLocal<>();

    static JavaPlugin construct(PluginContext context, Class<? extends JavaPlugin> type) throws ReflectiveOperationException {
        CURRENT.set(context);
        try {
            return type.getDeclaredConstructor().newInstance();
        } finally {
            CURRENT.remove();
        }
    }

    /** The context of the plugin under construction; throws outside the stand-in server's loading. */
    public static PluginContext current() {
        PluginContext c = CURRENT.get();
        if (c == null) throw new IllegalStateException("A JavaPlugin can only be made by the stand-in server");
        return c;
    }

    public io.papermc.paper.plugin.configuration.PluginMeta meta() { return description; }

    public Logger newLogger() { return new PluginLogger(host, description.getName()); }

    public org.bukkit.command.PluginCommand command(String name) { return host.getPluginCommand(name); }
}
