/*
 * Imitates the Paper server for the plugin tests: one world, the known players, plugin and
 * services managers, a scheduler, and Vault's economy and PlaceholderAPI only when the constructor
 * flags ask for them. Every output line passes through print, which also collects it between
 * startCapture and endCapture, and blocks and player names are read from and written to the world
 * folder.
 */
package dev.obmeren.standin;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import net.kyori.adventure.text.Component;

import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

import net.milkbowl.vault.economy.Economy;

/**
 * Stand-in for the Paper server (org.bukkit.Server), written for ObmeRen's stand-in server: one
 * world, the players, plugins, scheduler, services, and the printer every output line goes
 * through.
 */
public class Host implements Server {

    private final PrintStream out;
    private StringBuilder capture;

    final File workDir;
    final StandInWorld world;
    final StandInScheduler scheduler;
    final StandInPluginManager pluginManager;
    final StandInServicesManager servicesManager;
    final StandInEconomy economy;
    final ConsoleSender console;
    /** Every player that ever joined, online or not. */
    final Map<UUID, StandInPlayer> players = new LinkedHashMap<>();
    final Map<String, PlaceholderExpansion> expansions = new LinkedHashMap<>();
    final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    PluginDescription description;
    JavaPlugin plugin;
    private int nextEntityId = 1;

    public Host(File workDir, PrintStream out, boolean vault, boolean papi) {
        this.out = out;
        this.workDir = workDir;
        this.world = new StandInWorld(this, "world");
        this.scheduler = new StandInScheduler(this);
        this.pluginManager = new StandInPluginManager(this);
        this.servicesManager = new StandInServicesManager();
        this.console = new ConsoleSender(this);
        if (vault) {
            StandInPlugin vaultPlugin = new StandInPlugin(this, "Vault");
            pluginManager.add(vaultPlugin);
            economy = new StandInEconomy(this);
            servicesManager.register(Economy.class, economy, vaultPlugin, ServicePriority.Normal);
        } else {
            economy = null;
        }
        if (papi) pluginManager.add(new StandInPlugin(this, "PlaceholderAPI"));
        loadWorld();
    }

    // ------------------------------------------------------------------ what outlives a restart

    private File worldFolder() { return new File(workDir, world.getName()); }

    /** The blocks and the players known before, as a server keeps its world and its user cache. */
    private void loadWorld() {
        try {
            world.load(new File(worldFolder(), "blocks.txt"));
            File known = new File(worldFolder(), "players.txt");
            if (!known.exists()) return;
            for (String line : java.nio.file.Files.readAllLines(known.toPath())) {
                String[] f = line.trim().split(" ");
                if (f.length < 2) continue;
                StandInPlayer p = new StandInPlayer(world, nextEntityId(), f[1], new org.bukkit.Location(world, 0, 64, 0));
                players.put(p.getUniqueId(), p);
            }
        } catch (Exception e) {
            printError("could not read the saved world", e);
        }
    }

    /** Saves the blocks (world/blocks.txt) and the known players (world/players.txt). */
    void saveWorld() {
        try {
            world.save(new File(worldFolder(), "blocks.txt"));
            List<String> lines = new ArrayList<>();
            for (StandInPlayer p : players.values()) lines.add(p.getUniqueId() + " " + p.getName());
            java.nio.file.Files.write(new File(worldFolder(), "players.txt").toPath(), lines);
        } catch (Exception e) {
            printError("could not save the world", e);
        }
    }

    // ------------------------------------------------------------------ output

    /** Prints one line (newlines inside become " | ") to the output and to the running capture. */
    public synchronized void print(String line) {
        String one = line.replace("\r", "").replace("\n", " | ");
        out.println(one);
        out.flush();
        if (capture != null) capture.append(one).append('\n');
    }

    /** Prints "error: context" and the exception's stack trace, each line prefixed "error: ". */
    public void printError(String context, Throwable t) {
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        synchronized (this) {
            print("error: " + context);
            for (String l : sw.toString().split("\\R")) {
                if (!l.isBlank()) print("error:   " + l.strip());
            }
        }
    }

    synchronized void startCapture() { capture = new StringBuilder(); }

    synchronized String endCapture() {
        String s = capture == null ? "" : capture.toString();
        capture = null;
        return s;
    }

    static String utf8(byte[] bytes) { return new String(bytes, StandardCharsets.UTF_8); }

    // ------------------------------------------------------------------ helpers for the stand-ins

    synchronized int nextEntityId() { return nextEntityId++; }

    void callEvent(Event event) { pluginManager.callEvent(event); }

    StandInPlayer online(String name) {
        for (StandInPlayer p : players.values()) {
            if (p.isOnline() && p.getName().equalsIgnoreCase(name)) return p;
        }
        return null;
    }

    StandInPlayer known(String name) {
        for (StandInPlayer p : players.values()) {
            if (p.getName().equalsIgnoreCase(name)) return p;
        }
        return null;
    }

    /** The permission default plugin.yml declares ("true", "false", "op", "not op"), or null. */
    String permissionDefault(String node) {
        return description == null ? null : description.permissionDefault(node);
    }

    /** Records a PlaceholderAPI expansion; false without PlaceholderAPI or when its identifier is taken. */
    public boolean registerExpansion(PlaceholderExpansion expansion) {
        if (pluginManager.getPlugin("PlaceholderAPI") == null) return false;
        String id = expansion.getIdentifier().toLowerCase();
        if (expansions.containsKey(id)) return false;
        expansions.put(id, expansion);
        return true;
    }

    public PluginCommand getPluginCommand(String name) { return commands.get(name.toLowerCase()); }

    // ------------------------------------------------------------------ Server

    @Override
    public StandInScheduler getScheduler() { return scheduler; }

    @Override
    public StandInPluginManager getPluginManager() { return pluginManager; }

    @Override
    public StandInServicesManager getServicesManager() { return servicesManager; }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        List<Player> list = new ArrayList<>();
        for (StandInPlayer p : players.values()) if (p.isOnline()) list.add(p);
        return list;
    }

    @Override
    public Player getPlayer(UUID id) {
        StandInPlayer p = players.get(id);
        return p != null && p.isOnline() ? p : null;
    }

    /**
     * Unlike Paper, whose lookup by name falls back to an online player whose name starts with the
     * given text, this stub finds only an exact, case-insensitive match.
     */
    @Override
    public Player getPlayer(String name) { return online(name); }

    @Override
    public Player getPlayerExact(String name) { return online(name); }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        StandInPlayer p = players.get(id);
        if (p != null && p.isOnline()) return p;
        return new StandInOfflinePlayer(this, id, p != null ? p.getName() : null);
    }

    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        StandInPlayer p = known(name);
        if (p != null) return p.isOnline() ? p : new StandInOfflinePlayer(this, p.getUniqueId(), p.getName());
        return new StandInOfflinePlayer(this, StandInPlayer.offlineUuid(name), name);
    }

    @Override
    public World getWorld(String name) { return world.getName().equals(name) ? world : null; }

    @Override
    public List<World> getWorlds() { return List.of(world); }

    @Override
    public Inventory createInventory(InventoryHolder holder, int size, Component title) {
        if (size <= 0 || size > 54 || size % 9 != 0) {
            throw new IllegalArgumentException("Inventory size must be a multiple of 9 between 9 and 54, got " + size);
        }
        return new StandInInventory(holder, size, title);
    }

    /**
     * Unlike Paper, which sends the message to each online player allowed to receive broadcasts
     * and returns how many got it, this stub prints one broadcast line and returns the count of
     * all online players.
     */
    @Override
    public int broadcast(Component message) {
        print("broadcast: " + Text.plain(message));
        return getOnlinePlayers().size();
    }
}
