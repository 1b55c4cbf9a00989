/*
 * Checks the spawner menu and the screens reached from it. These cover switching on and off,
 * buying charges, passive upgrades and downgrades, spawn history, renting and fusion. Tests open a
 * menu with "use", press slots with "click NAME SLOT" (adding "shift" for a shift-click), and
 * print the open screen with "inv". slot then pulls one slot's line from that text. Clicks that
 * open another screen are followed by "tick 2", because the next screen opens a tick later. Prices
 * and balances are checked through the economy lines that each withdraw and deposit prints.
 */
package dev.obmeren;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

/** The spawner's own menu and the screens reached from it: upgrades, history, renting and fusion. */
class MenuTest extends PluginTest {

    /** The line of one slot in what "inv NAME" printed. */
    static String slot(String inv, int slot) {
        // inv prints each slot as two spaces, the slot number, a colon and a space. An empty
        // result means the slot was not printed, which the tests take to mean the slot is empty.
        for (String line : inv.split("\n")) if (line.startsWith("  " + slot + ": ")) return line;
        return "";
    }

    /** Starts with Steve and Alex online and a COW spawner of Steve's with 200 charges at 5 64 5. */
    private void startWithSpawner() {
        start();
        // The spawner starts full at 200 of 200.
        run("join Steve", "join Alex", "console /frgive Steve COW 200", "place Steve 5 64 5");
    }

    @Test
    void menuSwitchesBuysChargesAndUpgradesShowsHistoryAndRefusesOthers() {
        startWithSpawner();
        // Alex neither owns nor rents the spawner, so no menu opens.
        String out = run("use Alex 5 64 5");
        assertTrue(out.contains("[Alex] chat: This spawner does not belong to you!"), out);
        assertFalse(out.contains("[Alex] open:"), out);

        // Slot 29 toggles the spawner. While it is off, a spawn attempt is cancelled, and slots 29
        // and 13 show the off state.
        out = run("use Steve 5 64 5", "click Steve 29", "inv Steve", "spawn 5 64 5");
        assertTrue(out.contains("[Steve] open: Cow Spawner (45 slots)"), out);
        assertTrue(out.contains("[Steve] chat: Spawner switched off."), out);
        assertTrue(slot(out, 29).contains("\"Spawner: OFF\""), out);
        assertTrue(slot(out, 13).contains("Status: Inactive"), out);
        assertTrue(out.contains("spawn cancelled: COW"), out);
        out = run("click Steve 29", "spawn 5 64 5");
        assertTrue(out.contains("[Steve] chat: Spawner switched on."), out);
        assertTrue(out.contains("spawn: #"), out);

        // +1000 charges cost 1000 × shop.price-per-charge; current and max both grow.
        run("money Steve 20000", "click Steve 19", "tick 2");
        out = run("click Steve 21", "inv Steve");
        assertTrue(out.contains("economy: Steve withdraw 10000.00 -> 10000.00"), out);
        assertTrue(out.contains("[Steve] chat: Added 1000 charges for $10,000.00!"), out);
        assertTrue(slot(out, 4).contains("Charges: 1199/1200"), out);

        // Slot 40 goes back and 21 opens the upgrades. Slot 19 buys Looting level 1 for 5000,
        // which leaves 5000.
        run("click Steve 40", "tick 2", "click Steve 21", "tick 2");
        out = run("click Steve 19", "inv Steve");
        assertTrue(out.contains("economy: Steve withdraw 5000.00 -> 5000.00"), out);
        assertTrue(slot(out, 10).contains("Level: 1/3"), out);
        assertTrue(slot(out, 28).contains("\"Downgrade to Level 0\""), out);
        // A plain click on a downgrade only hints; the shift-click downgrades and refunds half.
        out = run("click Steve 28", "inv Steve");
        assertTrue(out.contains("[Steve] chat: Shift-click to confirm the downgrade."), out);
        assertTrue(slot(out, 10).contains("Level: 1/3"), out);
        // Half of the 5000 paid comes back: 5000 plus 2500 makes 7500. At level 0 there is nothing
        // left to downgrade, so slot 28 is empty.
        out = run("click Steve 28 shift", "inv Steve");
        assertTrue(out.contains("economy: Steve deposit 2500.00 -> 7500.00"), out);
        assertTrue(slot(out, 10).contains("Level: 0/3"), out);
        assertTrue(slot(out, 28).isEmpty(), out);

        run("click Steve 40", "tick 2", "click Steve 23", "tick 2");
        out = run("inv Steve");
        assertTrue(out.contains("[Steve] inventory: Cow — Spawn History (54 slots)"), out);
        // Only one spawn happened, so the history holds event #1 in slot 9 and slot 10 stays
        // empty.
        assertTrue(slot(out, 9).contains("\"Spawn Event #1\"") && slot(out, 9).contains("Mobs:  1"), out);
        assertTrue(slot(out, 10).isEmpty(), out);
    }

    @Test
    void upgradesNeedTheMoneyAndStopAtTheTopLevel() {
        startWithSpawner();
        // 100 is far below the 5000 that Looting level 1 costs.
        run("money Steve 100", "use Steve 5 64 5", "click Steve 19", "tick 2");
        String out = run("click Steve 19", "inv Steve");
        assertTrue(out.contains("[Steve] chat: You need $5,000.00 for this upgrade!"), out);
        assertFalse(out.contains("withdraw"), out);
        // The failed purchase left the charges at 200 of 200.
        assertTrue(slot(out, 4).contains("Charges: 200/200"), out);

        // An admin may open another's menu, but a passive upgrade past the top level is refused.
        run("quit Alex", "join Alex op", "money Alex 1000000", "use Alex 5 64 5", "click Alex 21", "tick 2");
        // The first three clicks buy levels 1 to 3; the fourth is refused.
        out = run("click Alex 19", "click Alex 19", "click Alex 19", "click Alex 19");
        assertTrue(out.contains("Purchased Looting upgrade level 3 for $25,000.00!"), out);
        assertTrue(out.contains("[Alex] chat: This upgrade is already maxed!"), out);
    }

    @Test
    void ownerListsAnotherRentsOwnerTerminatesAndAnExpiredRentalEnds() throws Exception {
        startWithSpawner();
        // Steve is set to 0, so the later deposit shows exactly the rent paid. Slot 25 opens the
        // rent settings, and slot 12 there lists the spawner.
        run("money Steve 0", "money Alex 1000", "use Steve 5 64 5", "click Steve 25", "tick 2");
        String out = run("click Steve 12", "tick 2", "Steve /frrent", "inv Steve");
        assertTrue(out.contains("[Steve] chat: Spawner listed for rent at $50.00/hour."), out);
        // The board leaves out the viewer's own spawners.
        assertTrue(slot(out, 0).isEmpty() && slot(out, 49).contains("0 spawner(s)"), out);

        // The board shows Steve's spawner in slot 0. Alex's 1000 cannot pay 24 hours at 50 per
        // hour, which is 1200, so nothing is withdrawn.
        out = run("Alex /frrent", "inv Alex", "click Alex 0", "tick 2");
        assertTrue(out.contains("[Alex] open: Rent Browse — 1/1 (54 slots)"), out);
        assertTrue(slot(out, 0).contains("Total: $1,200.00"), out);
        assertTrue(out.contains("[Alex] chat: You need $1,200.00 to rent this spawner for 24 hour(s)."), out);
        assertFalse(out.contains("withdraw"), out);
        // A stranger's right-click opens the rent menu, whose Back does not open the owner's menu.
        out = run("use Alex 5 64 5", "inv Alex", "click Alex 16", "tick 2");
        assertTrue(out.contains("[Alex] open: Spawner Rent (27 slots)"), out);
        assertTrue(slot(out, 13).contains("BARRIER x1 \"Rent this Spawner\""), out);
        assertTrue(out.contains("[Alex] chat: This spawner does not belong to you!"), out);
        assertFalse(out.contains("[Alex] open: Cow Spawner"), out);
        run("money Alex 5000");
        // 24 hours at 50/hour go from the renter to the owner.
        out = run("use Alex 5 64 5", "inv Alex", "click Alex 13", "tick 2", "use Alex 5 64 5");
        assertTrue(slot(out, 13).contains("EMERALD x1 \"Rent this Spawner\""), out);
        assertTrue(out.contains("economy: Alex withdraw 1200.00 -> 3800.00"), out);
        assertTrue(out.contains("economy: Steve deposit 1200.00 -> 1200.00"), out);
        assertTrue(out.contains("[Steve] chat: Alex is renting your COW spawner for $1,200.00."), out);
        assertTrue(out.contains("[Alex] chat: You are now renting this spawner for 24 hour(s)."), out);
        assertTrue(out.contains("[Alex] open: Cow Spawner (45 slots)"), out);
        // The renter may use the menu but not change the owner's upgrades.
        out = run("click Alex 21", "tick 2", "click Alex 19");
        assertTrue(out.contains("[Alex] chat: You don't own this spawner!"), out);
        assertFalse(out.contains("withdraw"), out);

        run("use Steve 5 64 5", "click Steve 25", "tick 2");
        // Slot 15 of the rent settings ends the rental. Alex's next right-click gets the rent menu
        // again, not the owner's menu.
        out = run("inv Steve", "click Steve 15", "use Alex 5 64 5");
        assertTrue(slot(out, 15).contains("\"Terminate Rental\""), out);
        assertTrue(out.contains("[Alex] chat: Your spawner rental has been terminated by the owner."), out);
        assertTrue(out.contains("[Alex] open: Spawner Rent"), out);

        // The listing stays, so Alex rents again; the rental is then made to have run out.
        run("tick 2", "Alex /frrent", "click Alex 0");
        server.stop();
        File spawners = file("spawners.yml");
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(spawners);
        // The file holds only this one spawner, so the first top-level key is its section.
        String key = yaml.getKeys(false).iterator().next();
        assertTrue(yaml.getString(key + ".renter-id") != null, yaml.saveToString());
        // One second in the past is enough for the rental to count as run out when the server
        // starts again.
        yaml.set(key + ".rent-expiry", System.currentTimeMillis() - 1000);
        yaml.save(spawners);
        start();
        // Past its expiry the rental no longer lets Alex in, and the spawner is off the board
        // until the expiry task clears the renter.
        out = run("join Alex", "use Alex 5 64 5", "Alex /frrent", "inv Alex");
        assertTrue(out.contains("[Alex] chat: This spawner does not belong to you!"), out);
        assertTrue(slot(out, 49).contains("0 spawner(s) available for rent"), out);
        // The 1200 ticks give the expiry task time to run. It tells Alex and clears the renter, so
        // the spawner is back on the board.
        out = run("tick 1200", "Alex /frrent", "inv Alex");
        assertTrue(out.contains("[Alex] chat: Your rental for a spawner has expired."), out);
        assertTrue(slot(out, 0).contains("\"Cow Spawner\""), out);
    }

    @Test
    void fusionFromTheMenuMergesChargesAndRemovesTheSecond() {
        startWithSpawner();
        run("console /frgive Steve COW 300", "place Steve 9 64 9");
        // Slot 33 starts fusion mode, and right-clicking the second spawner fuses it into the
        // first. 200 plus 300 charges make 500, and the second block turns to air.
        String out = run("use Steve 5 64 5", "click Steve 33", "use Steve 9 64 9", "look Steve 9 64 9");
        assertTrue(out.contains("[Steve] chat: Fusion mode active!"), out);
        assertTrue(out.contains("[Steve] chat: Fusion complete! Spawner now has 500 charges (max 500)."), out);
        assertTrue(out.contains("removed: #"), out);
        assertTrue(out.contains("[Steve] look: AIR at world 9 64 9"), out);
        out = run("use Steve 5 64 5", "inv Steve");
        assertTrue(slot(out, 13).contains("Charges: 500/500"), out);
    }

    @Test
    void fusionRefusesOtherMobsAndOthersSpawnersIsCancelledOnTheSourceExpiresAndIsCapped() {
        // The cap keeps a fused spawner at or below 450 charges.
        start("fusion.charge-cap", 450);
        run("join Steve", "join Alex", "console /frgive Steve COW 200", "place Steve 5 64 5",
                "console /frgive Steve PIG 50", "place Steve 9 64 9",
                "console /frgive Alex COW 300", "place Alex 12 64 12",
                "console /frgive Steve COW 300", "place Steve 15 64 15");
        // The first use of the pig spawner is refused and ends the session, so the second use
        // opens its menu.
        String out = run("use Steve 5 64 5", "click Steve 33", "use Steve 9 64 9", "use Steve 9 64 9");
        assertTrue(out.contains("[Steve] chat: Both spawners must have the same mob type to fuse!"), out);
        // The session ended with the refusal, so the next right-click opens the menu.
        assertTrue(out.contains("[Steve] open: Pig Spawner"), out);

        // Alex owns only the source, not Steve's target, so the fusion is refused.
        out = run("use Alex 12 64 12", "click Alex 33", "use Alex 5 64 5");
        assertTrue(out.contains("[Alex] chat: You must own both spawners to fuse them!"), out);

        // Right-clicking the source spawner while fusing cancels the fusion, and the later use of
        // 15 64 15 opens its own menu.
        out = run("use Steve 5 64 5", "click Steve 33", "use Steve 5 64 5", "use Steve 15 64 15");
        assertTrue(out.contains("[Steve] chat: Fusion cancelled."), out);
        assertTrue(out.contains("[Steve] open: Cow Spawner"), out);

        // After 600 ticks with no target chosen, fusion mode runs out, and the use opens the menu.
        out = run("click Steve 33", "tick 600", "use Steve 5 64 5");
        assertTrue(out.contains("[Steve] chat: Fusion mode expired!"), out);
        assertTrue(out.contains("[Steve] open: Cow Spawner"), out);

        // 200 plus 300 would be 500, but the cap keeps both charges and max at 450.
        out = run("click Steve 33", "use Steve 15 64 15");
        assertTrue(out.contains("[Steve] chat: Fusion complete! Spawner now has 450 charges (max 450)."), out);
    }
}
