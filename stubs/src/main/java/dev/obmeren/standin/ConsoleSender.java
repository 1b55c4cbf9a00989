package dev.obmeren.standin;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;

/** The server console as a command sender, written for ObmeRen's stand-in server; what it gets is printed as "[console] chat: text". */
final class ConsoleSender implements CommandSender {

    private final Host host;

    ConsoleSender(Host host) {
        this.host = host;
    }

    @Override public String getName() { return "CONSOLE"; }
    @Override public void sendMessage(String message) { host.print("[console] chat: " + Text.plainLegacy(message)); }
    @Override public void sendMessage(Component message) { host.print("[console] chat: " + Text.plain(message)); }
    @Override public boolean hasPermission(String permission) { return true; }
    @Override public boolean isOp() { return true; }
}
