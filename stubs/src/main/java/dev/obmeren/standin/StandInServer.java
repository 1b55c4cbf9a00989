package dev.obmeren.standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.CreatureSpawner;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.EntityType;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.BlockRedstoneEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.SpawnerSpawnEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The stand-in for a Paper server, written for ObmeRen: one plugin, one world named "world",
 * driven by console lines.
 *
 * <pre>
 * java -cp STUBS_JAR:DEPS dev.obmeren.standin.StandInServer plugin.jar [--no-vault] [--no-papi]
 * </pre>
 * The working folder holds plugins/NAME/, the plugin's data folder, and world/, where stop saves
 * the blocks and the known players for the next start (the economy and entities are not kept).
 * In-process (tests):
 * {@code new StandInServer(dir, out, vault, papi)}, {@code loadPluginFromClasspath()} or
 * {@code loadPlugin(jar)}, {@code start()}, {@code execute(line)} (returns what the line printed),
 * {@code stop()}.
 *
 * <p>Console lines and what they print (positions "world X Y Z" are block coordinates):
 * <pre>
 * join NAME [op]               [NAME] join: UUID[ op]            (at 0 64 0; op: every permission)
 * quit NAME                    [NAME] quit                       (closes its inventory first)
 * perm NAME NODE               [NAME] perm: NODE
 * money NAME [AMOUNT]          [NAME] balance: 0.00              (sets it when AMOUNT is given)
 * hand NAME MATERIAL [silk]    [NAME] hand: ITEM
 * tp NAME X Y Z                [NAME] teleport: world X Y Z      (exact coordinates)
 * look NAME X Y Z              [NAME] look: TYPE at world X Y Z
 * NAME /COMMAND ARGS...        what the command sends; [NAME] unknown command: /COMMAND
 * console /COMMAND ARGS...     the same with [console]
 * place NAME X Y Z             [NAME] place: TYPE at world X Y Z | [NAME] place cancelled: ...
 * break NAME X Y Z             [NAME] break: TYPE at ... | [NAME] break cancelled: ...; then drop: lines, xp: N
 * use NAME X Y Z               [NAME] use: TYPE at ... | [NAME] use cancelled: ...
 * click NAME SLOT [shift]      [NAME] click: SLOT LEFT|SHIFT_LEFT | [NAME] click cancelled: SLOT ...
 * inv NAME                     [NAME] inventory: TITLE (N slots) | [NAME] inventory: none; then "  SLOT: ITEM"
 * items NAME                   [NAME] items:  then "  SLOT: ITEM" (slot 0 is the main hand)
 * pickup NAME                  [NAME] pickup: ITEM   for each dropped item taken
 * spawn X Y Z                  spawn: #ID TYPE at world X Y Z | spawn cancelled: TYPE at ...
 * kill ID [MAT:AMOUNT]... [xp:N]   kill: #ID TYPE, then drop: lines, then xp: N
 * power X Y Z on|off           power: world X Y Z on|off
 * entities                     entities: N, then "  #ID TYPE world X Y Z" + ' "TEXT"' (text display),
 *                              ' ITEM' (dropped item) or ' NAME' (player)
 * papi NAME PARAMS             papi: VALUE  (null when the expansion has none)
 * tick [N]                     tick: TOTAL_TICKS
 * stop                         stopped
 * </pre>
 * What the plugin causes, as it happens:
 * <pre>
 * [NAME] chat: TEXT            [NAME] actionbar: TEXT        [NAME] title: TITLE[ / SUBTITLE]
 * [NAME] sound: minecraft:KEY  [NAME] open: TITLE (N slots)  [NAME] close: TITLE
 * [NAME] teleport: world X Y Z [console] chat: TEXT          broadcast: TEXT
 * sound: minecraft:KEY at world X Y Z                        particle: PARTICLE at world X Y Z
 * spawned: #ID TYPE at world X Y Z                           removed: #ID TYPE
 * drop: ITEM at world X Y Z    economy: NAME deposit|withdraw AMOUNT -> BALANCE (or "failed: REASON")
 * [PLUGIN] INFO|WARNING|SEVERE: MESSAGE                      error: ... (exceptions, bad console lines)
 * </pre>
 * ITEM is {@code MATERIAL xAMOUNT ["NAME"] [lore=["LINE", ...]] [ench=[KEY LEVEL, ...]] [spawns=TYPE]
 * [data={NAMESPACE:KEY=VALUE, ...}]}. Text is plain (colours dropped); a line break inside it is
 * printed as " | ".
 */
public final class StandInServer {

    /** A console line that cannot be carried out; printed as "error: MESSAGE". */
    private static final class ConsoleError extends RuntimeException {
        ConsoleError(String message) { super(message); }
    }

    private final Host host;
    private boolean stopped;

    public StandInServer(File workDir, PrintStream out, boolean vault, boolean papi) {
        this.host = new Host(workDir, out, vault, papi);
        Bukkit.setServer(host);
    }

    public Host getServer() { return host; }

    public JavaPlugin getPlugin() { return host.plugin; }

    // ------------------------------------------------------------------ loading

    /** Loads the plugin whose plugin.yml and classes are on the context class loader (tests). */
    public JavaPlugin loadPluginFromClasspath() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        URL yml = loader.getResource("plugin.yml");
        if (yml == null) throw new IllegalStateException("No plugin.yml on the classpath");
        return load(yml, loader);
    }

    /** Loads the plugin jar through its own class loader. */
    public JavaPlugin loadPlugin(File jar) {
        try {
            URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, StandInServer.class.getClassLoader());
            URL yml = loader.findResource("plugin.yml");
            if (yml == null) throw new IllegalStateException(jar + " has no plugin.yml");
            return load(yml, loader);
        } catch (java.net.MalformedURLException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private JavaPlugin load(URL yml, ClassLoader loader) {
        if (host.plugin != null) throw new IllegalStateException("The stand-in server runs one plugin");
        try {
            var connection = yml.openConnection();
            connection.setUseCaches(false);
            PluginDescription description;
            try (InputStream in = connection.getInputStream()) {
                description = new PluginDescription(in);
            }
            host.description = description;
            File dataFolder = new File(new File(host.workDir, "plugins"), description.getName());
            Class<? extends JavaPlugin> main = Class.forName(description.getMainClass(), true, loader).asSubclass(JavaPlugin.class);
            JavaPlugin plugin = PluginContext.construct(new PluginContext(host, description, dataFolder, loader), main);
            host.plugin = plugin;
            host.pluginManager.add(plugin);
            for (PluginDescription.CommandInfo c : description.commands.values()) {
                PluginCommand command = new PluginCommand(c.name(), c.usage(), c.permission(), plugin);
                host.commands.put(c.name(), command);
                for (String alias : c.aliases()) host.commands.putIfAbsent(alias.toLowerCase(), command);
            }
            return plugin;
        } catch (Exception e) {
            throw new IllegalStateException("Could not load the plugin: " + e, e);
        }
    }

    // ------------------------------------------------------------------ life cycle

    /** Enables the plugin (onEnable); returns what that printed. */
    public String start() {
        host.startCapture();
        try {
            host.plugin.setEnabled(true);
        } catch (Throwable t) {
            host.printError("Error occurred while enabling " + host.plugin.getName(), t);
        } finally {
            host.scheduler.awaitAsync();
        }
        return host.endCapture();
    }

    /** Disables the plugin (onDisable), drops its tasks and waits for its asynchronous work; returns what that printed. */
    public String stop() {
        host.startCapture();
        try {
            stopInside();
        } finally {
            host.scheduler.awaitAsync();
        }
        return host.endCapture();
    }

    private void stopInside() {
        if (stopped) return;
        stopped = true;
        host.scheduler.awaitAsync();
        if (host.plugin != null) {
            try {
                host.plugin.setEnabled(false);
            } catch (Throwable t) {
                host.printError("Error occurred while disabling " + host.plugin.getName(), t);
            }
            host.pluginManager.unregisterAll(host.plugin);
        }
        host.scheduler.shutdown();
        host.saveWorld();
        host.print("stopped");
    }

    public boolean isStopped() { return stopped; }

    /** Runs one console line and returns exactly what it printed (it is also written to the output). */
    public String execute(String line) {
        host.startCapture();
        try {
            dispatch(line.trim());
        } catch (ConsoleError e) {
            host.print("error: " + e.getMessage());
        } catch (Throwable t) {
            host.printError("console line failed: " + line, t);
        } finally {
            host.scheduler.awaitAsync();
        }
        return host.endCapture();
    }

    // ------------------------------------------------------------------ console lines

    private void dispatch(String line) {
        if (line.isEmpty() || line.startsWith("#")) return;
        String[] a = line.split("\\s+");
        if (a.length >= 2 && a[1].startsWith("/")) {
            command(a[0], line.substring(line.indexOf('/') + 1));
            return;
        }
        switch (a[0]) {
            case "join" -> join(a);
            case "quit" -> {
                need(a, 2, "quit NAME");
                StandInPlayer p = player(a[1]);
                p.closeInventory();
                p.online = false;
                host.print("[" + p.getName() + "] quit");
            }
            case "perm" -> {
                need(a, 3, "perm NAME NODE");
                StandInPlayer p = host.known(a[1]);
                if (p == null) throw new ConsoleError(a[1] + " has never joined");
                p.permissions.add(a[2]);
                host.print("[" + p.getName() + "] perm: " + a[2]);
            }
            case "money" -> money(a);
            case "hand" -> hand(a);
            case "tp" -> {
                need(a, 5, "tp NAME X Y Z");
                player(a[1]).teleport(new Location(host.world, dbl(a[2]), dbl(a[3]), dbl(a[4])));
            }
            case "look" -> {
                need(a, 5, "look NAME X Y Z");
                StandInPlayer p = player(a[1]);
                Block b = block(a, 2);
                p.target = b;
                host.print("[" + p.getName() + "] look: " + b.getType() + " at " + Text.at(b.getLocation()));
            }
            case "place" -> place(a);
            case "break" -> breakBlock(a);
            case "use" -> use(a);
            case "click" -> click(a);
            case "inv" -> {
                need(a, 2, "inv NAME");
                StandInPlayer p = player(a[1]);
                StandInInventory top = p.openTop();
                if (top == null) {
                    host.print("[" + p.getName() + "] inventory: none");
                } else {
                    host.print("[" + p.getName() + "] inventory: " + top.describe());
                    printSlots(top);
                }
            }
            case "items" -> {
                need(a, 2, "items NAME");
                StandInPlayer p = player(a[1]);
                host.print("[" + p.getName() + "] items:");
                printSlots((StandInInventory) p.getInventory());
            }
            case "pickup" -> pickup(a);
            case "spawn" -> spawn(a);
            case "kill" -> kill(a);
            case "power" -> power(a);
            case "entities" -> {
                List<org.bukkit.entity.Entity> list = host.world.getEntities();
                list.sort(java.util.Comparator.comparingInt(e -> ((StandInEntity) e).id()));
                host.print("entities: " + list.size());
                for (org.bukkit.entity.Entity e : list) {
                    StandInEntity se = (StandInEntity) e;
                    host.print("  #" + se.id() + " " + se.getType() + " " + Text.at(se.getLocation()) + se.describe());
                }
            }
            case "papi" -> papi(a, line);
            case "tick" -> {
                int n = a.length > 1 ? integer(a[1]) : 1;
                for (int i = 0; i < n; i++) host.scheduler.tick();
                host.print("tick: " + host.scheduler.currentTick());
            }
            case "stop" -> stopInside();
            default -> throw new ConsoleError("unknown console line: " + line);
        }
    }

    private void join(String[] a) {
        need(a, 2, "join NAME [op]");
        String name = a[1];
        StandInPlayer p = host.known(name);
        if (p != null && p.isOnline()) throw new ConsoleError(name + " is already online");
        Location spawn = new Location(host.world, 0, 64, 0);
        if (p == null) {
            p = new StandInPlayer(host.world, host.nextEntityId(), name, spawn);
            host.players.put(p.getUniqueId(), p);
        }
        p.location = spawn;
        p.op = a.length > 2 && a[2].equalsIgnoreCase("op");
        p.target = null;
        p.online = true;
        host.print("[" + p.getName() + "] join: " + p.getUniqueId() + (p.op ? " op" : ""));
    }

    private void money(String[] a) {
        need(a, 2, "money NAME [AMOUNT]");
        if (host.economy == null) throw new ConsoleError("no economy: the server runs without Vault");
        OfflinePlayer p = host.getOfflinePlayer(a[1]);
        if (a.length > 2) host.economy.set(p, dbl(a[2]));
        host.print("[" + p.getName() + "] balance: " + Text.money(host.economy.getBalance(p)));
    }

    private void hand(String[] a) {
        need(a, 3, "hand NAME MATERIAL [silk]");
        StandInPlayer p = player(a[1]);
        Material m = Material.matchMaterial(a[2]);
        if (m == null) throw new ConsoleError("unknown material " + a[2]);
        ItemStack item = m == Material.AIR ? null : new ItemStack(m);
        if (item != null && a.length > 3 && a[3].equalsIgnoreCase("silk")) item.addUnsafeEnchantment(Enchantment.SILK_TOUCH, 1);
        p.getInventory().setItemInMainHand(item);
        host.print("[" + p.getName() + "] hand: " + Text.item(p.getInventory().getItemInMainHand()));
    }

    private void command(String senderName, String commandLine) {
        CommandSender sender = senderName.equalsIgnoreCase("console") ? host.console : player(senderName);
        String who = sender == host.console ? "console" : sender.getName();
        String[] parts = commandLine.trim().split("\\s+");
        String label = parts[0].toLowerCase();
        String[] args = Arrays.copyOfRange(parts, 1, parts.length);
        if (label.isEmpty()) args = new String[0];
        PluginCommand command = host.commands.get(label);
        if (command == null) {
            host.print("[" + who + "] unknown command: /" + label);
            return;
        }
        if (command.getPermission() != null && !sender.hasPermission(command.getPermission())) {
            sender.sendMessage("You do not have permission to use /" + label + ".");
            return;
        }
        CommandExecutor executor = command.getExecutor();
        boolean done;
        try {
            done = executor != null && executor.onCommand(sender, command, label, args);
        } catch (Throwable t) {
            host.printError("Unhandled exception executing command '" + label + "' in plugin " + command.getPlugin().getName(), t);
            return;
        }
        if (!done) {
            for (String usage : command.getUsage().replace("<command>", label).split("\n")) sender.sendMessage(usage);
        }
    }

    private void place(String[] a) {
        need(a, 5, "place NAME X Y Z");
        StandInPlayer p = player(a[1]);
        StandInBlock b = block(a, 2);
        ItemStack hand = p.getInventory().getItemInMainHand();
        if (hand.getType() == Material.AIR) throw new ConsoleError(p.getName() + " has nothing in the main hand");
        if (b.getType() != Material.AIR) throw new ConsoleError(Text.at(b.getLocation()) + " is " + b.getType() + ", not AIR");
        BlockData placed = new BlockData(hand.getType());
        if (hand.getItemMeta() instanceof BlockStateMeta meta && meta.getBlockState() instanceof CreatureSpawner cs) {
            placed.spawnedType = cs.getSpawnedType();
        }
        // As in the game, the block is there while the event runs and goes again when it is cancelled.
        host.world.setData(b.pos(), placed);
        BlockPlaceEvent event = new BlockPlaceEvent(b, hand, p);
        host.callEvent(event);
        String what = placed.type + " at " + Text.at(b.getLocation());
        if (event.isCancelled()) {
            host.world.setData(b.pos(), null);
            host.print("[" + p.getName() + "] place cancelled: " + what);
            return;
        }
        ItemStack now = p.getInventory().getItem(StandInPlayerInventory.MAIN_HAND);
        if (now != null) {
            now.setAmount(now.getAmount() - 1);
            if (now.getAmount() <= 0) p.getInventory().setItem(StandInPlayerInventory.MAIN_HAND, null);
        }
        host.print("[" + p.getName() + "] place: " + what);
    }

    private void breakBlock(String[] a) {
        need(a, 5, "break NAME X Y Z");
        StandInPlayer p = player(a[1]);
        StandInBlock b = block(a, 2);
        Material type = b.getType();
        if (type == Material.AIR) throw new ConsoleError(Text.at(b.getLocation()) + " is AIR");
        BlockBreakEvent event = new BlockBreakEvent(b, p);
        host.callEvent(event);
        String what = type + " at " + Text.at(b.getLocation());
        if (event.isCancelled()) {
            host.print("[" + p.getName() + "] break cancelled: " + what);
            return;
        }
        host.world.setData(b.pos(), null);
        host.print("[" + p.getName() + "] break: " + what);
        // A spawner drops nothing in the game, Silk Touch or not; other blocks drop themselves.
        if (event.isDropItems() && type != Material.SPAWNER) {
            host.world.dropItemNaturally(b.getLocation().add(0.5, 0.5, 0.5), new ItemStack(type));
        }
        if (event.getExpToDrop() > 0) host.print("xp: " + event.getExpToDrop());
    }

    private void use(String[] a) {
        need(a, 5, "use NAME X Y Z");
        StandInPlayer p = player(a[1]);
        StandInBlock b = block(a, 2);
        ItemStack hand = p.getInventory().getItemInMainHand();
        PlayerInteractEvent event = new PlayerInteractEvent(p, Action.RIGHT_CLICK_BLOCK,
                hand.getType() == Material.AIR ? null : hand, b, BlockFace.UP, EquipmentSlot.HAND);
        host.callEvent(event);
        host.print("[" + p.getName() + "] use" + (event.isCancelled() ? " cancelled: " : ": ") + b.getType() + " at " + Text.at(b.getLocation()));
    }

    private void click(String[] a) {
        need(a, 3, "click NAME SLOT [shift]");
        StandInPlayer p = player(a[1]);
        if (p.openTop() == null) throw new ConsoleError(p.getName() + " has no inventory open");
        int slot = integer(a[2]);
        ClickType type = a.length > 3 && a[3].equalsIgnoreCase("shift") ? ClickType.SHIFT_LEFT : ClickType.LEFT;
        InventoryClickEvent event = new InventoryClickEvent(p.getOpenInventory(), slot, type);
        host.callEvent(event);
        host.print("[" + p.getName() + "] click" + (event.isCancelled() ? " cancelled: " : ": ") + slot + " " + type);
    }

    private void printSlots(StandInInventory inv) {
        ItemStack[] items = inv.getContents();
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null) host.print("  " + i + ": " + Text.item(items[i]));
        }
    }

    private void pickup(String[] a) {
        need(a, 2, "pickup NAME");
        StandInPlayer p = player(a[1]);
        List<StandInEntity> all;
        synchronized (host.world) {
            all = new ArrayList<>(host.world.entities.values());
        }
        for (StandInEntity e : all) {
            if (!(e instanceof StandInItem item)) continue;
            ItemStack stack = item.getItemStack();
            Map<Integer, ItemStack> left = p.getInventory().addItem(stack);
            int leftAmount = left.isEmpty() ? 0 : left.get(0).getAmount();
            if (leftAmount == stack.getAmount()) continue;
            ItemStack taken = stack.clone();
            taken.setAmount(stack.getAmount() - leftAmount);
            if (leftAmount == 0) host.world.removeEntity(item);
            else stack.setAmount(leftAmount);
            host.print("[" + p.getName() + "] pickup: " + Text.item(taken));
        }
    }

    private void spawn(String[] a) {
        need(a, 4, "spawn X Y Z");
        StandInBlock b = block(a, 1);
        if (b.getType() != Material.SPAWNER) throw new ConsoleError(Text.at(b.getLocation()) + " is not a spawner");
        CreatureSpawner state = (CreatureSpawner) b.getState();
        EntityType type = state.getSpawnedType();
        if (type == null) throw new ConsoleError("the spawner at " + Text.at(b.getLocation()) + " has no mob type");
        Location at = b.getLocation().add(1.5, 0, 0.5);
        StandInEntity mob = host.world.create(at, type);
        SpawnerSpawnEvent event = new SpawnerSpawnEvent(mob, state);
        host.callEvent(event);
        if (event.isCancelled()) {
            host.print("spawn cancelled: " + type + " at " + Text.at(at));
            return;
        }
        host.world.add(mob);
        host.print("spawn: #" + mob.id() + " " + type + " at " + Text.at(at));
    }

    private void kill(String[] a) {
        need(a, 2, "kill ID [MATERIAL:AMOUNT]... [xp:N]");
        int id = integer(a[1].startsWith("#") ? a[1].substring(1) : a[1]);
        StandInEntity e = host.world.entity(id);
        if (e == null) throw new ConsoleError("no entity #" + id);
        List<ItemStack> drops = new ArrayList<>();
        int xp = 0;
        for (int i = 2; i < a.length; i++) {
            String[] kv = a[i].split(":");
            if (kv[0].equalsIgnoreCase("xp")) {
                xp = integer(kv[1]);
                continue;
            }
            Material m = Material.matchMaterial(kv[0]);
            if (m == null) throw new ConsoleError("unknown material " + kv[0]);
            drops.add(new ItemStack(m, kv.length > 1 ? integer(kv[1]) : 1));
        }
        EntityDeathEvent event = new EntityDeathEvent(e, drops, xp);
        host.callEvent(event);
        host.world.removeEntity(e);
        host.print("kill: #" + id + " " + e.getType());
        for (ItemStack drop : event.getDrops()) {
            if (drop != null && drop.getType() != Material.AIR) host.world.dropItemNaturally(e.getLocation(), drop);
        }
        host.print("xp: " + event.getDroppedExp());
    }

    private void power(String[] a) {
        need(a, 5, "power X Y Z on|off");
        StandInBlock b = block(a, 1);
        if (!a[4].equalsIgnoreCase("on") && !a[4].equalsIgnoreCase("off")) throw new ConsoleError("power takes on or off");
        int old = host.world.power(b.pos());
        BlockRedstoneEvent event = new BlockRedstoneEvent(b, old, a[4].equalsIgnoreCase("on") ? 15 : 0);
        host.callEvent(event);
        host.world.setPower(b.pos(), event.getNewCurrent());
        host.print("power: " + Text.at(b.getLocation()) + (event.getNewCurrent() > 0 ? " on" : " off"));
    }

    private void papi(String[] a, String line) {
        need(a, 3, "papi NAME PARAMS");
        if (host.pluginManager.getPlugin("PlaceholderAPI") == null) throw new ConsoleError("the server runs without PlaceholderAPI");
        String params = line.substring(line.indexOf(a[1], line.indexOf(' ')) + a[1].length()).trim();
        if (params.length() > 1 && params.startsWith("%") && params.endsWith("%")) params = params.substring(1, params.length() - 1);
        PlaceholderExpansion expansion = null;
        for (Map.Entry<String, PlaceholderExpansion> e : host.expansions.entrySet()) {
            if (params.toLowerCase().startsWith(e.getKey() + "_")) {
                expansion = e.getValue();
                params = params.substring(e.getKey().length() + 1);
                break;
            }
        }
        if (expansion == null && host.expansions.size() == 1) expansion = host.expansions.values().iterator().next();
        if (expansion == null) throw new ConsoleError("no expansion registered for " + params);
        host.print("papi: " + expansion.onRequest(host.getOfflinePlayer(a[1]), params));
    }

    // ------------------------------------------------------------------ argument helpers

    private static void need(String[] a, int count, String usage) {
        if (a.length < count) throw new ConsoleError("usage: " + usage);
    }

    private StandInPlayer player(String name) {
        StandInPlayer p = host.online(name);
        if (p == null) throw new ConsoleError(name + " is not online");
        return p;
    }

    private StandInBlock block(String[] a, int from) {
        return (StandInBlock) host.world.getBlockAt(integer(a[from]), integer(a[from + 1]), integer(a[from + 2]));
    }

    private static int integer(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            throw new ConsoleError("not a whole number: " + s);
        }
    }

    private static double dbl(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            throw new ConsoleError("not a number: " + s);
        }
    }

    // ------------------------------------------------------------------ command line

    public static void main(String[] args) throws Exception {
        String jar = null;
        boolean vault = true;
        boolean papi = true;
        for (String arg : args) {
            switch (arg) {
                case "--no-vault" -> vault = false;
                case "--no-papi" -> papi = false;
                default -> jar = arg;
            }
        }
        if (jar == null) {
            System.err.println("usage: java dev.obmeren.standin.StandInServer plugin.jar [--no-vault] [--no-papi]");
            System.exit(2);
        }
        StandInServer server = new StandInServer(new File("").getAbsoluteFile(), System.out, vault, papi);
        server.loadPlugin(new File(jar));
        server.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (!server.isStopped() && (line = in.readLine()) != null) {
            server.execute(line);
        }
        if (!server.isStopped()) server.stop();
        System.exit(0);
    }
}
