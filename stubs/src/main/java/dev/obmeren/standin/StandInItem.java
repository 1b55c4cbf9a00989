package dev.obmeren.standin;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

/** Stand-in for the Paper API's Item (a dropped item), written for ObmeRen's stand-in server. */
final class StandInItem extends StandInEntity implements Item {

    private final ItemStack stack;

    StandInItem(StandInWorld world, int id, Location location, ItemStack stack) {
        super(world, id, EntityType.ITEM, location);
        this.stack = stack;
    }

    @Override
    public ItemStack getItemStack() { return stack; }

    @Override
    String describe() { return " " + Text.item(stack); }
}
