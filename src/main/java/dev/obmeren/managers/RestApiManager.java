package dev.obmeren.managers;

import dev.obmeren.ObmeRen;
import dev.obmeren.storage.PlayerStats;
import dev.obmeren.storage.SpawnerData;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

/**
 * Read-only JSON API over the JDK's HTTP server:
 *   GET /api/spawners  every cached spawner
 *   GET /api/stats     each player's lifetime stats
 *
 * Off by default, and bound to 127.0.0.1 unless configured otherwise, since it has no
 * authentication. Requests are answered on the server's own thread from the concurrent caches of
 * SpawnerManager and StatsManager, so the main thread is never involved.
 */
public class RestApiManager {

    private final ObmeRen plugin;
    private final Gson gson = new Gson();
    /**
     * Null when the API is off or could not bind its port.
     */
    private HttpServer server;

    public RestApiManager(ObmeRen plugin) {
        this.plugin = plugin;
        if (plugin.getConfigManager().getConfig().getBoolean("rest-api.enabled", false)) {
            start();
        }
    }

    private void start() {
        String host = plugin.getConfigManager().getConfig().getString("rest-api.host", "127.0.0.1");
        int port = plugin.getConfigManager().getConfig().getInt("rest-api.port", 8765);
        try {
            server = HttpServer.create(new InetSocketAddress(host, port), 0);
        } catch (IOException e) {
            // A taken port only costs the API; the plugin keeps running.
            plugin.getLogger().warning("[RestApi] Could not bind " + host + ":" + port + ": " + e.getMessage());
            return;
        }
        server.createContext("/api/spawners", exchange -> respond(exchange, "/api/spawners", this::spawnersJson));
        server.createContext("/api/stats", exchange -> respond(exchange, "/api/stats", this::statsJson));
        server.start();
        plugin.getLogger().info("[RestApi] Listening on http://" + host + ":" + port + "/api/");
    }

    /**
     * A context also matches longer paths ("/api/stats/x"), so anything but the exact path is 404.
     * Only GET is answered; other methods get 405.
     */
    private void respond(HttpExchange exchange, String path, Supplier<String> body) throws IOException {
        try (exchange) {
            int status;
            String json;
            if (!exchange.getRequestURI().getPath().equals(path)) {
                status = 404;
                json = "{\"error\":\"not found\"}";
            } else if (!"GET".equals(exchange.getRequestMethod())) {
                status = 405;
                json = "{\"error\":\"method not allowed\"}";
            } else {
                status = 200;
                json = body.get();
            }
            byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private String spawnersJson() {
        List<Map<String, Object>> spawners = new ArrayList<>();
        for (SpawnerData data : plugin.getSpawnerManager().getAllSpawnerData()) {
            Map<String, Object> s = new LinkedHashMap<>();
            s.put("world", data.getLocation().getWorld().getName());
            s.put("x", data.getLocation().getBlockX());
            s.put("y", data.getLocation().getBlockY());
            s.put("z", data.getLocation().getBlockZ());
            s.put("mob", data.getMobType().name());
            s.put("charges", data.getCharges());
            s.put("maxCharges", data.getMaxCharges());
            s.put("owner", data.getOwner().toString());
            s.put("active", data.isActive());
            s.put("tier", data.getTier());
            s.put("stackSize", data.getStackSize());
            spawners.add(s);
        }
        return gson.toJson(spawners);
    }

    private String statsJson() {
        List<Map<String, Object>> stats = new ArrayList<>();
        for (Map.Entry<UUID, PlayerStats> entry : plugin.getStatsManager().getAllStats()) {
            Map<String, Object> s = new LinkedHashMap<>();
            s.put("player", entry.getKey().toString());
            s.put("mobsSpawned", entry.getValue().getTotalMobsSpawned());
            s.put("chargesSpent", entry.getValue().getTotalChargesSpent());
            s.put("spawnersOwned", entry.getValue().getTotalSpawnersOwned());
            stats.add(s);
        }
        return gson.toJson(stats);
    }

    /**
     * Stops at once; a request still being answered is cut off.
     */
    public void shutdown() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }
}
