/*
 * Persists spawner records either in a MySQL table through a Hikari connection pool or in YAML
 * through YAMLStorage, choosing the backend once in the constructor from the storage.backend
 * setting. Each public load, save and delete method checks the backend string and whether
 * dataSource is set, so a failed MySQL setup sends every later call to YAML. MySQL rows are keyed
 * by world name plus block coordinates; saves and deletes run as Bukkit async tasks, while loads
 * run on the calling thread. readRow, encodeHistory and decodeHistory convert between rows or JSON
 * and SpawnerData. The JSON export and import go through loadAllSpawners and saveSpawner, so they
 * use whichever backend is active.
 */
package dev.obmeren.managers;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import dev.obmeren.ObmeRen;
import dev.obmeren.storage.SpawnEvent;
import dev.obmeren.storage.SpawnerData;
import dev.obmeren.storage.YAMLStorage;
import dev.obmeren.utils.ConfigManager;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.EntityType;

/**
 * Storage manager with MySQL and YAML backend support.
 */
public class StorageManager {

    /**
     * Used for logging, passed to YAMLStorage, and used as the owner of the async scheduler tasks.
     */
    private final ObmeRen plugin;
    private final ConfigManager configManager;
    /**
     * Set only at construction and compared case-insensitively, so "mysql" also selects MySQL; an
     * unrecognised value keeps its text here while YAML is used.
     */
    private final String storageBackend;
    /**
     * Non-null only after MySQL setup succeeded; null means MySQL is off or its setup failed.
     */
    private HikariDataSource dataSource;
    /**
     * Set whenever YAML is in use, whether chosen directly or as the MySQL fallback; stays null
     * while a working pool serves requests.
     */
    private YAMLStorage yamlStorage;

    public StorageManager(ObmeRen plugin, ConfigManager configManager) {
        this.plugin = plugin;
        this.configManager = configManager;
        // An absent key yields YAML.
        this.storageBackend = configManager.getConfig().getString("storage.backend", "YAML");

        if (storageBackend.equalsIgnoreCase("MYSQL")) {
            initializeMySQL();
        } else if (storageBackend.equalsIgnoreCase("YAML")) {
            yamlStorage = new YAMLStorage(plugin);
        } else {
            // Any other value, for example "SQLITE", is logged and handled exactly like YAML.
            plugin.getLogger().warning("Invalid storage backend: " + storageBackend + ". Defaulting to YAML.");
            yamlStorage = new YAMLStorage(plugin);
        }
    }

    /**
     * On any exception, yamlStorage is set up while storageBackend still says MYSQL, and a pool
     * that was already opened is closed. Later methods then go to YAML because dataSource is null.
     */
    private void initializeMySQL() {
        try {
            HikariConfig config = new HikariConfig();

            // A server on this machine is reached over loopback as before; any other host only
            // over TLS, with its certificate and host name checked.
            String host = configManager.getConfig().getString("storage.mysql.host", "localhost");
            config.setJdbcUrl("jdbc:mysql://" +
                    host + ":" +
                    configManager.getConfig().getInt("storage.mysql.port", 3306) + "/" +
                    configManager.getConfig().getString("storage.mysql.database", "minecraft") +
                    (InetAddress.getByName(host).isLoopbackAddress()
                            ? "?useSSL=false&allowPublicKeyRetrieval=true" : "?sslMode=VERIFY_IDENTITY"));

            config.setUsername(configManager.getConfig().getString("storage.mysql.username", "root"));
            config.setPassword(configManager.getConfig().getString("storage.mysql.password", ""));

            // Pool defaults are 10 connections, a 30000 ms (30 s) wait for a free connection, and
            // a 1800000 ms (30 min) maximum connection lifetime.
            config.setMaximumPoolSize(configManager.getConfig().getInt("storage.mysql.pool-size", 10));
            config.setConnectionTimeout(configManager.getConfig().getLong("storage.mysql.connection-timeout", 30000));
            config.setMaxLifetime(configManager.getConfig().getLong("storage.mysql.max-lifetime", 1800000));

            // Enables the driver's prepared statement cache: up to 250 statements, each with SQL
            // text up to 2048 characters.
            config.addDataSourceProperty("cachePrepStmts", "true");
            config.addDataSourceProperty("prepStmtCacheSize", "250");
            config.addDataSourceProperty("prepStmtCacheSqlLimit", "2048");

            // Creating the data source opens the pool, so a wrong host or bad credentials can
            // throw here and land in the catch.
            dataSource = new HikariDataSource(config);

            // createTable logs and rethrows its SQLException, so a failed CREATE or migration
            // triggers the YAML fallback below.
            createTable();

            plugin.getLogger().info("MySQL storage initialized successfully!");

        } catch (Exception e) {
            plugin.getLogger().severe("Failed to initialize MySQL: " + e.getMessage());
            plugin.getLogger().severe("Falling back to YAML storage");
            if (dataSource != null) {
                dataSource.close();
                dataSource = null;
            }
            yamlStorage = new YAMLStorage(plugin);
            e.printStackTrace();
        }
    }

    /**
     * Column name and DDL pairs that migrateColumns adds to a table lacking them. Each definition
     * must match the one in the CREATE statement, so a new column has to be added in both places.
     */
    private static final String[][] EXTRA_COLUMNS = {
            {"tier",             "VARCHAR(32) NOT NULL DEFAULT 'DEFAULT'"},
            {"stack_size",       "INT NOT NULL DEFAULT 1"},
            {"rent_price",       "DOUBLE NOT NULL DEFAULT 0"},
            {"rent_expiry",      "BIGINT NOT NULL DEFAULT 0"},
            {"renter_id",        "VARCHAR(36) NULL"},
            {"looting_level",    "INT NOT NULL DEFAULT 0"},
            {"wisdom_level",     "INT NOT NULL DEFAULT 0"},
            {"amount_level",     "INT NOT NULL DEFAULT 0"},
            {"efficiency_level", "INT NOT NULL DEFAULT 0"},
            {"history",          "TEXT NULL"}
    };

    private void createTable() throws SQLException {
        // IF NOT EXISTS leaves an existing table as it is, so an older table gets new columns only
        // through migrateColumns. The unique key on (world, x, y, z) lets saveSpawner's ON
        // DUPLICATE KEY UPDATE replace the row at a location instead of adding a second one.
        String sql = "CREATE TABLE IF NOT EXISTS frosty_spawners (" +
                "id INT AUTO_INCREMENT PRIMARY KEY," +
                "world VARCHAR(255) NOT NULL," +
                "x INT NOT NULL," +
                "y INT NOT NULL," +
                "z INT NOT NULL," +
                "mob_type VARCHAR(50) NOT NULL," +
                "charges INT NOT NULL," +
                "max_charges INT NOT NULL," +
                "owner VARCHAR(36) NOT NULL," +
                "created_at BIGINT NOT NULL," +
                "last_spawn BIGINT NOT NULL," +
                "active BOOLEAN NOT NULL," +
                "tier VARCHAR(32) NOT NULL DEFAULT 'DEFAULT'," +
                "stack_size INT NOT NULL DEFAULT 1," +
                "rent_price DOUBLE NOT NULL DEFAULT 0," +
                "rent_expiry BIGINT NOT NULL DEFAULT 0," +
                "renter_id VARCHAR(36) NULL," +
                "looting_level INT NOT NULL DEFAULT 0," +
                "wisdom_level INT NOT NULL DEFAULT 0," +
                "amount_level INT NOT NULL DEFAULT 0," +
                "efficiency_level INT NOT NULL DEFAULT 0," +
                "history TEXT NULL," +
                "UNIQUE KEY location (world, x, y, z)" +
                ")";

        try (Connection conn = dataSource.getConnection();
             Statement stmt = conn.createStatement()) {
            stmt.execute(sql);
            // Runs on the same connection right after the CREATE. On a freshly created table every
            // column already exists, so nothing is altered.
            migrateColumns(conn);
            plugin.getLogger().info("Database table 'frosty_spawners' ready");
        } catch (SQLException e) {
            plugin.getLogger().severe("Failed to create table: " + e.getMessage());
            throw e;
        }
    }

    /** Adds any missing expansion columns — with their defaults — to an existing table. */
    private void migrateColumns(Connection conn) throws SQLException {
        // Names are lower-cased because the metadata may report them in another case, while every
        // EXTRA_COLUMNS name is lower-case.
        Set<String> existing = new HashSet<>();
        // Limits the lookup to the connection's current catalog, the database named in the JDBC
        // URL, so a same-named table elsewhere is not counted. The null schema and column patterns
        // match everything.
        try (ResultSet rs = conn.getMetaData().getColumns(conn.getCatalog(), null, "frosty_spawners", null)) {
            while (rs.next()) {
                existing.add(rs.getString("COLUMN_NAME").toLowerCase());
            }
        }
        try (Statement stmt = conn.createStatement()) {
            for (String[] col : EXTRA_COLUMNS) {
                // Example: a table that has tier and stack_size but no history gets "ALTER TABLE
                // frosty_spawners ADD COLUMN history TEXT NULL", and existing rows take the column
                // default.
                if (!existing.contains(col[0])) {
                    stmt.execute("ALTER TABLE frosty_spawners ADD COLUMN " + col[0] + " " + col[1]);
                    plugin.getLogger().info("Migrated table 'frosty_spawners': added column " + col[0]);
                }
            }
        }
    }

    /** Reads the full column set of a result row into a SpawnerData. */
    private SpawnerData readRow(ResultSet rs, Location location) throws SQLException {
        // Expects the cursor to be on a row already. EntityType.valueOf and UUID.fromString throw
        // on an unknown mob name or a malformed owner, and both callers catch that. The location
        // comes from the caller rather than being rebuilt from the row.
        SpawnerData data = new SpawnerData(
                location,
                EntityType.valueOf(rs.getString("mob_type")),
                rs.getInt("charges"),
                rs.getInt("max_charges"),
                UUID.fromString(rs.getString("owner")),
                rs.getLong("created_at"),
                rs.getLong("last_spawn"),
                rs.getBoolean("active")
        );
        data.setTier(rs.getString("tier"));
        data.setStackSize(rs.getInt("stack_size"));
        data.setRentPricePerHour(rs.getDouble("rent_price"));
        data.setRentExpiry(rs.getLong("rent_expiry"));
        // renter_id is nullable, and getString returns null for SQL NULL, which leaves the renter
        // unset. An unparseable value drops only the renter and does not fail the row.
        String renter = rs.getString("renter_id");
        if (renter != null) {
            try { data.setRenterId(UUID.fromString(renter)); } catch (IllegalArgumentException ignored) {}
        }
        data.setLootingLevel(rs.getInt("looting_level"));
        data.setWisdomLevel(rs.getInt("wisdom_level"));
        data.setAmountLevel(rs.getInt("amount_level"));
        data.setEfficiencyLevel(rs.getInt("efficiency_level"));
        // A NULL history column decodes to an empty list.
        data.setHistory(decodeHistory(rs.getString("history")));
        return data;
    }

    // ── History serialization ("timestamp:mobCount;timestamp:mobCount") ─────

    private static String encodeHistory(List<SpawnEvent> history) {
        // Example: events (1000,3) and (2000,5) encode as 1000:3;2000:5, and an empty list gives
        // an empty string.
        StringBuilder sb = new StringBuilder();
        for (SpawnEvent evt : history) {
            if (sb.length() > 0) {
                sb.append(';');
            }
            sb.append(evt.timestamp()).append(':').append(evt.mobCount());
        }
        return sb.toString();
    }

    /**
     * Inverse of encodeHistory. Null or empty input gives an empty mutable list. Parts without a
     * colon or with non-numeric halves are skipped, so 1000:3;bad;2000:x;3000:5 yields the two
     * events (1000,3) and (3000,5).
     */
    private static List<SpawnEvent> decodeHistory(String raw) {
        List<SpawnEvent> events = new ArrayList<>();
        if (raw == null || raw.isEmpty()) {
            return events;
        }
        for (String part : raw.split(";")) {
            int sep = part.indexOf(':');
            if (sep < 0) {
                continue;
            }
            try {
                events.add(new SpawnEvent(
                        Long.parseLong(part.substring(0, sep)),
                        Integer.parseInt(part.substring(sep + 1))
                ));
            } catch (NumberFormatException ignored) {
                // skip malformed entry
            }
        }
        return events;
    }

    /**
     * Returns the spawner stored at the block containing location. Returns null when none exists,
     * the lookup fails, or no backend is available.
     */
    public SpawnerData loadSpawner(Location location) {
        if (storageBackend.equalsIgnoreCase("MYSQL")) {
            if (dataSource == null) {
                // MYSQL was configured but could not be set up, so the YAML fallback is used.
                return yamlStorage != null ? yamlStorage.loadSpawner(location) : null;
            }

            String sql = "SELECT * FROM frosty_spawners WHERE world = ? AND x = ? AND y = ? AND z = ?";

            try (Connection conn = dataSource.getConnection();
                 PreparedStatement stmt = conn.prepareStatement(sql)) {

                // Lookups use block coordinates, so any point within a block matches it. getBlockX
                // floors, so x = -0.5 looks up block -1.
                stmt.setString(1, location.getWorld().getName());
                stmt.setInt(2, location.getBlockX());
                stmt.setInt(3, location.getBlockY());
                stmt.setInt(4, location.getBlockZ());

                try (ResultSet rs = stmt.executeQuery()) {
                    if (rs.next()) {
                        // Only the first row is read, since the unique key allows at most one row
                        // per location.
                        return readRow(rs, location);
                    }
                }

            } catch (Exception e) {
                plugin.getLogger().warning("Failed to load spawner from MySQL: " + e.getMessage());
            }
        } else if (yamlStorage != null) {
            return yamlStorage.loadSpawner(location);
        }

        return null;
    }

    /**
     * On MySQL this writes through an upsert; otherwise it writes synchronously through
     * YAMLStorage. If MySQL was configured but failed, dataSource is null and the YAML branch is
     * taken.
     */
    public void saveSpawner(SpawnerData data) {
        if (storageBackend.equalsIgnoreCase("MYSQL") && dataSource != null) {
            // On a duplicate (world, x, y, z), every column except the location and created_at is
            // overwritten, so created_at keeps its value from the first insert.
            String sql = "INSERT INTO frosty_spawners " +
                    "(world, x, y, z, mob_type, charges, max_charges, owner, created_at, last_spawn, active, tier, stack_size, rent_price, rent_expiry, renter_id, looting_level, wisdom_level, amount_level, efficiency_level, history) " +
                    "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) " +
                    "ON DUPLICATE KEY UPDATE " +
                    "mob_type = VALUES(mob_type), " +
                    "charges = VALUES(charges), " +
                    "max_charges = VALUES(max_charges), " +
                    "owner = VALUES(owner), " +
                    "last_spawn = VALUES(last_spawn), " +
                    "active = VALUES(active), " +
                    "tier = VALUES(tier), " +
                    "stack_size = VALUES(stack_size), " +
                    "rent_price = VALUES(rent_price), " +
                    "rent_expiry = VALUES(rent_expiry), " +
                    "renter_id = VALUES(renter_id), " +
                    "looting_level = VALUES(looting_level), " +
                    "wisdom_level = VALUES(wisdom_level), " +
                    "amount_level = VALUES(amount_level), " +
                    "efficiency_level = VALUES(efficiency_level), " +
                    "history = VALUES(history)";

            Location loc = data.getLocation();
            // Values are read from data on the calling thread before the task is scheduled, so the
            // async write uses the state at call time. The order must match the 21 placeholders
            // and the column list above.
            Object[] params = {
                    loc.getWorld().getName(),
                    loc.getBlockX(),
                    loc.getBlockY(),
                    loc.getBlockZ(),
                    data.getMobType().name(),
                    data.getCharges(),
                    data.getMaxCharges(),
                    data.getOwner().toString(),
                    data.getCreatedAt(),
                    data.getLastSpawn(),
                    data.isActive(),
                    data.getTier(),
                    data.getStackSize(),
                    data.getRentPricePerHour(),
                    data.getRentExpiry(),
                    data.getRenterId() != null ? data.getRenterId().toString() : null,
                    data.getLootingLevel(),
                    data.getWisdomLevel(),
                    data.getAmountLevel(),
                    data.getEfficiencyLevel(),
                    encodeHistory(data.getHistory())
            };

            // The method returns before the write finishes, and a failure is only logged. A
            // loadSpawner call made right afterwards may not see the row yet.
            Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
                try (Connection conn = dataSource.getConnection();
                     PreparedStatement stmt = conn.prepareStatement(sql)) {
                    for (int i = 0; i < params.length; i++) {
                        // JDBC parameter indexes are 1-based, hence i + 1.
                        stmt.setObject(i + 1, params[i]);
                    }
                    stmt.executeUpdate();
                } catch (SQLException e) {
                    plugin.getLogger().warning("Failed to save spawner to MySQL: " + e.getMessage());
                }
            });

        } else if (yamlStorage != null) {
            yamlStorage.saveSpawner(data);
        }
    }

    /**
     * Removes the record at the block containing location. On MySQL the delete runs as an async
     * task.
     */
    public void deleteSpawner(Location location) {
        if (storageBackend.equalsIgnoreCase("MYSQL") && dataSource != null) {
            String sql = "DELETE FROM frosty_spawners WHERE world = ? AND x = ? AND y = ? AND z = ?";
            // World name and coordinates are captured before scheduling, so the task uses plain
            // values rather than the Location object.
            String world = location.getWorld().getName();
            int x = location.getBlockX();
            int y = location.getBlockY();
            int z = location.getBlockZ();

            Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
                try (Connection conn = dataSource.getConnection();
                     PreparedStatement stmt = conn.prepareStatement(sql)) {
                    stmt.setString(1, world);
                    stmt.setInt(2, x);
                    stmt.setInt(3, y);
                    stmt.setInt(4, z);
                    stmt.executeUpdate();
                } catch (SQLException e) {
                    plugin.getLogger().warning("Failed to delete spawner from MySQL: " + e.getMessage());
                }
            });
        } else if (yamlStorage != null) {
            yamlStorage.deleteSpawner(location);
        }
    }

    /**
     * Returns every loadable spawner, with newest created_at first on MySQL. A failed query is
     * logged and gives an empty or partial list instead of throwing.
     */
    public List<SpawnerData> loadAllSpawners() {
        List<SpawnerData> spawners = new ArrayList<>();

        if (storageBackend.equalsIgnoreCase("MYSQL") && dataSource != null) {
            String sql = "SELECT * FROM frosty_spawners ORDER BY created_at DESC";

            try (Connection conn = dataSource.getConnection();
                 Statement stmt = conn.createStatement();
                 ResultSet rs = stmt.executeQuery(sql)) {

                while (rs.next()) {
                    try {
                        World world = Bukkit.getWorld(rs.getString("world"));
                        // A row whose world is not loaded is skipped without a warning but stays
                        // in the table.
                        if (world == null) continue;

                        Location location = new Location(world, rs.getInt("x"), rs.getInt("y"), rs.getInt("z"));
                        spawners.add(readRow(rs, location));
                    } catch (Exception e) {
                        plugin.getLogger().warning("Failed to load spawner: " + e.getMessage());
                    }
                }

                plugin.getLogger().info("Loaded " + spawners.size() + " spawners from MySQL");

            } catch (SQLException e) {
                plugin.getLogger().severe("Failed to load spawners: " + e.getMessage());
            }
        } else if (yamlStorage != null) {
            return yamlStorage.loadAllSpawners();
        }

        return spawners;
    }

    /**
     * Closes whichever backends exist.
     */
    public void shutdown() {
        if (yamlStorage != null) {
            yamlStorage.shutdown();
        }

        // The isClosed check keeps a repeated shutdown from closing the pool and logging a second
        // time.
        if (dataSource != null && !dataSource.isClosed()) {
            dataSource.close();
            plugin.getLogger().info("MySQL connection closed");
        }
    }

    /**
     * Returns the configured text, which can read MYSQL even while YAML is serving requests after
     * a failed setup.
     */
    public String getStorageBackend() {
        return storageBackend;
    }

    // ── JSON export / import ────────────────────────────────────────────────

    /** Writes every spawner to the given JSON file. Returns the count written, or -1 on write failure. */
    public int exportToJson(File file) {
        // Reads through loadAllSpawners, so on MySQL any spawner in an unloaded world is left out.
        // With no spawners nothing is written and 0 is returned, so an existing file keeps its
        // content.
        List<SpawnerData> all = loadAllSpawners();
        if (all.isEmpty()) {
            return 0;
        }
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        JsonArray array = new JsonArray();
        for (SpawnerData data : all) {
            Location loc = data.getLocation();
            JsonObject obj = new JsonObject();
            // Keys match the table's column names and are the same keys importFromJson reads.
            // history uses the same colon and semicolon text format as the database column.
            obj.addProperty("world", loc.getWorld().getName());
            obj.addProperty("x", loc.getBlockX());
            obj.addProperty("y", loc.getBlockY());
            obj.addProperty("z", loc.getBlockZ());
            obj.addProperty("mob_type", data.getMobType().name());
            obj.addProperty("charges", data.getCharges());
            obj.addProperty("max_charges", data.getMaxCharges());
            obj.addProperty("owner", data.getOwner().toString());
            obj.addProperty("created_at", data.getCreatedAt());
            obj.addProperty("last_spawn", data.getLastSpawn());
            obj.addProperty("active", data.isActive());
            obj.addProperty("tier", data.getTier());
            obj.addProperty("stack_size", data.getStackSize());
            obj.addProperty("rent_price", data.getRentPricePerHour());
            obj.addProperty("rent_expiry", data.getRentExpiry());
            // renter_id is left out when unset, and import then leaves the renter empty.
            if (data.getRenterId() != null) {
                obj.addProperty("renter_id", data.getRenterId().toString());
            }
            obj.addProperty("looting_level", data.getLootingLevel());
            obj.addProperty("wisdom_level", data.getWisdomLevel());
            obj.addProperty("amount_level", data.getAmountLevel());
            obj.addProperty("efficiency_level", data.getEfficiencyLevel());
            obj.addProperty("history", encodeHistory(data.getHistory()));
            array.add(obj);
        }
        try {
            // Creates missing parent directories. Files.writeString replaces the content of an
            // existing file.
            file.getParentFile().mkdirs();
            Files.writeString(file.toPath(), gson.toJson(array));
            return all.size();
        } catch (IOException e) {
            plugin.getLogger().severe("Export failed: " + e.getMessage());
            return -1;
        }
    }

    /**
     * Reads a JSON file of spawners and stores them via the manager.
     * Entries referencing unloaded worlds or that fail to parse are skipped.
     *
     * @return the count of spawners imported, or -1 if the file cannot be read or parsed
     */
    public int importFromJson(File file) {
        // A read or parse failure returns -1 before anything is saved. A top-level value that is
        // not an array also fails, at getAsJsonArray.
        String json;
        try {
            json = Files.readString(file.toPath());
        } catch (IOException e) {
            plugin.getLogger().severe("Import read failed: " + e.getMessage());
            return -1;
        }

        JsonArray array;
        try {
            array = JsonParser.parseString(json).getAsJsonArray();
        } catch (Exception e) {
            plugin.getLogger().severe("Import parse failed: " + e.getMessage());
            return -1;
        }

        int count = 0;
        // Each element is handled on its own, so one bad entry is logged and skipped while the
        // others are still saved.
        for (JsonElement element : array) {
            try {
                JsonObject obj = element.getAsJsonObject();
                // The fields world through active are required. When one is missing, obj.get
                // returns null, the call on it throws, and the catch skips the entry.
                String worldName = obj.get("world").getAsString();
                World world = Bukkit.getWorld(worldName);
                if (world == null) {
                    plugin.getLogger().warning("Import: world '" + worldName + "' not found, skipping entry.");
                    continue;
                }
                Location loc = new Location(world, obj.get("x").getAsInt(), obj.get("y").getAsInt(), obj.get("z").getAsInt());
                EntityType mobType = EntityType.valueOf(obj.get("mob_type").getAsString());
                int charges = obj.get("charges").getAsInt();
                int maxCharges = obj.get("max_charges").getAsInt();
                UUID owner = UUID.fromString(obj.get("owner").getAsString());
                long createdAt = obj.get("created_at").getAsLong();
                long lastSpawn = obj.get("last_spawn").getAsLong();
                boolean active = obj.get("active").getAsBoolean();

                SpawnerData data = new SpawnerData(loc, mobType, charges, maxCharges, owner, createdAt, lastSpawn, active);
                // Optional fields that are absent keep whatever SpawnerData set in its
                // constructor.
                if (obj.has("tier")) data.setTier(obj.get("tier").getAsString());
                if (obj.has("stack_size")) data.setStackSize(obj.get("stack_size").getAsInt());
                if (obj.has("rent_price")) data.setRentPricePerHour(obj.get("rent_price").getAsDouble());
                if (obj.has("rent_expiry")) data.setRentExpiry(obj.get("rent_expiry").getAsLong());
                // A malformed renter_id throws and skips the whole entry, unlike readRow, which
                // drops only the renter.
                if (obj.has("renter_id")) data.setRenterId(UUID.fromString(obj.get("renter_id").getAsString()));
                if (obj.has("looting_level")) data.setLootingLevel(obj.get("looting_level").getAsInt());
                if (obj.has("wisdom_level")) data.setWisdomLevel(obj.get("wisdom_level").getAsInt());
                if (obj.has("amount_level")) data.setAmountLevel(obj.get("amount_level").getAsInt());
                if (obj.has("efficiency_level")) data.setEfficiencyLevel(obj.get("efficiency_level").getAsInt());
                if (obj.has("history")) data.setHistory(decodeHistory(obj.get("history").getAsString()));

                // On MySQL the write is asynchronous, so count reflects entries handed to
                // saveSpawner, not confirmed writes. An entry at an already used location replaces
                // that record.
                saveSpawner(data);
                count++;
            } catch (Exception e) {
                plugin.getLogger().warning("Import: skipping malformed entry — " + e.getMessage());
            }
        }
        return count;
    }
}
