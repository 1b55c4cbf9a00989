/*
 * Bootstraps the charge-based spawner plugin: on enable it builds every manager in dependency
 * order, registers the PlaceholderAPI expansion when that plugin is loaded, then the event
 * listeners and commands, and one tick later restores stored spawners and announces the previous
 * session summary. The plugin object keeps each manager in a field and hands it out through
 * getters, so commands, listeners and other managers reach shared state through it, and a static
 * instance serves code that has no reference. On disable it writes the session log first and then
 * shuts down the managers that have a shutdown step, skipping any that were never assigned.
 */
package dev.obmeren;

import dev.obmeren.commands.AdminCommand;
import dev.obmeren.commands.GiveCommand;
import dev.obmeren.commands.MainCommand;
import dev.obmeren.commands.RentCommand;
import dev.obmeren.commands.ShopCommand;
import dev.obmeren.commands.SpawnersCommand;
import dev.obmeren.commands.StatsCommand;
import dev.obmeren.commands.TransferCommand;
import dev.obmeren.integrations.PlaceholderAPIExpansion;
import dev.obmeren.listeners.AdminGUIListener;
import dev.obmeren.listeners.DeathUpgradeListener;
import dev.obmeren.listeners.RedstoneControlListener;
import dev.obmeren.listeners.ShopGUIListener;
import dev.obmeren.listeners.SpawnerBreakListener;
import dev.obmeren.listeners.SpawnerInteractListener;
import dev.obmeren.listeners.SpawnerPlaceListener;
import dev.obmeren.listeners.SpawnerSpawnListener;
import dev.obmeren.managers.AutoRechargeManager;
import dev.obmeren.managers.DiscordWebhookManager;
import dev.obmeren.managers.EconomyManager;
import dev.obmeren.managers.LeaderboardManager;
import dev.obmeren.managers.ParticleManager;
import dev.obmeren.managers.PassiveUpgradeManager;
import dev.obmeren.managers.PlayerSettingsManager;
import dev.obmeren.managers.RestApiManager;
import dev.obmeren.managers.SaleManager;
import dev.obmeren.managers.SessionLogger;
import dev.obmeren.managers.SoundManager;
import dev.obmeren.managers.SpawnerFusionManager;
import dev.obmeren.managers.SpawnerManager;
import dev.obmeren.managers.SpawnerRentManager;
import dev.obmeren.managers.SpawnerStackManager;
import dev.obmeren.managers.SpawnerTierManager;
import dev.obmeren.managers.StatsManager;
import dev.obmeren.managers.TransactionLogger;
import dev.obmeren.managers.TransferManager;
import dev.obmeren.utils.ConfigManager;
import dev.obmeren.utils.MessageUtil;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * ObmeRen - charge-based spawner plugin.
 */
public class ObmeRen extends JavaPlugin {

    /**
     * Set at the start of onEnable and returned by getInstance; it is null until the plugin has
     * been enabled.
     */
    private static ObmeRen instance;

    private static final int BSTATS_PLUGIN_ID = 0;

    // Core Managers
    private ConfigManager configManager;
    private MessageUtil messageUtil;
    private SoundManager soundManager;
    private ParticleManager particleManager;
    private PlayerSettingsManager playerSettingsManager;
    private StatsManager statsManager;
    private SessionLogger sessionLogger;
    private DiscordWebhookManager discordWebhookManager;

    // Feature Managers
    private SpawnerManager spawnerManager;
    private LeaderboardManager leaderboardManager;

    // Economy & Transfer Managers
    private EconomyManager economyManager;
    private TransferManager transferManager;
    private SaleManager saleManager;
    private TransactionLogger transactionLogger;

    // Auto-Recharge Manager
    private AutoRechargeManager autoRechargeManager;

    // Upgrade Managers
    private SpawnerTierManager spawnerTierManager;
    private PassiveUpgradeManager passiveUpgradeManager;

    // Fusion, Rent & Stack Managers
    private SpawnerFusionManager spawnerFusionManager;
    private SpawnerRentManager spawnerRentManager;
    private SpawnerStackManager spawnerStackManager;

    // REST API Manager
    private RestApiManager restApiManager;

    /**
     * The four steps run in this order because listeners, integrations and commands are
     * constructed with managers or read them through getters, so every manager field must be
     * assigned before any of them is built.
     */
    @Override
    public void onEnable() {
        instance = this;

        // Initialize core managers
        initializeManagers();

        // Register API integrations
        registerIntegrations();

        // Register event listeners
        registerListeners();

        // Register commands
        registerCommands();

        // Log startup message
        getLogger().info("╔══════════════════════════════════════╗");
        // The version comes from the plugin metadata at runtime.
        getLogger().info("║   ObmeRen v" + getPluginMeta().getVersion() + " Enabled!   ║");
        getLogger().info("║   Charge-based Spawner System        ║");
        getLogger().info("╚══════════════════════════════════════╝");
        messageUtil.log("&aPlugin enabled successfully!");

        // Deferred startup: restore active spawners from storage and announce session
        Bukkit.getScheduler().runTaskLater(this, () -> {
            // Restores the spawners kept in storage into the manager's active set.
            spawnerManager.loadAllSpawnersOnStartup();
            if (sessionLogger != null) {
                sessionLogger.broadcastPreviousSummary();
            }
        }, 1L);
    }

    /**
     * Each manager is checked for null because, if onEnable stopped partway, the fields after the
     * failing step were never assigned, and shutdown still has to proceed for the managers that
     * were created.
     */
    @Override
    public void onDisable() {
        // Write session summary before shutting down
        if (sessionLogger != null) {
            // Written before any manager shuts down, so the session summary is produced while
            // every manager is still running.
            sessionLogger.writeSessionLog();
        }

        // Shutdown managers
        if (autoRechargeManager != null) {
            // The auto-recharge and leaderboard managers were built with the spawner manager, so
            // they are shut down before it.
            autoRechargeManager.shutdown();
        }
        if (leaderboardManager != null) {
            leaderboardManager.shutdown();
        }
        if (saleManager != null) {
            saleManager.shutdown();
        }
        if (spawnerRentManager != null) {
            spawnerRentManager.shutdown();
        }
        if (restApiManager != null) {
            restApiManager.shutdown();
        }
        // The spawner manager goes after the managers that were handed it in their constructors.
        if (spawnerManager != null) {
            spawnerManager.shutdown();
        }

        // Stats goes last because the leaderboard manager was built with it and has already been
        // shut down above.
        if (statsManager != null) {
            statsManager.shutdown();
        }

        getLogger().info("ObmeRen disabled. Thank you for using ObmeRen!");
    }

    /**
     * Initializes all plugin managers
     */
    private void initializeManagers() {
        // Created first because the message, sound and particle managers below are each passed
        // this instance.
        configManager = new ConfigManager(this);
        messageUtil = new MessageUtil(this, configManager);
        soundManager = new SoundManager(this, configManager);
        particleManager = new ParticleManager(this, configManager);
        playerSettingsManager = new PlayerSettingsManager(this);
        statsManager = new StatsManager(this);
        sessionLogger = new SessionLogger(this);
        discordWebhookManager = new DiscordWebhookManager(this);
        // Needs the sound and particle managers, so it must follow them.
        spawnerManager = new SpawnerManager(this, configManager, soundManager, particleManager);
        // Built with both the spawner manager and the stats manager, so it comes after both.
        leaderboardManager = new LeaderboardManager(this, spawnerManager, statsManager);

        // Economy and transfer managers
        economyManager = new EconomyManager(this);
        transferManager = new TransferManager(this);
        saleManager = new SaleManager(this);
        transactionLogger = new TransactionLogger(this);
        // Takes the spawner manager, the economy manager and the transaction logger, so it comes
        // after all three.
        autoRechargeManager = new AutoRechargeManager(this, spawnerManager, economyManager, transactionLogger);

        // Upgrade managers
        spawnerTierManager = new SpawnerTierManager(this);
        passiveUpgradeManager = new PassiveUpgradeManager(this);

        // Fusion, rent and stack managers
        spawnerFusionManager = new SpawnerFusionManager(this);
        spawnerRentManager = new SpawnerRentManager(this);
        spawnerStackManager = new SpawnerStackManager(this);

        // REST API manager
        restApiManager = new RestApiManager(this);

        // Reaching this line means every manager field has been assigned.
        getLogger().info("All managers initialized successfully!");
    }

    /**
     * Registers API integrations (PlaceholderAPI)
     */
    private void registerIntegrations() {
        // PlaceholderAPI
        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
            new PlaceholderAPIExpansion(this).register();
            getLogger().info("PlaceholderAPI expansion registered!");
        }
    }

    /**
     * Registers all event listeners
     */
    private void registerListeners() {
        // The three spawner listeners get the shared manager instances passed in directly, while
        // the later ones get only the plugin and read what they need through its getters.
        getServer().getPluginManager().registerEvents(
            new SpawnerPlaceListener(this, spawnerManager, soundManager, particleManager, messageUtil),
            this
        );

        getServer().getPluginManager().registerEvents(
            new SpawnerBreakListener(this, spawnerManager, soundManager, particleManager, messageUtil),
            this
        );

        getServer().getPluginManager().registerEvents(
            new SpawnerSpawnListener(this, spawnerManager, soundManager, particleManager, messageUtil),
            this
        );

        getServer().getPluginManager().registerEvents(
            new SpawnerInteractListener(this),
            this
        );

        getServer().getPluginManager().registerEvents(
            new DeathUpgradeListener(this),
            this
        );

        getServer().getPluginManager().registerEvents(
            new RedstoneControlListener(this),
            this
        );

        getLogger().info("All listeners registered successfully!");
    }

    /**
     * Registers all commands
     */
    private void registerCommands() {
        // /frgive command
        GiveCommand giveCommand = new GiveCommand(this);
        // Each command name has to be declared in the plugin descriptor, because getCommand
        // returns null for an unknown name and setExecutor would then throw. The same object
        // serves as both executor and tab completer.
        getCommand("frgive").setExecutor(giveCommand);
        getCommand("frgive").setTabCompleter(giveCommand);

        // /fradmin command
        AdminCommand adminCommand = new AdminCommand(this);
        getCommand("fradmin").setExecutor(adminCommand);
        getCommand("fradmin").setTabCompleter(adminCommand);

        // /obmeren command
        MainCommand mainCommand = new MainCommand(this);
        getCommand("obmeren").setExecutor(mainCommand);
        getCommand("obmeren").setTabCompleter(mainCommand);

        // /frshop command (shop)
        ShopCommand shopCommand = new ShopCommand(this);
        getCommand("frshop").setExecutor(shopCommand);
        getCommand("frshop").setTabCompleter(shopCommand);

        // /frtransfer command (transfer)
        TransferCommand transferCommand = new TransferCommand(this, transferManager);
        // This is the only command built with a manager passed in directly, the transfer manager;
        // the other commands get only the plugin.
        getCommand("frtransfer").setExecutor(transferCommand);
        getCommand("frtransfer").setTabCompleter(transferCommand);

        // /frstats command (stats)
        StatsCommand statsCommand = new StatsCommand(this);
        getCommand("frstats").setExecutor(statsCommand);
        getCommand("frstats").setTabCompleter(statsCommand);

        // /frrent command (spawner rentals)
        RentCommand rentCommand = new RentCommand(this);
        getCommand("frrent").setExecutor(rentCommand);
        getCommand("frrent").setTabCompleter(rentCommand);

        // /frspawners command
        SpawnersCommand spawnersCommand = new SpawnersCommand(this);
        getCommand("frspawners").setExecutor(spawnersCommand);
        getCommand("frspawners").setTabCompleter(spawnersCommand);

        // GUI listeners
        getServer().getPluginManager().registerEvents(
            new AdminGUIListener(this, adminCommand),
            this
        );
        // Both GUI listeners are registered here rather than in registerListeners because each one
        // takes a command instance created above, so this listener works with the same
        // ShopCommand, and so the same ShopGUI, that /frshop opens.
        getServer().getPluginManager().registerEvents(
            new ShopGUIListener(this, shopCommand),
            this
        );

        getLogger().info("Commands registered successfully!");
    }

    // Getters for managers

    public static ObmeRen getInstance() {
        // Returns null before onEnable has run.
        return instance;
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public MessageUtil getMessageUtil() {
        return messageUtil;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public ParticleManager getParticleManager() {
        return particleManager;
    }

    public SpawnerManager getSpawnerManager() {
        return spawnerManager;
    }

    public EconomyManager getEconomyManager() {
        return economyManager;
    }

    public TransferManager getTransferManager() {
        return transferManager;
    }

    public SaleManager getSaleManager() {
        return saleManager;
    }

    public TransactionLogger getTransactionLogger() {
        return transactionLogger;
    }

    public StatsManager getStatsManager() {
        return statsManager;
    }

    public SessionLogger getSessionLogger() {
        return sessionLogger;
    }

    public DiscordWebhookManager getDiscordWebhookManager() {
        return discordWebhookManager;
    }

    public LeaderboardManager getLeaderboardManager() {
        return leaderboardManager;
    }

    public AutoRechargeManager getAutoRechargeManager() {
        return autoRechargeManager;
    }

    public PlayerSettingsManager getPlayerSettingsManager() {
        return playerSettingsManager;
    }

    public SpawnerTierManager getSpawnerTierManager() {
        return spawnerTierManager;
    }

    public PassiveUpgradeManager getPassiveUpgradeManager() {
        return passiveUpgradeManager;
    }

    public SpawnerFusionManager getSpawnerFusionManager() {
        return spawnerFusionManager;
    }

    public SpawnerRentManager getSpawnerRentManager() {
        return spawnerRentManager;
    }

    public SpawnerStackManager getSpawnerStackManager() {
        return spawnerStackManager;
    }

    public RestApiManager getRestApiManager() {
        return restApiManager;
    }
}
