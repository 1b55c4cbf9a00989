package dev.obmeren.standin;

import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/** A plugin's logger for ObmeRen's stand-in server: each record is printed as "[PLUGIN] LEVEL: message". */
final class PluginLogger extends Logger {

    PluginLogger(Host host, String pluginName) {
        super(pluginName, null);
        // Records skip parent handlers here, while Bukkit's plugin logger hands them on to the
        // server's logger.
        setUseParentHandlers(false);
        SimpleFormatter formatter = new SimpleFormatter();
        addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                if (!isLoggable(record)) return;
                String line = "[" + pluginName + "] " + record.getLevel().getName() + ": " + formatter.formatMessage(record);
                if (record.getThrown() != null) host.printError(line, record.getThrown());
                else host.print(line);
            }

            @Override public void flush() {}

            @Override public void close() {}
        });
    }
}
