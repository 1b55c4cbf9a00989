package org.bukkit.command;

import net.kyori.adventure.audience.Audience;

/** Stand-in for the Paper API's CommandSender, written for ObmeRen's stand-in server. */
public interface CommandSender extends Audience {

    String getName();

    /** Legacy text; '§' codes are read as colours. */
    void sendMessage(String message);

    boolean hasPermission(String permission);

    boolean isOp();
}
