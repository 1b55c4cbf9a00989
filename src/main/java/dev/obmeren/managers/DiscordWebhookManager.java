package dev.obmeren.managers;

import dev.obmeren.ObmeRen;
import dev.obmeren.storage.SpawnerData;
import dev.obmeren.utils.ItemUtil;

import com.google.gson.JsonObject;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

import org.bukkit.Bukkit;
import org.bukkit.Location;

/**
 * Posts spawner events to a Discord webhook as JSON messages.
 *
 * Off by default. Settings are read on every event, so a config reload takes effect at once.
 * Requests are sent asynchronously by the JDK's HttpClient, so the server thread never waits on
 * Discord; a failed post is only logged.
 */
public class DiscordWebhookManager {

    private final ObmeRen plugin;
    /**
     * Created on the first post, so a server with the webhook off never starts the client's
     * threads.
     */
    private HttpClient httpClient;

    public DiscordWebhookManager(ObmeRen plugin) {
        this.plugin = plugin;
    }

    public void onSpawnerPlaced(SpawnerData data) {
        post("spawner-placed", data, "Unknown",
                "**{owner}** placed a **{mobType}** spawner at {location} with {charges} charges.");
    }

    public void onSpawnerBroken(SpawnerData data, String breakerName) {
        post("spawner-broken", data, breakerName,
                "**{breaker}** broke **{owner}**'s **{mobType}** spawner at {location} ({charges} charges left).");
    }

    public void onSpawnerDepleted(SpawnerData data) {
        post("spawner-depleted", data, "Unknown",
                "**{owner}**'s **{mobType}** spawner at {location} has run out of charges.");
    }

    /**
     * The event key names both its switch (discord.events.KEY in config.yml) and its message
     * (discord.KEY in lang.yml).
     */
    private void post(String event, SpawnerData data, String breakerName, String defaultMessage) {
        if (!plugin.getConfigManager().getConfig().getBoolean("discord.enabled", false)) return;
        if (!plugin.getConfigManager().getConfig().getBoolean("discord.events." + event, true)) return;

        String url = plugin.getConfigManager().getConfig().getString("discord.webhook-url", "");
        if (url.isEmpty()) {
            plugin.getLogger().warning("[Discord] discord.enabled is true but discord.webhook-url is empty.");
            return;
        }

        try {
            String ownerName = Bukkit.getOfflinePlayer(data.getOwner()).getName();
            if (ownerName == null) ownerName = data.getOwner().toString().substring(0, 8) + "...";
            Location loc = data.getLocation();

            String content = plugin.getConfigManager().getLang().getString("discord." + event, defaultMessage)
                    .replace("{owner}", ownerName)
                    .replace("{breaker}", breakerName)
                    .replace("{mobType}", ItemUtil.formatMobName(data.getMobType().name()))
                    .replace("{charges}", String.valueOf(data.getCharges()))
                    .replace("{max}", String.valueOf(data.getMaxCharges()))
                    .replace("{location}", loc.getWorld().getName() + " "
                            + loc.getBlockX() + ", " + loc.getBlockY() + ", " + loc.getBlockZ());

            JsonObject body = new JsonObject();
            body.addProperty("content", content);

            HttpRequest request = HttpRequest.newBuilder(URI.create(url))
                    .timeout(Duration.ofSeconds(10))
                    .header("Content-Type", "application/json")
                    .POST(HttpRequest.BodyPublishers.ofString(body.toString()))
                    .build();

            if (httpClient == null) {
                httpClient = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();
            }

            // Completes on the client's own threads; the outcome is only logged there.
            httpClient.sendAsync(request, HttpResponse.BodyHandlers.discarding())
                    .whenComplete((response, error) -> {
                        if (error != null) {
                            plugin.getLogger().warning("[Discord] Webhook post failed: " + error.getMessage());
                        } else if (response.statusCode() >= 300) {
                            plugin.getLogger().warning("[Discord] Webhook answered HTTP " + response.statusCode());
                        }
                    });
        } catch (Exception e) {
            // A malformed URL is caught here, so the listener that triggered the post goes on.
            plugin.getLogger().warning("[Discord] Could not send webhook: " + e.getMessage());
        }
    }
}
