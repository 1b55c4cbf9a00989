/*
 * Keeps pending spawner ownership handoffs between players and carries them out when the target
 * accepts. initiateTransfer validates a request, stores it keyed by the target's UUID and sends
 * the target a message with clickable parts that run /frtransfer accept or deny. acceptTransfer
 * and denyTransfer take the request out of the map, so each request is answered at most once. Each
 * public method first drops requests past their sixty-second deadline.
 */
package dev.obmeren.managers;

import dev.obmeren.ObmeRen;
import dev.obmeren.storage.SpawnerData;
import dev.obmeren.utils.ItemUtil;
import dev.obmeren.utils.MessageUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class TransferManager {

    /**
     * Request lifetime in milliseconds: a request made at time t can be answered until t + 60000.
     */
    private static final long EXPIRE_MS = 60_000L;

    /**
     * Keyed by the target rather than the requester, so a target holds at most one request at a
     * time; the requester is kept inside the value.
     */
    private final Map<UUID, TransferRequest> pending = new HashMap<>();
    private final ObmeRen plugin;
    private final SpawnerManager spawnerManager;
    private final MessageUtil messageUtil;

    public TransferManager(ObmeRen plugin) {
        this.plugin = plugin;
        this.spawnerManager = plugin.getSpawnerManager();
        this.messageUtil = plugin.getMessageUtil();
    }

    public void initiateTransfer(Player requester, Location location, Player target) {
        // Runs first so an expired request from another player no longer blocks a new one.
        expireStale();

        UUID targetId = target.getUniqueId();

        // Only a request from a different requester blocks this one; a repeat from the same
        // requester falls through, and the put below replaces it and restarts its sixty seconds.
        if (pending.containsKey(targetId)) {
            TransferRequest existing = pending.get(targetId);
            if (!existing.requesterUUID().equals(requester.getUniqueId())) {
                messageUtil.send(requester, "transfer.already-pending");
                return;
            }
        }

        if (requester.getUniqueId().equals(targetId)) {
            messageUtil.send(requester, "transfer.self-transfer");
            return;
        }

        SpawnerData data = spawnerManager.getSpawnerData(location.getBlock());
        if (data == null) {
            messageUtil.send(requester, "transfer.not-a-spawner");
            return;
        }

        // The owner at request time is captured so acceptTransfer can refuse if ownership changes
        // before the target answers.
        pending.put(targetId, new TransferRequest(location, requester.getUniqueId(), data.getOwner(), System.currentTimeMillis() + EXPIRE_MS));

        messageUtil.send(requester, "transfer.initiated", MessageUtil.placeholders("target", target.getName()));

        // Send interactive clickable message to target
        String rawReceived = messageUtil.getMessage("transfer.received")
                .replace("{sender}", requester.getName())
                .replace("{mobType}", ItemUtil.formatMobName(data.getMobType().name()));

        String rawAccept = messageUtil.getMessage("transfer.click-to-accept");
        String rawDeny = messageUtil.getMessage("transfer.click-to-deny");

        Component receivedMsg = messageUtil.toComponent(rawReceived);
        Component acceptBtn = messageUtil.toComponent(rawAccept)
                .decoration(TextDecoration.ITALIC, false)
                .decoration(TextDecoration.BOLD, true)
                .clickEvent(ClickEvent.runCommand("/frtransfer accept"))
                .hoverEvent(HoverEvent.showText(Component.text("Click to accept the transfer", NamedTextColor.GREEN)));

        Component denyBtn = messageUtil.toComponent(rawDeny)
                .decoration(TextDecoration.ITALIC, false)
                .decoration(TextDecoration.BOLD, true)
                .clickEvent(ClickEvent.runCommand("/frtransfer deny"))
                .hoverEvent(HoverEvent.showText(Component.text("Click to deny the transfer", NamedTextColor.RED)));

        // The three parts are joined with no separator, so any spacing must come from the language
        // strings.
        target.sendMessage(receivedMsg.append(acceptBtn).append(denyBtn));
    }

    public void acceptTransfer(Player target) {
        expireStale();

        // Removing before the checks means the request is used up even when it then turns out
        // expired or stale.
        TransferRequest req = pending.remove(target.getUniqueId());
        if (req == null) {
            messageUtil.send(target, "transfer.not-found");
            return;
        }

        // Rechecks the deadline with a fresh clock reading, after the one taken in expireStale.
        if (System.currentTimeMillis() > req.expiresAt()) {
            messageUtil.send(target, "transfer.expired");
            return;
        }

        // Looks the spawner up again by its saved location, since the block may no longer hold a
        // spawner.
        SpawnerData data = spawnerManager.getSpawnerData(req.spawnerLocation().getBlock());
        if (data == null) {
            target.sendMessage(messageUtil.colorize("&cThe spawner no longer exists!"));
            return;
        }
        // A spawner that changed hands since the request was made is not handed on.
        if (!data.getOwner().equals(req.ownerUUID())) {
            target.sendMessage(messageUtil.colorize(plugin.getConfigManager().getLang().getString(
                    "transfer.owner-changed", "&cThat spawner has changed owner since the request was sent.")));
            return;
        }

        // Only the owner changes. Charges, tier, rent and upgrades stay as they were; the owned
        // count moves with the spawner.
        StatsManager stats = plugin.getStatsManager();
        // Stats are optional; when present, the count moves from the old owner to the target
        // before setOwner runs, so data.getOwner() still names the old owner here.
        if (stats != null) {
            stats.decrementOwned(data.getOwner());
            stats.incrementOwned(target.getUniqueId());
        }
        data.setOwner(target.getUniqueId());
        spawnerManager.saveSpawnerData(req.spawnerLocation().getBlock(), data);

        messageUtil.send(target, "transfer.accepted");

        // getPlayer returns null for an offline requester, who then gets no notice.
        Player requester = plugin.getServer().getPlayer(req.requesterUUID());
        if (requester != null) {
            requester.sendMessage(messageUtil.colorize(plugin.getConfigManager().getLang().getString(
                    "transfer.requester-accepted", "&e{target} &aaccepted your transfer request.")
                    .replace("{target}", target.getName())));
        }
    }

    public void denyTransfer(Player target) {
        expireStale();

        // Denying needs no expiry or spawner checks; the request is just removed and both players
        // told.
        TransferRequest req = pending.remove(target.getUniqueId());
        if (req == null) {
            messageUtil.send(target, "transfer.not-found");
            return;
        }

        messageUtil.send(target, "transfer.denied");

        Player requester = plugin.getServer().getPlayer(req.requesterUUID());
        if (requester != null) {
            messageUtil.send(requester, "transfer.requester-denied", MessageUtil.placeholders("target", target.getName()));
        }
    }

    /**
     * Drops every request whose deadline is strictly before now, removing through the iterator so
     * the HashMap can be changed while iterating.
     */
    private void expireStale() {
        long now = System.currentTimeMillis();
        Iterator<Map.Entry<UUID, TransferRequest>> it = pending.entrySet().iterator();
        while (it.hasNext()) {
            if (now > it.next().getValue().expiresAt()) {
                it.remove();
            }
        }
    }

    /**
     * expiresAt is an absolute time in epoch milliseconds, set when the request is created.
     */
    private record TransferRequest(Location spawnerLocation, UUID requesterUUID, UUID ownerUUID, long expiresAt) {}
}
