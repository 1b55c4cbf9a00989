package org.bukkit.plugin;

/** Stand-in for the Paper API's ServicesManager, written for ObmeRen's stand-in server. */
public interface ServicesManager {

    <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority);

    /** The registration of the highest priority, or null when none. */
    <T> RegisteredServiceProvider<T> getRegistration(Class<T> service);

    /** The provider of the highest priority, or null when none. */
    <T> T load(Class<T> service);
}
