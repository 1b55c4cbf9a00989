package dev.obmeren.standin;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/** Stand-in for the Paper API's PlayerInventory, written for ObmeRen's stand-in server: 36 slots, the main hand is slot 0. */
final class StandInPlayerInventory extends StandInInventory implements PlayerInventory {

    static final int MAIN_HAND = 0;

    StandInPlayerInventory(StandInPlayer owner) {
        super(owner, 36, Component.text(owner.getName()));
    }

    @Override
    public synchronized ItemStack getItemInMainHand() {
        ItemStack hand = getItem(MAIN_HAND);
        return hand != null ? hand : new ItemStack(Material.AIR, 0);
    }

    @Override
    public void setItemInMainHand(ItemStack item) { setItem(MAIN_HAND, item); }
}
