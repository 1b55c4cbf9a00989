package org.bukkit.command;

/** Stand-in for the Paper API's Command, written for ObmeRen's stand-in server. */
public abstract class Command {

    private final String name;
    private final String usage;
    private final String permission;

    protected Command(String name, String usage, String permission) {
        this.name = name;
        this.usage = usage == null ? "/" + name : usage;
        this.permission = permission;
    }

    public String getName() { return name; }

    public String getUsage() { return usage; }

    /** The permission plugin.yml declares for the command, or null. */
    public String getPermission() { return permission; }
}
