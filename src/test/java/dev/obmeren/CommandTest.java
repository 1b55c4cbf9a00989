package dev.obmeren;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class CommandTest extends PluginTest {

    private static final String HOLOGRAM = "TEXT_DISPLAY world 1 65 1";

    /** Steve owns a 50-charge pig spawner at 1 64 1. */
    private void steveOwnsSpawner() {
        run("join Steve", "console /frgive Steve PIG 50", "place Steve 1 64 1");
    }

    private String hologram() {
        return run("entities").lines().filter(l -> l.contains(HOLOGRAM)).findFirst().orElse("");
    }

    @Test
    void transferOfferIsDeniedThenAcceptedAndOnlyTheOwnerMayOffer() {
        start();
        steveOwnsSpawner();
        run("join Alex", "join Bob", "quit Bob");

        String refused = run("Steve /frtransfer Alex");
        assertTrue(refused.contains("[Steve] chat: Look at one of your spawners (within 5 blocks) to transfer it."), refused);
        run("look Steve 1 64 1");
        refused = run("Steve /frtransfer Nobody", "Steve /frtransfer Bob");
        assertTrue(refused.contains("[Steve] chat: Player Nobody is not online."), refused);
        assertTrue(refused.contains("[Steve] chat: Player Bob is not online."), refused);

        String offer = run("Steve /frtransfer Alex");
        assertTrue(offer.contains("[Steve] chat: Transfer request sent to Alex."), offer);
        assertTrue(offer.contains("[Alex] chat: Steve wants to transfer a Pig spawner to you. [ACCEPT] [DENY]"), offer);
        String denied = run("Alex /frtransfer deny");
        assertTrue(denied.contains("[Alex] chat: You denied the transfer request."), denied);
        assertTrue(denied.contains("[Steve] chat: Alex denied your transfer request."), denied);
        assertTrue(hologram().contains("Owner: Steve"), hologram());
        String counts = run("Steve /frstats", "Alex /frstats");
        assertTrue(counts.contains("[Steve] chat: Spawners owned: 1") && counts.contains("[Alex] chat: Spawners owned: 0"), counts);
        // A denied offer is used up.
        assertTrue(run("Alex /frtransfer accept").contains("[Alex] chat: You have no pending transfer request."));

        run("Steve /frtransfer Alex");
        String accepted = run("Alex /frtransfer accept");
        assertTrue(accepted.contains("[Alex] chat: The spawner transfer is complete."), accepted);
        assertTrue(accepted.contains("[Steve] chat: Alex accepted your transfer request."), accepted);
        assertTrue(hologram().contains("Owner: Alex"), hologram());
        // The owned count moves with the spawner.
        counts = run("Steve /frstats", "Alex /frstats");
        assertTrue(counts.contains("[Steve] chat: Spawners owned: 0") && counts.contains("[Alex] chat: Spawners owned: 1"), counts);

        String notOwner = run("Steve /frtransfer Alex");
        assertTrue(notOwner.contains("[Steve] chat: You can only transfer spawners you own."), notOwner);
        assertFalse(notOwner.contains("[Alex]"), notOwner);

        // An offer is refused once the spawner has gone to someone else.
        run("join Bob", "look Alex 1 64 1", "Alex /frtransfer Steve", "Alex /frtransfer Bob", "Bob /frtransfer accept");
        String stale = run("Steve /frtransfer accept");
        assertTrue(stale.contains("[Steve] chat: That spawner has changed owner since the request was sent."), stale);
        assertTrue(hologram().contains("Owner: Bob"), hologram());
    }

    @Test
    void statsShowOwnNamedAndUnknownPlayersAndSpawnersOpensTheOwnList() {
        start();
        steveOwnsSpawner();
        run("join Alex", "quit Alex", "spawn 1 64 1", "spawn 1 64 1");

        String own = run("Steve /frstats");
        assertTrue(own.contains("[Steve] chat: Spawner Stats - Steve"), own);
        assertTrue(own.contains("[Steve] chat: Mobs spawned: 2"), own);
        assertTrue(own.contains("[Steve] chat: Charges spent: 2"), own);
        assertTrue(own.contains("[Steve] chat: Spawners owned: 1"), own);

        // A known player with nothing recorded shows zeros.
        String named = run("Steve /frstats Alex");
        assertTrue(named.contains("[Steve] chat: Spawner Stats - Alex"), named);
        assertTrue(named.contains("[Steve] chat: Mobs spawned: 0"), named);
        assertTrue(named.contains("[Steve] chat: Spawners owned: 0"), named);

        assertTrue(run("Steve /frstats Nobody").contains("[Steve] chat: No player named Nobody was found."));
        assertTrue(run("console /frstats").contains("[console] chat: Only players can use this command."));

        String list = run("Steve /frspawners", "inv Steve");
        assertTrue(list.contains("[Steve] open: My Spawners"), list);
        assertTrue(list.contains("SPAWNER x1 \"Pig Spawner\"") && list.contains("Charges: 48/50"), list);
        assertTrue(run("Steve /frspawners x").contains("[Steve] chat: Usage: /frspawners [page]"));
    }

    @Test
    void mainCommandHelpReloadAndSwitches() throws Exception {
        start();
        run("join Steve op", "join Alex");

        String help = run("Alex /obmeren");
        assertTrue(help.contains("[Alex] chat: ObmeRen v"), help);
        assertTrue(help.contains("[Alex] chat: /frtransfer <player|accept|deny> - Transfer the spawner you look at"), help);
        assertTrue(run("Alex /obmeren nonsense").contains("[Alex] chat: Usage: /obmeren [help|reload|actionbar|autorecharge]"));

        // A changed config value takes effect after a reload, and only an admin may reload.
        YamlConfiguration config = YamlConfiguration.loadConfiguration(file("config.yml"));
        config.set("spawner.default-charges", 77);
        Files.writeString(file("config.yml").toPath(), config.saveToString());
        assertTrue(run("hand Steve SPAWNER", "place Steve 1 64 1").contains("Spawner placed with 1000 charges."));
        assertTrue(run("Alex /obmeren reload").contains("[Alex] chat: You don't have permission to do that."));
        assertTrue(run("console /obmeren reload").contains("[console] chat: ObmeRen configuration reloaded."));
        assertTrue(run("hand Steve SPAWNER", "place Steve 5 64 5").contains("Spawner placed with 77 charges."));
        // Spawners placed before the reload are loaded back, each with one hologram.
        String list = run("Steve /frspawners", "inv Steve");
        assertTrue(list.contains("2 total"), list);
        assertTrue(run("entities").split("TEXT_DISPLAY", -1).length == 3 && hologram().contains("Charges: 1000/1000"));
        assertTrue(run("spawn 1 64 1").contains("spawn: #") && hologram().contains("Charges: 999/1000"), hologram());

        assertTrue(run("Alex /obmeren actionbar").contains("[Alex] chat: Spawner action bar disabled."));
        assertTrue(run("Alex /obmeren actionbar").contains("[Alex] chat: Spawner action bar enabled."));
        assertTrue(run("Alex /obmeren autorecharge").contains("[Alex] chat: Auto-recharge enabled."));

        // The switches are kept in the data folder across a restart.
        restart();
        run("join Alex");
        assertTrue(run("Alex /obmeren autorecharge").contains("[Alex] chat: Auto-recharge disabled."));
        assertTrue(run("Alex /obmeren actionbar").contains("[Alex] chat: Spawner action bar disabled."));
    }
}
