package dev.obmeren;

import dev.obmeren.standin.StandInServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts ObmeRen in the stand-in server in-process, with its data folder in a temporary folder,
 * and drives it with the server's console lines.
 */
abstract class PluginTest {

    @TempDir
    Path dir;

    StandInServer server;

    /** What onEnable and the first ticks printed. */
    String startOutput;

    /** Starts with Vault and PlaceholderAPI, config.yml changed by the given path/value pairs. */
    void start(Object... config) {
        startServer(true, true, config);
    }

    void startServer(boolean vault, boolean papi, Object... config) {
        try {
            if (config.length > 0) writeConfig(config);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server = new StandInServer(dir.toFile(), new PrintStream(OutputStream.nullOutputStream()), vault, papi);
        server.loadPluginFromClasspath();
        // The deferred startup task runs on the first tick after onEnable.
        startOutput = server.start() + server.execute("tick 2");
    }

    /** Stops the running server and starts a new one on the same folder. */
    String restart(Object... config) {
        String stopped = server.stop();
        start(config);
        return stopped;
    }

    String run(String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) out.append(server.execute(line));
        return out.toString();
    }

    File file(String name) {
        return new File(dir.toFile(), "plugins/ObmeRen/" + name);
    }

    String read(String name) throws IOException {
        return Files.readString(file(name).toPath(), StandardCharsets.UTF_8);
    }

    private void writeConfig(Object... pairs) throws IOException {
        File file = file("config.yml");
        YamlConfiguration yaml = file.exists() ? YamlConfiguration.loadConfiguration(file)
                : YamlConfiguration.loadConfiguration(new InputStreamReader(
                        getClass().getResourceAsStream("/config.yml"), StandardCharsets.UTF_8));
        for (int i = 0; i < pairs.length; i += 2) yaml.set((String) pairs[i], pairs[i + 1]);
        yaml.save(file);
    }

    @AfterEach
    void stopServer() {
        if (server != null) server.stop();
    }
}
