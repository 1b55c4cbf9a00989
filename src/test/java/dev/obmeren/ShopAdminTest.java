/*
 * Checks the shop and the admin tools, run as "/frshop" and "/fradmin" lines from players and the
 * console. The shop tests check prices, sales and the need for an economy. The admin panel tests
 * list spawners and use the editor to change charges, switch mobs, teleport and delete. Further
 * tests cover sale start and end, top-ups, and JSON export and import. Menu clicks are checked as
 * in MenuTest, with slot reading one printed slot. The export test writes spawners.yml by hand
 * while the server is stopped. After an import into empty storage, it compares every stored value
 * with what was written.
 */
package dev.obmeren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

/** /frshop and /fradmin: the shop, the admin panel and its spawner editor, sales, top-ups, export and import. */
class ShopAdminTest extends PluginTest {

    /** The line of one slot in what "inv NAME" printed. */
    static String slot(String inv, int slot) {
        // Reads the "  N: " line of one slot. An empty result means nothing was printed for that
        // slot.
        for (String line : inv.split("\n")) if (line.startsWith("  " + slot + ": ")) return line;
        return "";
    }

    @Test
    void shopSellsSpawnersAtSalePricesAndNeedsAnEconomy() {
        start();
        // The shop needs money only for the purchases below; Cow is the first offer, in slot 10.
        String out = run("join Steve", "money Steve 10000", "Steve /frshop", "inv Steve");
        assertTrue(out.contains("[Steve] open: Spawner Shop — 1/1 (54 slots)"), out);
        assertTrue(slot(out, 10).contains("\"Cow Spawner\""), out);

        // Base price 100 plus 100 charges at 10 each; five of them cost 5 × 1100.
        out = run("click Steve 10", "inv Steve");
        assertTrue(out.contains("[Steve] open: Buy Cow Spawner — Charges (45 slots)"), out);
        assertTrue(slot(out, 19).contains("Price each: $1,100.00"), out);
        // Choosing 100 charges leads to the amount screen, where slot 12 buys five. 10000 minus
        // 5500 leaves 4500. The items listing shows the stack carrying the charge count and mob
        // type.
        out = run("click Steve 19", "click Steve 12", "items Steve");
        assertTrue(out.contains("[Steve] open: Buy Cow Spawner — How many? (45 slots)"), out);
        assertTrue(out.contains("economy: Steve withdraw 5500.00 -> 4500.00"), out);
        // Searching only after the items header keeps inv lines with the same slot number from
        // matching.
        String item = slot(out.substring(out.indexOf("[Steve] items:")), 0);
        assertTrue(item.contains("SPAWNER x5") && item.contains("obmeren:charges=100")
                && item.contains("obmeren:mob_type=COW"), out);
        // Slot 14 asks for 10 at 1100 each, which is 11000; Steve's 4500 cannot pay, so nothing is
        // withdrawn.
        out = run("click Steve 14");
        assertTrue(out.contains("[Steve] chat: Not enough money! You need: $11,000.00"), out);
        assertFalse(out.contains("withdraw"), out);

        // A running sale keeps half of every price.
        run("console /fradmin sale 0.5 1h");
        // Slot 40 goes back to the charge choice. At 0.5, the 1100 price becomes 550, and 4500
        // minus 550 leaves 3950.
        out = run("click Steve 40", "inv Steve");
        assertTrue(slot(out, 19).contains("Price each: $550.00") && slot(out, 19).contains("Sale: 50% off"), out);
        out = run("click Steve 19", "click Steve 10");
        assertTrue(out.contains("economy: Steve withdraw 550.00 -> 3950.00"), out);

        server.stop();
        // With Vault off, the server has no economy, so /frshop refuses and opens nothing.
        startServer(false, true);
        out = run("join Steve", "Steve /frshop");
        assertTrue(out.contains("[Steve] chat: Economy is not available! Please install Vault and an economy plugin."), out);
        assertFalse(out.contains("[Steve] open:"), out);
    }

    @Test
    void adminPanelListsSpawnersAndTheEditorChangesMovesAndDeletesThem() {
        start();
        run("join Steve", "join Admin op", "console /frgive Steve COW 200", "place Steve 5 64 5",
                "console /frgive Steve COW 300", "place Steve 9 64 9");
        // Steve is not an op, so /fradmin is refused.
        String out = run("Steve /fradmin");
        assertTrue(out.contains("[Steve] chat: You don't have permission to do that."), out);
        assertFalse(out.contains("open:"), out);

        // The panel lists every player's spawners, one per slot, and shows the total in slot 49.
        out = run("Admin /fradmin", "inv Admin");
        assertTrue(out.contains("[Admin] open: Admin Panel — 1/1 (54 slots)"), out);
        assertTrue(slot(out, 0).contains("Owner: Steve") && slot(out, 0).contains("Charges: 200/200")
                && slot(out, 0).contains("Location: world 5,64,5"), out);
        assertTrue(slot(out, 1).contains("Location: world 9,64,9"), out);
        assertTrue(slot(out, 49).contains("All Spawners — 2 total"), out);

        // Slot 0 opens the editor for the spawner at 5 64 5. The clicks raise the charges to 1200
        // and then lower them, and the last lowering click stops at 0.
        out = run("click Admin 0", "click Admin 16", "click Admin 11", "click Admin 10", "click Admin 10");
        assertTrue(out.contains("[Admin] open: Edit: Cow Spawner (45 slots)"), out);
        assertTrue(out.contains("[Admin] chat: Charges set to 1200/1200."), out);
        assertTrue(out.contains("[Admin] chat: Charges set to 1100/1200."), out);
        // Charges never go below 0.
        assertTrue(out.contains("[Admin] chat: Charges set to 0/1200."), out);
        // These clicks set the charges to 10000 of 10000 and then 100.
        out = run("click Admin 25", "click Admin 19");
        assertTrue(out.contains("[Admin] chat: Charges set to 10000/10000."), out);
        assertTrue(out.contains("[Admin] chat: Charges set to 100/10000."), out);

        // The next allowed mob is set on the block too, so the spawner spawns it.
        out = run("click Admin 30", "spawn 5 64 5", "entities");
        assertTrue(out.contains("[Admin] chat: Spawner mob type set to Pig."), out);
        assertTrue(out.contains("spawn: #") && out.contains(" PIG at world 6 64 5"), out);
        assertTrue(out.contains("Pig Spawner | Charges: 99/10000"), out);

        out = run("click Admin 32");
        // The teleport lands at the block's center, one block above: 5.5 65 5.5.
        assertTrue(out.contains("[Admin] teleport: world 5.5 65 5.5"), out);
        assertTrue(out.contains("[Admin] chat: Teleported to the spawner at world 5,64,5."), out);

        // A plain click on delete only warns, and the block is still a spawner.
        out = run("Admin /fradmin", "click Admin 0", "click Admin 34", "look Admin 5 64 5");
        assertTrue(out.contains("[Admin] chat: Shift+Click to delete!"), out);
        assertTrue(out.contains("[Admin] look: SPAWNER at world 5 64 5"), out);
        // The shift-click deletes the block and the record without dropping an item. The panel
        // then counts 1 spawner, and Steve's stats show 1 owned.
        out = run("click Admin 34 shift", "inv Admin", "look Admin 5 64 5", "Admin /frstats Steve");
        assertTrue(out.contains("[Admin] chat: Deleted the Pig spawner at world 5,64,5."), out);
        assertTrue(out.contains("removed: #"), out);
        assertTrue(slot(out, 49).contains("All Spawners — 1 total"), out);
        assertTrue(out.contains("[Admin] look: AIR at world 5 64 5"), out);
        assertTrue(out.contains("Spawners owned: 1"), out);
        assertFalse(out.contains("drop:"), out);

        // An editor left open on a spawner broken since writes nothing and returns to the panel.
        out = run("click Admin 0", "break Steve 9 64 9", "click Admin 15");
        assertTrue(out.contains("[Admin] chat: That spawner no longer exists."), out);
        assertTrue(out.contains("[Admin] open: Admin Panel — 1/1"), out);
        assertFalse(out.contains("Charges set to"), out);
    }

    @Test
    void salesEndByCommandOrByThemselvesAndTopupAddsToEachSpawner() {
        start();
        run("join Steve", "join Alex", "console /frgive Steve COW 200", "place Steve 5 64 5");
        // 1.5 lies above the 0.01 to 1.0 range, and "5x" is not a valid duration. Neither starts a
        // sale, so nothing is broadcast.
        String out = run("console /fradmin sale 1.5 1h", "console /fradmin sale 0.5 5x");
        assertTrue(out.contains("[console] chat: Multiplier must be a number between 0.01 and 1.0"), out);
        assertTrue(out.contains("[console] chat: Invalid duration."), out);
        assertFalse(out.contains("broadcast:"), out);

        // A multiplier of 0.75 shows as 25% off. The second endsale finds no sale to end.
        out = run("console /fradmin sale 0.75 1h", "console /fradmin endsale", "console /fradmin endsale");
        assertTrue(out.contains("broadcast: SALE! All spawners in the shop are 25% off for 1h!"), out);
        assertTrue(out.contains("[console] chat: Started 25% off sale for 1h."), out);
        assertTrue(out.contains("broadcast: The spawner sale has ended."), out);
        assertTrue(out.contains("[console] chat: Sale ended."), out);
        assertTrue(out.contains("[console] chat: No active sale to end."), out);

        // One second is 20 ticks; after 19 ticks the sale is still running.
        out = run("console /fradmin sale 0.5 1s", "tick 19");
        assertFalse(out.contains("has ended"), out);
        // The twentieth tick ends the sale on its own, so endsale then finds none.
        out = run("tick 1", "console /fradmin endsale");
        assertTrue(out.contains("broadcast: The spawner sale has ended."), out);
        assertTrue(out.contains("[console] chat: No active sale to end."), out);

        // A top-up refills, never past the spawner's max charges; without an amount it is
        // admin.topup.default-amount (1000).
        run("spawn 5 64 5", "spawn 5 64 5", "spawn 5 64 5");
        out = run("console /fradmin topup Steve 2", "entities");
        assertTrue(out.contains("[console] chat: Added 2 charges to each of Steve's 1 spawners."), out);
        assertTrue(out.contains("Charges: 199/200"), out);
        // The default of 1000 is cut off at the max, so the result is 200.
        out = run("console /fradmin topup Steve", "entities");
        assertTrue(out.contains("[console] chat: Added 1000 charges to each of Steve's 1 spawners."), out);
        assertTrue(out.contains("Charges: 200/200"), out);
        // Zero is not a positive amount, Nobody is unknown, and Alex owns no spawner; each case
        // gets its own message.
        out = run("console /fradmin topup Steve 0", "console /fradmin topup Nobody", "console /fradmin topup Alex");
        assertTrue(out.contains("[console] chat: Charges must be a positive integer."), out);
        assertTrue(out.contains("[console] chat: No player named Nobody was found."), out);
        assertTrue(out.contains("[console] chat: Alex has no spawners to top up."), out);
    }

    @Test
    void exportThenImportIntoClearedStorageRoundTripsEveryField() throws Exception {
        start();
        server.stop();
        // Every field away from its default.
        String saved = String.join("\n",
                "world_5_64_5:",
                "  world: world", "  x: 5", "  y: 64", "  z: 5",
                "  mob-type: SHEEP", "  charges: 321", "  max-charges: 4000",
                "  owner: 5627dd98-e6be-3c21-b8a8-e92344183641",
                "  created-at: 1700000000000", "  last-spawn: 1700000500000", "  active: false",
                "  tier: GOLD", "  stack-size: 3", "  rent-price: 150.0", "  rent-expiry: 4102444800000",
                "  renter-id: 36532b5e-c442-3dbb-a24c-c7e55d0f979a",
                "  upgrades: {looting: 1, wisdom: 2, amount: 3, efficiency: 1}",
                "  history: {timestamps: [1700000100000, 1700000200000], mob-counts: [2, 4]}", "");
        // Written while the server is stopped, so the next start loads this file.
        Files.writeString(file("spawners.yml").toPath(), saved);
        start();
        String out = run("console /fradmin export rt");
        assertTrue(out.contains("[console] chat: Exported 1 spawners to rt.json."), out);
        // The JSON export names fields in snake_case, as renter_id shows.
        assertTrue(read("exports/rt.json").contains("\"renter_id\": \"36532b5e-c442-3dbb-a24c-c7e55d0f979a\""));

        server.stop();
        // Deleting the file makes the import write into empty storage.
        Files.delete(file("spawners.yml").toPath());
        start();
        // The empty storage has nothing to export. An unknown name gets a not-found message, and
        // then the real import restores one spawner.
        out = run("console /fradmin export empty", "console /fradmin import missing", "console /fradmin import rt");
        assertTrue(out.contains("[console] chat: There are no spawners to export."), out);
        assertTrue(out.contains("[console] chat: No export named missing.json was found in the exports folder."), out);
        assertTrue(out.contains("[console] chat: Imported 1 spawners from rt.json."), out);
        // Stopping the server writes the imported spawner to spawners.yml for comparison.
        server.stop();
        assertEquals(leaves(YamlConfiguration.loadConfiguration(new java.io.StringReader(saved))),
                leaves(YamlConfiguration.loadConfiguration(file("spawners.yml"))));
    }

    /**
     * getKeys(true) also returns section paths, and those are skipped, so only leaf values are
     * compared. The TreeMap sorts the keys, so key order in either file does not matter.
     */
    private static Map<String, Object> leaves(YamlConfiguration yaml) {
        Map<String, Object> values = new TreeMap<>();
        for (String key : yaml.getKeys(true)) if (!yaml.isConfigurationSection(key)) values.put(key, yaml.get(key));
        return values;
    }
}
