package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

/** Stand-in for the Paper API's Item (a dropped item), written for ObmeRen's stand-in server. */
public interface Item extends Entity {

    ItemStack getItemStack();
}
