/*
 * Drives the plugin end to end through console lines and checks what comes back, covering five
 * features: the owner's action bar, PlaceholderAPI answers, auto-recharge paid from the economy,
 * Discord webhook posts and the REST API. Each test first calls start with config overrides as
 * path/value pairs. It then builds state with join, frgive and place lines, and moves time on with
 * "tick N" so repeating tasks run. Output is plain text searched with contains, so the expected
 * strings must match the plugin's messages exactly. The webhook and REST tests use real loopback
 * sockets: a JDK HttpServer receives the webhook posts and a java.net.http client calls the REST
 * API.
 */
package dev.obmeren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * Uses the start, run, restart and read helpers of PluginTest, which keeps one server per test in
 * a temporary folder and stops it after each test.
 */
class IntegrationTest extends PluginTest {

    /** Steve owns a pig spawner with that many charges at 1 64 1. */
    private String steveOwnsSpawner(int charges) {
        // Returns everything the three lines printed, so a caller can pick out the join line, as
        // the REST test does to learn Steve's UUID. frgive must come before place, because place
        // uses the spawner item that frgive gave.
        return run("join Steve", "console /frgive Steve PIG " + charges, "place Steve 1 64 1");
    }

    @Test
    void statusActionBarShowsTheOwnNearestSpawnerUntilSwitchedOff() {
        start();
        steveOwnsSpawner(4);
        run("join Alex");

        // Nothing has spawned yet, so the bar shows all 4 of 4 charges; Alex owns no spawner and
        // gets no bar.
        String bar = run("tick 20");
        assertTrue(bar.contains("[Steve] actionbar: ⚡ Pig | 4/4 | Active"), bar);
        // Only the owner's own spawners are shown.
        assertFalse(bar.contains("[Alex] actionbar"), bar);

        // Three spawns take the charges from 4 to 1, which reads Low; one more reaches 0 and reads
        // Depleted.
        run("spawn 1 64 1", "spawn 1 64 1", "spawn 1 64 1");
        assertTrue(run("tick 20").contains("[Steve] actionbar: ⚡ Pig | 1/4 | Low"));
        run("spawn 1 64 1");
        assertTrue(run("tick 20").contains("[Steve] actionbar: ⚡ Pig | 0/4 | Depleted"));
        // An inactive spawner reads Inactive, even when it is empty.
        run("power 1 64 1 off");
        assertTrue(run("tick 20").contains("[Steve] actionbar: ⚡ Pig | 0/4 | Inactive"));

        // At 40 64 40 Steve is out of range of his only spawner at 1 64 1, so no bar is sent. Back
        // at 0 64 0, the actionbar command turns his bar off, and 40 ticks show it stays off.
        run("tp Steve 40 64 40");
        assertFalse(run("tick 20").contains("[Steve] actionbar"), "out of range");
        run("tp Steve 0 64 0", "Steve /obmeren actionbar");
        assertFalse(run("tick 40").contains("[Steve] actionbar"), "switched off");
    }

    @Test
    void placeholdersAnswerTotalsOwnNearestStatsAndLeaderboardRanks() {
        start();
        steveOwnsSpawner(50);
        // Steve's single spawn leaves his pig spawner at 49 of 50, so total_charges is 49 plus
        // Alex's 20, which is 69.
        run("join Alex", "console /frgive Alex COW 20", "place Alex 10 64 10", "spawn 1 64 1");

        // The leaderboards are empty until their timer first rebuilds them.
        assertEquals("papi: -\n", run("papi Steve top_spawns_name_1"));
        run("tick 20");

        // Each row is "player placeholder" and then the expected answer. Alex's nearest answers
        // are Pig with 49 charges, which are Steve's spawner, so nearest is not limited to the
        // player's own spawners. "-" marks an empty rank; "null" is the answer for a rank out of
        // range or an unknown name.
        String[][] expected = {
            {"Steve total_spawners", "2"}, {"Steve total_charges", "69"}, {"Steve total_active", "2"},
            {"Steve player_spawners", "1"}, {"Steve player_total_charges", "49"},
            {"Alex player_active_spawners", "1"},
            {"Alex nearest_charges", "49"}, {"Alex nearest_mob", "Pig"}, {"Alex nearest_status", "Active"},
            {"Steve player_mobs_spawned", "1"}, {"Steve player_charges_spent", "1"},
            {"Steve player_spawners_owned", "1"}, {"Alex player_mobs_spawned", "0"},
            {"Steve top_spawns_name_1", "Steve"}, {"Steve top_spawns_1", "1"},
            {"Steve top_charges_name_1", "Steve"}, {"Steve top_charges_name_2", "Alex"},
            {"Steve top_charges_2", "20"}, {"Steve top_active_1", "1"},
            // Alex has spawned nothing, so the spawns board has no second entry.
            {"Steve top_spawns_name_2", "-"},
            // Ranks run from 1 to 10.
            {"Steve top_charges_11", "null"}, {"Steve unknown", "null"},
        };
        for (String[] e : expected) {
            // The placeholder name is passed as the message so a failure shows which row broke the
            // loop.
            assertEquals("papi: " + e[1] + "\n", run("papi " + e[0]), e[0]);
        }
        run("quit Alex");
        assertEquals("papi: null\n", run("papi Alex nearest_charges"), "offline players have no nearest");
    }

    @Test
    void autoRechargeRefillsOptedInOwnersWhoCanPay() throws Exception {
        // With threshold 999, a spawner below 999 charges qualifies; amount 500 is the most one
        // refill may add. With check-interval 1, each "tick 20" below is enough for a check to
        // run.
        start("auto-recharge.enabled", true, "auto-recharge.check-interval", 1,
                "auto-recharge.threshold", 999, "auto-recharge.amount", 500);
        steveOwnsSpawner(1000);
        // The one spawn leaves the spawner at 999 of 1000, which is below the threshold.
        run("money Steve 1000", "spawn 1 64 1");

        // No economy line means no withdraw was tried.
        assertFalse(run("tick 20").contains("economy:"), "not opted in");
        // The autorecharge command opts Steve in. A balance of 5 cannot pay, so the next check
        // again withdraws nothing.
        run("Steve /obmeren autorecharge", "money Steve 5");
        assertFalse(run("tick 20").contains("economy:"), "cannot pay");

        run("money Steve 1000");
        // The refill stops at the spawner's max charges: 1 charge, not 500.
        String out = run("tick 20");
        // 1000 minus the 10.00 cost leaves 990.00, which is the price of the one missing charge.
        assertTrue(out.contains("economy: Steve withdraw 10.00 -> 990.00"), out);
        assertTrue(out.contains("[Steve] chat: Auto-recharge added 1 charges to your Pig spawner for"), out);
        assertTrue(run("entities").contains("Charges: 1000/1000"));
        // Every refill is also logged with its type, player, charge count and cost.
        assertTrue(read("transactions.log").lines().anyMatch(
                l -> l.contains("AUTO_RECHARGE") && l.contains("Steve") && l.contains("+1 charges cost=10.00")),
                read("transactions.log"));
        // Now at 1000 of 1000, the spawner no longer qualifies, so nothing more is withdrawn.
        assertFalse(run("tick 20").contains("economy:"), "above the threshold");
    }

    @Test
    void discordWebhookPostsPlacingDepletingAndBreaking() throws Exception {
        // The handler runs on the HttpServer's own threads, so posts are handed over through a
        // blocking queue that the test polls with a timeout.
        BlockingQueue<String> posts = new LinkedBlockingQueue<>();
        // Port 0 lets the system choose a free port, which getAddress reads back to build the
        // webhook URL.
        HttpServer hook = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        hook.createContext("/hook", exchange -> {
            posts.add(exchange.getRequestMethod() + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // Status 204 with length -1 sends no body, and close ends the exchange so the plugin's
            // request can complete.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        hook.start();
        try {
            start("discord.enabled", true,
                    "discord.webhook-url", "http://127.0.0.1:" + hook.getAddress().getPort() + "/hook");
            steveOwnsSpawner(1);
            String placed = content(posts.poll(10, TimeUnit.SECONDS));
            assertEquals("**Steve** placed a **Pig** spawner at world 1, 64, 1 with 1 charges.", placed);

            // With its single charge spent, the spawner is empty, which triggers the run-out post.
            run("spawn 1 64 1");
            assertEquals("**Steve**'s **Pig** spawner at world 1, 64, 1 has run out of charges.",
                    content(posts.poll(10, TimeUnit.SECONDS)));

            run("break Steve 1 64 1");
            assertEquals("**Steve** broke **Steve**'s **Pig** spawner at world 1, 64, 1 (0 charges left).",
                    content(posts.poll(10, TimeUnit.SECONDS)));
        } finally {
            // Stopping the hook in finally frees the port even when an assertion above fails.
            hook.stop(0);
        }
        // A bad webhook URL is only logged; the placing goes on.
        restart("discord.webhook-url", "not a url");
        // restart writes onto the config.yml already in the folder, so discord.enabled stays true
        // and only the URL changes.
        String out = run("join Steve", "console /frgive Steve PIG 5", "place Steve 1 64 1");
        assertTrue(out.contains("[ObmeRen] WARNING: [Discord]"), out);
        assertTrue(out.contains("[Steve] place: SPAWNER at world 1 64 1"), out);
    }

    /**
     * Each recorded post is the method, a space and then the body. The five characters of "POST "
     * are cut off before the JSON body is parsed for its content field. A poll that timed out
     * gives null, which fails here with a clear message.
     */
    private static String content(String post) {
        assertNotNull(post, "no webhook post within 10 s");
        assertTrue(post.startsWith("POST "), post);
        return JsonParser.parseString(post.substring(5)).getAsJsonObject().get("content").getAsString();
    }

    @Test
    void restApiAnswersSpawnersAndStatsAsJson() throws Exception {
        int port;
        // A socket bound to port 0 finds a free loopback port. The socket closes before the plugin
        // is started, so the plugin can bind that port.
        try (ServerSocket free = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
            port = free.getLocalPort();
        }
        start("rest-api.enabled", true, "rest-api.port", port);
        // The join line prints the player's UUID, which the JSON owner and player fields must
        // match.
        String uuid = steveOwnsSpawner(50).lines().filter(l -> l.startsWith("[Steve] join: "))
                .findFirst().orElseThrow().substring("[Steve] join: ".length());
        // One spawn gives the 49 of 50 charges and the single spawned mob and spent charge
        // asserted below.
        run("spawn 1 64 1");

        HttpClient http = HttpClient.newHttpClient();
        String base = "http://127.0.0.1:" + port;
        HttpResponse<String> spawners = get(http, base + "/api/spawners");
        assertEquals(200, spawners.statusCode());
        assertTrue(spawners.headers().firstValue("Content-Type").orElse("").startsWith("application/json"));
        JsonArray list = JsonParser.parseString(spawners.body()).getAsJsonArray();
        assertEquals(1, list.size(), spawners.body());
        JsonObject s = list.get(0).getAsJsonObject();
        assertEquals("world", s.get("world").getAsString());
        assertEquals(1, s.get("x").getAsInt());
        assertEquals(64, s.get("y").getAsInt());
        assertEquals("PIG", s.get("mob").getAsString());
        assertEquals(49, s.get("charges").getAsInt());
        assertEquals(50, s.get("maxCharges").getAsInt());
        assertEquals(uuid, s.get("owner").getAsString());
        assertTrue(s.get("active").getAsBoolean());
        assertEquals(1, s.get("stackSize").getAsInt());

        // /api/stats answers a JSON array; Steve is the only player who joined, so entry 0 is his.
        JsonObject stats = JsonParser.parseString(get(http, base + "/api/stats").body())
                .getAsJsonArray().get(0).getAsJsonObject();
        assertEquals(uuid, stats.get("player").getAsString());
        assertEquals(1, stats.get("mobsSpawned").getAsLong());
        assertEquals(1, stats.get("chargesSpent").getAsLong());
        assertEquals(1, stats.get("spawnersOwned").getAsLong());

        // Only the exact paths, and only GET, are answered.
        assertEquals(404, get(http, base + "/api/stats/x").statusCode());
        // A POST to a known path is refused with 405, not answered.
        assertEquals(405, http.send(HttpRequest.newBuilder(URI.create(base + "/api/spawners"))
                .POST(HttpRequest.BodyPublishers.noBody()).build(), HttpResponse.BodyHandlers.ofString()).statusCode());
    }

    /**
     * Sends a plain GET and reads the body as a string whatever the status code.
     */
    private static HttpResponse<String> get(HttpClient http, String url) throws Exception {
        return http.send(HttpRequest.newBuilder(URI.create(url)).build(), HttpResponse.BodyHandlers.ofString());
    }
}
