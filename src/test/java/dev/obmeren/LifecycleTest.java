package dev.obmeren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

class LifecycleTest extends PluginTest {

    @Test
    void startWritesResourcesAndStopWritesSessionLogShownOnlyToAlertsPermission() throws Exception {
        // With the refund on, breaking a spawner pays out money, which counts toward the session's
        // economy volume.
        start("charge-refund.enabled", true);
        for (String name : new String[] {"config.yml", "effects.yml", "lang.yml"}) {
            assertTrue(file(name).isFile(), name);
        }
        // A placement, a spawn, and a break whose refund is economy volume.
        run("join Steve op", "hand Steve SPAWNER", "place Steve 5 64 5", "spawn 5 64 5",
                "hand Steve DIAMOND_PICKAXE", "break Steve 5 64 5");
        // Stopping the server is what writes the session log.
        server.stop();

        File[] logs = file("logs").listFiles();
        assertEquals(1, logs.length);
        assertTrue(logs[0].getName().matches("session-\\d{4}-\\d{2}-\\d{2}\\.log"), logs[0].getName());
        String log = Files.readString(logs[0].toPath());
        for (String line : new String[] {"Mobs Spawned      : 1", "Spawners Placed   : 1", "Spawners Broken   : 1",
                "Economy Volume    : $" + String.format("%,.2f", 999 * 10.0 * 0.7)}) {
            assertTrue(log.contains(line), log);
        }

        // The summary goes out 40 ticks after the deferred start, to whoever is online by then.
        start();
        // Only Admin holds obmeren.admin.alerts, so Guest must see no chat. The 40 ticks reach the
        // point at which the summary goes out.
        String out = run("join Admin", "perm Admin obmeren.admin.alerts", "join Guest", "tick 40");
        assertTrue(out.contains("[Admin] chat: Previous Session Summary"), out);
        assertTrue(out.contains("[Admin] chat: Spawners Broken   : 1"), out);
        assertFalse(out.contains("[Guest] chat:"), out);
    }

    @Test
    void yamlKeepsSpawnersAcrossRestarts() {
        start();
        roundTrip("YAML");
    }

    @Test
    void mysqlSavesLoadsAndDeletesSpawners() throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/obmeren_test", "obmeren", "obmeren");
             Statement s = c.createStatement()) {
            // Dropping the table gives an empty start, so "Loaded 1" later counts only this test's
            // spawner.
            s.execute("DROP TABLE IF EXISTS frosty_spawners");
        }
        // The backend name is matched ignoring case.
        start("storage.backend", "mysql", "storage.mysql.host", "127.0.0.1", "storage.mysql.database", "obmeren_test",
                "storage.mysql.username", "obmeren", "storage.mysql.password", "obmeren");
        // startOutput holds what onEnable and the first ticks printed, including the storage
        // messages.
        assertTrue(startOutput.contains("INFO: MySQL storage initialized successfully!"), startOutput);
        roundTrip("MySQL");
    }

    @Test
    void unusableBackendsFallBackToYaml() {
        // SQLITE is not a known backend, so the plugin warns and stores in YAML.
        start("storage.backend", "SQLITE");
        assertTrue(startOutput.contains("WARNING: Invalid storage backend: SQLITE. Defaulting to YAML."), startOutput);
        run("join Steve op", "hand Steve SPAWNER", "place Steve 5 64 5");

        // MySQL that cannot connect keeps working on the YAML file.
        restart("storage.backend", "MYSQL", "storage.mysql.host", "127.0.0.1", "storage.mysql.port", 1,
                "storage.mysql.connection-timeout", 250);
        assertTrue(startOutput.contains("SEVERE: Falling back to YAML storage"), startOutput);
        assertTrue(startOutput.contains("Loaded 1 spawners from YAML"), startOutput);
        // The spawner placed under YAML still opens its menu after the fallback.
        assertTrue(run("join Steve op", "use Steve 5 64 5").contains("[Steve] open: Pig Spawner"));

        // So does MySQL whose user may not create the table.
        restart("storage.mysql.port", 3306, "storage.mysql.database", "obmeren_test",
                "storage.mysql.username", "obmeren_reader", "storage.mysql.password", "obmeren");
        // storage.backend is still MYSQL from the previous restart, because restart writes onto
        // the existing config.yml.
        assertTrue(startOutput.contains("SEVERE: Falling back to YAML storage"), startOutput);
        assertTrue(startOutput.contains("Loaded 1 spawners from YAML"), startOutput);
    }

    /**
     * A spawner with a tier, a stack, a spawn in its history, passive upgrades and switched off
     * shows the same menus after a restart; once broken it is gone after the next.
     */
    private void roundTrip(String backend) {
        // Steve gets a GOLD-tier pig spawner and spawns once. A second spawner placed beside it
        // shows up as Stack x2, and only 1 spawner is loaded later. Clicks 29, 19 and 23 switch
        // the spawner off and buy the Looting and Wisdom levels, with click 21 opening the
        // upgrades screen and the tick between. Steve quits so that menus starts from a fresh
        // join.
        run("join Steve op", "money Steve 100000", "console /frgive Steve PIG 500 GOLD", "place Steve 5 64 5",
                "spawn 5 64 5", "hand Steve SPAWNER", "place Steve 5 64 6",
                "use Steve 5 64 5", "click Steve 29", "click Steve 21", "tick 2", "click Steve 19", "click Steve 23",
                "quit Steve");
        String before = menus();
        for (String state : new String[] {"Charges: 1999/2000", "Status: Inactive", "Tier: GOLD", "Stack: x2",
                "Owner: Steve", "\"Looting\" lore=[\"\", \"Level: 1/3\"", "\"Wisdom\" lore=[\"\", \"Level: 1/3\"",
                "\"Spawn Event #1\""}) {
            assertTrue(before.contains(state), state + "\n" + before);
        }

        restart();
        // The load message names the backend, which confirms that the data really came from the
        // store under test.
        assertTrue(startOutput.contains("Loaded 1 spawners from " + backend), startOutput);
        // Equal text means every menu, upgrade and history slot came back unchanged.
        assertEquals(before, menus());

        run("join Steve op", "hand Steve DIAMOND_PICKAXE", "break Steve 5 64 5");
        // After the break, the restart loads nothing, so the break deleted the spawner from the
        // store too.
        restart();
        assertTrue(startOutput.contains("Loaded 0 spawners from " + backend), startOutput);
    }

    /** The spawner's menu, its passive upgrades and its history, as Steve sees them. */
    private String menus() {
        // The clicks open the upgrades, go back and open the history, printing each screen with
        // inv. The tick, join and balance lines are dropped so that only menu content is compared.
        return run("join Steve op", "money Steve 100000", "use Steve 5 64 5", "inv Steve", "click Steve 21", "tick 2", "inv Steve",
                "click Steve 40", "tick 2", "click Steve 23", "tick 2", "inv Steve", "quit Steve")
                .replaceAll("(?m)^(tick|\\[Steve\\] join|\\[Steve\\] balance): .*\n", "");
    }
}
