package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.InventoryHolder;

/** Stand-in for the Paper API's Player, written for ObmeRen's stand-in server. */
public interface Player extends HumanEntity, CommandSender, OfflinePlayer, InventoryHolder {

    @Override
    String getName();

    /** The block the player looks at, when it is no further away than this; else null. */
    Block getTargetBlockExact(int maxDistance);

    void playSound(Location location, Sound sound, float volume, float pitch);
}
