/*
 * Drives the spawner plugin end to end through PluginTest: each test calls start or restart with
 * configuration keys and values to override, feeds text commands to run, and checks the lines it
 * returns, the item dumps, the hologram texts and, after server.stop, the files written to the
 * work folder. The helpers at the bottom parse that text: line picks the first matching line,
 * count counts occurrences, hologram reads the display one block above a spawner, passive opens
 * the passive-upgrade menu and clicks its slots, and spawn returns the number of the mob spawned
 * so kill can target it.
 */
package dev.obmeren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

/** Giving, placing, spawning, breaking, mob deaths and redstone control of spawners. */
class SpawnerTest extends PluginTest {

    // ------------------------------------------------------------------ the jobs

    @Test
    void giveHandsOverAnItemCarryingMobChargesAndTier() {
        start();
        // Alex joins without op so the last error case can show the permission refusal; the
        // lowercase "cow" and "gold" and the capital "PIG" show that mob and tier names are
        // matched regardless of case.
        String given = run("join Steve op", "join Alex", "Steve /frgive Steve cow 10 gold", "Steve /frgive Steve PIG");
        assertTrue(given.contains("[Steve] chat: You received a Cow spawner with 20 charges (tier GOLD)."), given);
        String items = run("items Steve");
        // GOLD's charge-multiplier 2.0 doubles the 10 charges asked for.
        String cow = line(items, "  0: SPAWNER");
        // line returns the first line holding the slot prefix, so slot 0 is the first item given;
        // the comma after 20 keeps a value such as 200 from matching.
        assertTrue(cow.contains("spawns=COW") && cow.contains("obmeren:mob_type=COW")
                && cow.contains("obmeren:charges=20,") && cow.contains("obmeren:tier=GOLD"), items);
        // Without charges the item gets spawner.default-charges, and no tier key without a tier.
        String pig = line(items, "  1: SPAWNER");
        assertTrue(pig.contains("obmeren:mob_type=PIG") && pig.contains("obmeren:charges=1000,"), items);
        assertFalse(pig.contains("tier="), pig);

        // Six failing gives: ZOMBIE is not an allowed mob, "0" and "ten" both fail the charges
        // check (hence the count of 2 below), DIAMOND is no tier, Nobody is offline, and Alex
        // lacks permission.
        String errors = run("Steve /frgive Steve ZOMBIE", "Steve /frgive Steve COW 0", "Steve /frgive Steve COW ten",
                "Steve /frgive Steve COW 5 DIAMOND", "Steve /frgive Nobody COW", "Alex /frgive Alex COW");
        assertTrue(errors.contains("[Steve] chat: Unknown or disabled mob: ZOMBIE"), errors);
        assertEquals(2, count(errors, "[Steve] chat: Charges must be a positive whole number."), errors);
        assertTrue(errors.contains("[Steve] chat: Unknown tier: DIAMOND"), errors);
        assertTrue(errors.contains("[Steve] chat: Player Nobody is not online."), errors);
        assertTrue(errors.contains("[Alex] chat: You don't have permission to do that."), errors);
        // Only the two successful gives reached Steve's inventory, so the six refusals added no
        // item to either player.
        assertEquals(2, count(run("items Steve"), ": SPAWNER"));
        assertEquals(0, count(run("items Alex"), ": SPAWNER"));
    }

    @Test
    void placingMakesSpawnersThatStackAndStopAtTheLimit() throws Exception {
        // A cooldown of 200 ticks is the new block's minimum; GOLD's tier takes it below.
        start("worlds.world.default-charges", 50, "limits.max-spawners-per-player", 2, "spawner.spawn-cooldown", 200);
        // The console gives the item, so Steve needs no op; as in the give test, GOLD turns the 10
        // charges into 20.
        String placed = run("join Steve", "console /frgive Steve COW 10 GOLD", "place Steve 5 64 5");
        assertTrue(placed.contains("[Steve] chat: Spawner placed with 20 charges."), placed);
        // The hologram text shows the tier, the mob, current/max charges and the owner in one
        // line.
        assertTrue(hologram(5, 64, 5).contains("[Gold] Cow Spawner | Charges: 20/20 | Owner: Steve"), run("entities"));

        // A plain spawner item gets the world's default charges, not spawner.default-charges.
        String plain = run("hand Steve SPAWNER", "place Steve 10 64 10");
        assertTrue(plain.contains("[Steve] chat: Spawner placed with 50 charges."), plain);
        assertTrue(hologram(10, 64, 10).contains("Pig Spawner | Charges: 50/50"), run("entities"));

        // At the limit of 2, a spawner of the same mob beside an owned one still joins its stack.
        String stacked = run("console /frgive Steve COW 5", "place Steve 6 64 5", "tick", "look Steve 6 64 5");
        assertTrue(stacked.contains("Master now has 2x spawners and 25 charges."), stacked);
        assertTrue(stacked.contains("[Steve] look: AIR at world 6 64 5"), stacked);
        assertTrue(hologram(5, 64, 5).contains("Charges: 25/25"), run("entities"));

        // Steve now owns two spawners (the merged COW master and the PIG one), so a third separate
        // placement is refused and the block event cancelled.
        String refused = run("hand Steve SPAWNER", "place Steve 20 64 20");
        assertTrue(refused.contains("[Steve] chat: You have reached the limit of 2 spawners."), refused);
        assertTrue(refused.contains("[Steve] place cancelled: SPAWNER at world 20 64 20"), refused);

        // A shorter cooldown after a restart lowers each spawner's delay below its old minimum.
        restart("spawner.spawn-cooldown", 100);
        assertTrue(startOutput.contains("Restored holograms for 2 spawners on startup."), startOutput);
        // Stopping the server makes it save the world, so blocks.txt holds each spawner's block
        // settings.
        server.stop();
        String blocks = Files.readString(dir.resolve("world/blocks.txt"));
        // The plain pig spawner's two 100s follow the new cooldown, while the GOLD cow spawner's
        // 75 is a quarter lower.
        assertTrue(blocks.contains("5 64 5 SPAWNER COW 75 75 1") && blocks.contains("10 64 10 SPAWNER PIG 100 100 1"), blocks);
    }

    @Test
    void spawningUsesChargesRecordsAndStopsWhenEmpty() throws Exception {
        start();
        // Both COW spawners of 4 charges are placed side by side and merge on the tick into one
        // stack of two with 8 charges.
        run("join Steve", "money Steve 100000", "console /frgive Steve COW 4", "place Steve 5 64 5",
                "console /frgive Steve COW 4", "place Steve 6 64 5", "tick");
        // A stack of two spawns one extra mob.
        String first = run("spawn 5 64 5");
        // The block's own spawn is the one "spawn: #" line and the stack's extra mob the one
        // "spawned: #" line; only one charge goes, leaving 7/8.
        assertEquals(1, count(first, "spawn: #"), first);
        assertEquals(1, count(first, "spawned: #"), first);
        assertTrue(hologram(5, 64, 5).contains("Charges: 7/8"), run("entities"));

        // Amount level 1 (2 mobs a cycle) times the stack of two: three extra mobs.
        assertTrue(passive("Steve", "5 64 5", 25).contains("Purchased Amount upgrade level 1"));
        assertEquals(3, count(run("spawn 5 64 5"), "spawned: #"));

        // After the two spawns above, 6 charges remain, so of these 8 spawns 6 go ahead and the
        // last 2 are cancelled.
        StringBuilder rest = new StringBuilder();
        for (int i = 0; i < 8; i++) rest.append(run("spawn 5 64 5"));
        assertEquals(6, count(rest.toString(), "spawn: #"), rest.toString());
        assertEquals(2, count(rest.toString(), "spawn cancelled: COW"), rest.toString());
        // The warning comes once, on crossing 25% of the charges.
        assertEquals(1, count(rest.toString(), "low charges!"), rest.toString());
        // 25% of 8 charges is 2, so the warning appears on the spawn that leaves 2.
        assertTrue(rest.toString().contains("[Steve] actionbar: ⚠ Your Cow spawner has low charges! 2 remaining."));
        // A spawn from an empty spawner switches it off.
        assertTrue(hologram(5, 64, 5).matches(".*Charges: 0/8 .*\\| Inactive \\|.*"), run("entities"));

        // Opens the spawner menu, clicks the history button at slot 23 and dumps the inventory;
        // there were 1 + 1 + 6 = 8 charged spawns, so entry #8 exists and #9 does not.
        String history = run("use Steve 5 64 5", "click Steve 23", "tick 3", "inv Steve");
        assertTrue(history.contains("\"Spawn Event #8\""), history);
        assertFalse(history.contains("\"Spawn Event #9\""), history);

        // Stopping writes stats.yml and the session log, which the checks below read.
        server.stop();
        String stats = read("stats.yml");
        // Both totals are 8, one per charged spawn; the extra mobs from the stack and the Amount
        // upgrade do not raise total-mobs-spawned.
        assertTrue(stats.contains("total-mobs-spawned: 8") && stats.contains("total-charges-spent: 8"), stats);
        String session = sessionLog();
        // (?s) lets .* cross line breaks, and each counter must end its own line.
        assertTrue(session.matches("(?s).*Mobs Spawned\\s*: 8\n.*Charges Consumed\\s*: 8\n.*"), session);
    }

    @Test
    void breakingKeepsChargesWithSilkTouchAndRefundsWithout() throws Exception {
        start("charge-refund.enabled", true);
        // The single spawn leaves the COW spawner at 9 of its 10 charges before the upgrades are
        // bought.
        run("join Steve", "join Alex", "money Steve 100000", "console /frgive Steve COW 10", "place Steve 5 64 5",
                "spawn 5 64 5");
        // Buys one level in each of the upgrades that the silk-touch drop below records as
        // looting_level and wisdom_level.
        passive("Steve", "5 64 5", 19, 23);
        // The two 5-charge COW spawners merge into a stack of two with 10 charges at 20 64 20.
        run("console /frgive Steve COW 5", "place Steve 20 64 20", "console /frgive Steve COW 5", "place Steve 21 64 20");

        // With silk touch the spawner drops as an item keeping its charges, its maximum and its
        // upgrade levels, and no money is paid.
        String silk = run("hand Steve DIAMOND_PICKAXE silk", "break Steve 5 64 5");
        String drop = line(silk, "drop: SPAWNER");
        assertTrue(drop.contains("obmeren:charges=9,") && drop.contains("obmeren:max_charges=10,")
                && drop.contains("obmeren:looting_level=1,") && drop.contains("obmeren:wisdom_level=1"), silk);
        assertFalse(silk.contains("economy:"), silk);

        // The picked-up item lands in the empty main hand; placing it restores charges and upgrades.
        String placed = run("hand Steve AIR", "pickup Steve", "place Steve 8 64 8");
        assertTrue(placed.contains("[Steve] chat: Spawner placed with 9 charges."), placed);
        assertTrue(hologram(8, 64, 8).contains("Charges: 9/10"), run("entities"));
        String menu = passive("Steve", "8 64 8") + run("inv Steve");
        // The reopened menu of the re-placed spawner still shows level 1 of 3 for both upgrades.
        assertTrue(line(menu, "  10: GOLDEN_SWORD").contains("Level: 1/3"), menu);
        assertTrue(line(menu, "  14: EXPERIENCE_BOTTLE").contains("Level: 1/3"), menu);

        // Alex does not own the spawner, so the break is refused and cancelled.
        String other = run("hand Alex DIAMOND_PICKAXE", "break Alex 20 64 20");
        assertTrue(other.contains("[Alex] chat: This spawner does not belong to you!"), other);
        assertTrue(other.contains("[Alex] break cancelled: SPAWNER at world 20 64 20"), other);

        // 10 charges of the stack at 10.0 each, 70% back.
        String plain = run("hand Steve STONE", "break Steve 20 64 20");
        // A pickaxe-less break drops nothing; instead 10 × 10.0 × 0.7 = 70.00 is paid and the
        // stack's second spawner comes back as an empty item.
        assertFalse(plain.contains("drop:"), plain);
        assertTrue(plain.contains("economy: Steve deposit 70.00"), plain);
        assertTrue(plain.contains("[Steve] chat: Returned 1 empty spawner(s) from the stack."), plain);
        assertTrue(line(run("items Steve"), ": SPAWNER").contains("obmeren:charges=0,"));
        // Stopping flushes transactions.log, which must hold the refund with its charges and
        // amount.
        server.stop();
        assertTrue(read("transactions.log").contains("[CHARGE_REFUND] Steve | COW charges=10 refund=70.00"),
                read("transactions.log"));
    }

    @Test
    void lootingAndWisdomMultiplyOnlyTheirSpawnersMobs() {
        start();
        run("join Steve", "money Steve 100000", "console /frgive Steve COW 10", "place Steve 5 64 5",
                "console /frgive Steve COW 10", "place Steve 9 64 9");
        // Only the spawner at 5 64 5 gets looting and wisdom, so the one at 9 64 9 serves as the
        // plain comparison.
        passive("Steve", "5 64 5", 19, 23);
        int upgraded = spawn("5 64 5");
        // spawn returns each new mob's number so kill can end exactly that mob.
        int plain = spawn("9 64 9");

        // Looting 1.5 on 4 leather adds 2; wisdom 1.5 on 5 XP rounds 7.5 to 8.
        String fromUpgraded = run("kill " + upgraded + " LEATHER:4 xp:5");
        assertTrue(fromUpgraded.contains("drop: LEATHER x4 at") && fromUpgraded.contains("drop: LEATHER x2 at"), fromUpgraded);
        assertTrue(fromUpgraded.contains("xp: 8"), fromUpgraded);
        String fromPlain = run("kill " + plain + " LEATHER:4 xp:5");
        // The plain spawner's mob keeps only the 4 leather it dies with: one drop line and 5 XP.
        assertEquals(1, count(fromPlain, "drop: "), fromPlain);
        assertTrue(fromPlain.contains("drop: LEATHER x4 at") && fromPlain.contains("xp: 5"), fromPlain);
    }

    @Test
    void redstoneSwitchesTheSpawnerOffAndOn() {
        start();
        run("join Steve", "console /frgive Steve COW 10", "place Steve 5 64 5");
        // Power is cut and a tick passes before the check, so the spawner is read after it reacts
        // to the change.
        run("power 5 64 5 off", "tick");
        assertTrue(hologram(5, 64, 5).contains("| Inactive |"), run("entities"));
        // An inactive spawner cancels its spawns.
        assertTrue(run("spawn 5 64 5").contains("spawn cancelled: COW"));
        run("power 5 64 5 on", "tick");
        assertTrue(hologram(5, 64, 5).contains("| Active |"), run("entities"));
        assertTrue(run("spawn 5 64 5").contains("spawn: #"));
    }

    // ------------------------------------------------------------------ rules

    @Test
    void worldSettingsAndAdminOverrideTheGlobalOnes() {
        // Global limit 5 and default charges 300 against world values 1 and 0, to show which one
        // wins in each case.
        start("worlds.world.default-charges", 0, "spawner.default-charges", 300,
                "limits.max-spawners-per-player", 5, "worlds.world.max-spawners-per-player", 1);
        // A world default of 0 falls back to spawner.default-charges.
        String first = run("join Steve", "hand Steve SPAWNER", "place Steve 5 64 5");
        assertTrue(first.contains("Spawner placed with 300 charges."), first);
        // The world limit of 1 replaces the global 5.
        String second = run("hand Steve SPAWNER", "place Steve 9 64 9");
        assertTrue(second.contains("You have reached the limit of 1 spawners."), second);
        // obmeren.admin is not limited.
        String admin = run("join Admin op", "hand Admin SPAWNER", "place Admin 20 64 20",
                "hand Admin SPAWNER", "place Admin 24 64 24");
        // Both placements by the op succeed, where Steve was stopped after one.
        assertEquals(2, count(admin, "[Admin] place: SPAWNER"), admin);
    }

    @Test
    void onlyTheOwnersSpawnerOfTheSameMobBelowTheCapStacks() {
        start("spawner-stacking.max-stack", 2);
        // The two COW spawners merge on the tick into a stack of two with 20 charges, which is
        // full at max-stack 2.
        run("join Steve", "join Alex", "console /frgive Steve COW 10", "place Steve 5 64 5",
                "console /frgive Steve COW 10", "place Steve 5 64 6", "tick");
        // Beside a full stack: a message, then a spawner of its own.
        String capped = run("console /frgive Steve COW 10", "place Steve 5 64 4", "tick");
        assertTrue(capped.contains("already at the maximum size of 2!"), capped);
        assertTrue(capped.contains("Spawner placed with 10 charges."), capped);
        // A PIG beside the COW stack does not join it, being a different mob.
        String otherMob = run("console /frgive Steve PIG 10", "place Steve 4 64 5");
        assertTrue(otherMob.contains("Spawner placed with 10 charges."), otherMob);
        // Alex's PIG beside Steve's PIG does not stack either, being of another owner; no
        // "stacked" line appears.
        String otherOwner = run("console /frgive Alex PIG 10", "place Alex 3 64 5", "tick");
        assertTrue(otherOwner.contains("[Alex] chat: Spawner placed with 10 charges."), otherOwner);
        assertFalse(otherOwner.contains("stacked"), otherOwner);
        // The COW master and Steve's PIG keep their own charges, so neither placement merged into
        // them.
        assertTrue(hologram(5, 64, 5).contains("Charges: 20/20"), run("entities"));
        assertTrue(hologram(4, 64, 5).contains("Charges: 10/10"), run("entities"));
        assertTrue(hologram(3, 64, 5).contains("Owner: Alex"), run("entities"));
    }

    @Test
    void efficiencySavesChargesAndDepletionIsBroadcast() {
        // Efficiency level 1 is set to save every charge, and depletion alerts are switched on.
        start("passive-upgrades.efficiency.1.value", 1.0, "admin.depletion-broadcast.enabled", true);
        // Mod gets the alert permission and Steve does not, so only Mod should see the depletion
        // message.
        run("join Steve", "join Mod", "perm Mod obmeren.admin.alerts", "money Steve 100000",
                "console /frgive Steve COW 1", "place Steve 5 64 5");
        // The single charge is used by this spawn, which empties the spawner.
        String last = run("spawn 5 64 5");
        assertTrue(last.contains("[Mod] chat: [ObmeRen] Steve's Cow spawner at world 5,64,5 has run out of charges!"), last);
        assertFalse(last.contains("[Steve] chat: Steve's"), last);

        // An efficiency value of 1 saves every charge, while the spawns are still recorded.
        run("console /frgive Steve COW 2", "place Steve 9 64 9");
        // Slot 21 of the passive menu buys the efficiency level.
        passive("Steve", "9 64 9", 21);
        run("spawn 9 64 9", "spawn 9 64 9", "spawn 9 64 9");
        // Three spawns later the charges are still 2/2.
        assertTrue(hologram(9, 64, 9).contains("Charges: 2/2"), run("entities"));
        String history = run("use Steve 9 64 9", "click Steve 23", "tick 3", "inv Steve");
        assertTrue(history.contains("\"Spawn Event #3\""), history);
    }

    @Test
    void breakRulesForAdminsEmptySpawnersAndOwnedCounts() throws Exception {
        start("charge-refund.enabled", true);
        run("join Steve", "join Admin op", "console /frgive Steve COW 1", "place Steve 5 64 5",
                "console /frgive Steve COW 1", "place Steve 9 64 9", "spawn 9 64 9");
        String admin = run("hand Admin STONE", "break Admin 5 64 5");
        // The admin may break Steve's spawner without the ownership refusal.
        assertTrue(admin.contains("[Admin] break: SPAWNER at world 5 64 5"), admin);
        // No refund for a spawner without charges.
        String empty = run("hand Steve STONE", "break Steve 9 64 9");
        assertTrue(empty.contains("[Steve] break: SPAWNER"), empty);
        assertFalse(empty.contains("economy:"), empty);
        server.stop();
        // Both breaks count against the owner's spawners, not the breaker's.
        YamlConfiguration stats = YamlConfiguration.loadConfiguration(file("stats.yml"));
        // The default of -1 makes a missing key fail; two spawners placed and two broken leave
        // Steve with 0.
        assertEquals(0, stats.getInt("stats." + uuid("Steve") + ".total-spawners-owned", -1), read("stats.yml"));
        // Admin never owned a spawner, so no stats entry is written for him.
        assertFalse(stats.contains("stats." + uuid("Admin")), read("stats.yml"));
    }

    @Test
    void deathBonusesFollowTheTierAndStopAtOneStack() {
        // Looting level 1 is set to 3.0 so the capped case below has a large multiplier.
        start("passive-upgrades.looting.1.value", 3.0);
        run("join Steve", "money Steve 100000", "console /frgive Steve COW 10 GOLD", "place Steve 5 64 5",
                "console /frgive Steve COW 10 GOLD", "place Steve 9 64 9");
        // GOLD's looting bonus of 1 alone gives a multiplier of 1.5, and leaves XP alone.
        String tierOnly = run("kill " + spawn("5 64 5") + " LEATHER:4 xp:5");
        assertTrue(tierOnly.contains("drop: LEATHER x2 at") && tierOnly.contains("xp: 5"), tierOnly);
        // Looting 3.0 plus 0.5 on 16 pearls adds 40, cut to one stack of 16.
        passive("Steve", "9 64 9", 19);
        String capped = run("kill " + spawn("9 64 9") + " ENDER_PEARL:16");
        // Two x16 lines: the base 16 pearls and the extra pearls cut to 16.
        assertEquals(2, count(capped, "drop: ENDER_PEARL x16 at"), capped);
    }

    @Test
    void powerBesideTheSpawnerCountsAndTheSwitchCanBeOff() {
        start();
        run("join Steve", "console /frgive Steve COW 10", "place Steve 5 64 5");
        // The power change is made on the block under the spawner, not on the spawner itself.
        run("power 5 63 5 off", "tick");
        assertTrue(run("spawn 5 64 5").contains("spawn cancelled"));
        run("power 5 63 5 on", "tick");
        assertTrue(run("spawn 5 64 5").contains("spawn: #"));
        // With redstone control off, the cut power below no longer makes the spawner inactive.
        restart("redstone-control.enabled", false);
        run("power 5 63 5 off", "tick");
        assertTrue(hologram(5, 64, 5).contains("| Active |"), run("entities"));
        assertTrue(run("spawn 5 64 5").contains("spawn: #"));
    }

    // ------------------------------------------------------------------ helpers

    /** Opens the spawner's passive-upgrade menu and clicks the given slots; returns what that printed. */
    private String passive(String player, String at, int... slots) {
        // Opens the spawner's main menu, clicks its slot 21 to open the passive-upgrade menu and
        // advances three ticks before the given slots are clicked.
        StringBuilder out = new StringBuilder(run("use " + player + " " + at, "click " + player + " 21", "tick 3"));
        for (int slot : slots) out.append(run("click " + player + " " + slot));
        return out.toString();
    }

    private int spawn(String at) {
        String out = run("spawn " + at);
        // Takes the number from the first "spawn: #N" line, the mob spawned by the block itself.
        Matcher m = Pattern.compile("spawn: #(\\d+)").matcher(out);
        // A cancelled spawn prints no such line, so the test fails here and shows the output.
        assertTrue(m.find(), out);
        return Integer.parseInt(m.group(1));
    }

    /** The text of the hologram above the spawner at X Y Z. */
    private String hologram(int x, int y, int z) {
        // The hologram stands one block above the spawner; the trailing space keeps x 5 from
        // matching 50, and a missing hologram gives "" so the caller's check fails.
        return line(run("entities"), "TEXT_DISPLAY world " + x + " " + (y + 1) + " " + z + " ");
    }

    private String sessionLog() throws Exception {
        // Exactly one session log must exist after the stop; its name is read from the folder.
        File[] logs = file("logs").listFiles();
        assertEquals(1, logs.length);
        return read("logs/" + logs[0].getName());
    }

    private String uuid(String name) {
        // Asks the server by name, so a player who has joined gives the same UUID the plugin used
        // as key in stats.yml.
        return server.getServer().getOfflinePlayer(name).getUniqueId().toString();
    }

    private static String line(String text, String part) {
        // Only the first matching line is returned, and "" when none matches, so a contains check
        // on it then fails.
        for (String l : text.split("\n")) if (l.contains(part)) return l;
        return "";
    }

    private static int count(String text, String part) {
        int n = 0;
        // The search resumes one character after each match, so overlapping occurrences are
        // counted too.
        for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + 1)) n++;
        return n;
    }
}
