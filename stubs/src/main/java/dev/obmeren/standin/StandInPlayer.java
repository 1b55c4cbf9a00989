/*
 * Permissions, op state, the open inventory and the looked-at block are plain fields that console
 * lines set.
 */
package dev.obmeren.standin;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

/** Stand-in for the Paper API's Player, written for ObmeRen's stand-in server. Everything sent to it is printed as "[NAME] kind: text". */
final class StandInPlayer extends StandInEntity implements Player {

    private final Host host;
    private final String name;
    private final StandInPlayerInventory inventory;
    private final StandInInventory crafting;
    final Set<String> permissions = new HashSet<>();
    boolean op;
    boolean online;
    /** The inventory opened on top, or null. */
    private StandInInventory open;
    /** Set by the "look" console line. */
    Block target;

    StandInPlayer(StandInWorld world, int id, String name, Location location) {
        super(world, id, EntityType.PLAYER, location, offlineUuid(name));
        this.host = world.host();
        this.name = name;
        this.inventory = new StandInPlayerInventory(this);
        this.crafting = new StandInInventory(this, 5, Component.text("Crafting"));
    }

    /** The id an offline-mode server gives that name. */
    static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    private void say(String kind, String text) { host.print("[" + name + "] " + kind + ": " + text); }

    // ------------------------------------------------------------------ identity

    @Override
    public String getName() { return name; }

    @Override
    public boolean hasPlayedBefore() { return true; }

    @Override
    public boolean isOnline() { return online; }

    @Override
    public Player getPlayer() { return online ? this : null; }

    @Override
    public boolean isValid() { return online; }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("A player cannot be removed");
    }

    @Override
    String describe() { return " " + name; }

    // ------------------------------------------------------------------ permissions

    @Override
    public boolean isOp() { return op; }

    /** Ops have every permission; others those given with "perm" and those plugin.yml gives by default. */
    @Override
    public boolean hasPermission(String permission) {
        if (op || permissions.contains(permission)) return true;
        String def = host.permissionDefault(permission);
        if (def == null) return false;
        return switch (def.toLowerCase()) {
            case "true" -> true;
            case "op" -> op;
            case "not op", "notop", "!op" -> !op;
            default -> false;
        };
    }

    // ------------------------------------------------------------------ what reaches the player

    @Override
    public void sendMessage(String message) { say("chat", Text.plainLegacy(message)); }

    @Override
    public void sendMessage(Component message) { say("chat", Text.plain(message)); }

    @Override
    public void sendActionBar(Component message) { say("actionbar", Text.plain(message)); }

    @Override
    public void showTitle(Title title) {
        String sub = Text.plain(title.subtitle());
        say("title", Text.plain(title.title()) + (sub.isEmpty() ? "" : " / " + sub));
    }

    /**
     * Location, volume and pitch are ignored here; only the sound key is printed.
     */
    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        say("sound", sound.getKey().toString());
    }

    /**
     * Always returns true, while Paper returns false when a plugin cancels the teleport event.
     */
    @Override
    public boolean teleport(Location to) {
        super.teleport(to);
        say("teleport", Text.exact(to));
        return true;
    }

    /**
     * Returns the block set by look if its centre is within maxDistance of the player's feet, with
     * no ray trace along the line of sight as Paper does.
     */
    @Override
    public Block getTargetBlockExact(int maxDistance) {
        if (target == null || target.getWorld() != getWorld()) return null;
        Location centre = target.getLocation().add(0.5, 0.5, 0.5);
        return centre.distance(getLocation()) <= maxDistance ? target : null;
    }

    // ------------------------------------------------------------------ inventories

    @Override
    public PlayerInventory getInventory() { return inventory; }

    /**
     * Fires no InventoryOpenEvent, unlike Paper, so an open cannot be cancelled.
     */
    @Override
    public InventoryView openInventory(Inventory inv) {
        closeInventory();
        open = (StandInInventory) inv;
        say("open", open.describe());
        return view();
    }

    /** Prints the close line, then fires InventoryCloseEvent; nothing happens when nothing is open. */
    @Override
    public void closeInventory() {
        if (open == null) return;
        InventoryView closing = view();
        StandInInventory was = open;
        open = null;
        say("close", Text.plain(was.title()));
        host.callEvent(new InventoryCloseEvent(closing));
    }

    @Override
    public InventoryView getOpenInventory() { return view(); }

    StandInInventory openTop() { return open; }

    private InventoryView view() {
        return new StandInView(this, open != null ? open : crafting, inventory);
    }
}
