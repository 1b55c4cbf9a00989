/*
 * Keeps plugins by name and @EventHandler methods in one flat list that is searched on each event.
 */
package dev.obmeren.standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;

/** Stand-in for the Paper API's PluginManager, written for ObmeRen's stand-in server: the plugins and the event bus. */
final class StandInPluginManager implements PluginManager {

    private record Handler(Plugin plugin, Listener listener, Method method, Class<?> eventType,
                           EventPriority priority, boolean ignoreCancelled, int order) {}

    private final Host host;
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final List<Handler> handlers = new ArrayList<>();

    StandInPluginManager(Host host) {
        this.host = host;
    }

    void add(Plugin plugin) { plugins.put(plugin.getName(), plugin); }

    @Override
    public Plugin getPlugin(String name) { return plugins.get(name); }

    @Override
    public boolean isPluginEnabled(String name) {
        Plugin p = plugins.get(name);
        return p != null && p.isEnabled();
    }

    @Override
    public synchronized void registerEvents(Listener listener, Plugin plugin) {
        // Throws IllegalStateException here, where Bukkit throws IllegalPluginAccessException.
        if (!plugin.isEnabled()) throw new IllegalStateException("Plugin attempted to register " + listener + " while not enabled");
        for (Class<?> c = listener.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                EventHandler eh = m.getAnnotation(EventHandler.class);
                if (eh == null || m.isBridge() || m.isSynthetic()) continue;
                if (m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                    host.print("error: " + plugin.getName() + " has an invalid @EventHandler " + m);
                    continue;
                }
                m.setAccessible(true);
                handlers.add(new Handler(plugin, listener, m, m.getParameterTypes()[0], eh.priority(),
                        eh.ignoreCancelled(), handlers.size()));
            }
        }
    }

    synchronized void unregisterAll(Plugin plugin) { handlers.removeIf(h -> h.plugin == plugin); }

    /** Calls each matching handler, LOWEST first and MONITOR last, in registration order within a priority. */
    void callEvent(Event event) {
        List<Handler> matching = new ArrayList<>();
        synchronized (this) {
            // Matches by isInstance, so a handler also gets subclass events, unlike Bukkit, where
            // a PlayerMoveEvent handler does not receive PlayerTeleportEvent, which has its own
            // HandlerList.
            for (Handler h : handlers) if (h.eventType.isInstance(event)) matching.add(h);
        }
        matching.sort(Comparator.comparing(Handler::priority).thenComparingInt(Handler::order));
        for (Handler h : matching) {
            if (h.ignoreCancelled && event instanceof Cancellable c && c.isCancelled()) continue;
            try {
                h.method.invoke(h.listener, event);
            } catch (InvocationTargetException e) {
                host.printError("Could not pass event " + event.getEventName() + " to " + h.plugin.getName(), e.getCause());
            } catch (IllegalAccessException e) {
                host.printError("Could not pass event " + event.getEventName() + " to " + h.plugin.getName(), e);
            }
        }
    }
}
