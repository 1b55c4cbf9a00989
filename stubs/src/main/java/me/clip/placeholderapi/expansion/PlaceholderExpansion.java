package me.clip.placeholderapi.expansion;

import dev.obmeren.standin.Host;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

/** Stand-in for PlaceholderAPI's PlaceholderExpansion, written for ObmeRen's stand-in server. */
public abstract class PlaceholderExpansion {

    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    /** Whether the expansion stays registered across PlaceholderAPI reloads. */
    public boolean persist() { return false; }

    /** The value of the placeholder %identifier_params% for the player, or null when unknown. */
    public String onRequest(OfflinePlayer player, String params) { return null; }

    /** Records the expansion with PlaceholderAPI; false without PlaceholderAPI or when the identifier is taken. */
    public boolean register() {
        return Bukkit.getServer() instanceof Host host && host.registerExpansion(this);
    }
}
