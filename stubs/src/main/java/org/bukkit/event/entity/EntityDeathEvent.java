package org.bukkit.event.entity;

import java.util.List;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

/** Stand-in for the Paper API's EntityDeathEvent, written for ObmeRen's stand-in server. */
public class EntityDeathEvent extends Event {

    private final Entity entity;
    private final List<ItemStack> drops;
    private int droppedExp;

    public EntityDeathEvent(Entity entity, List<ItemStack> drops, int droppedExp) {
        this.entity = entity;
        this.drops = drops;
        this.droppedExp = droppedExp;
    }

    public Entity getEntity() { return entity; }

    /** The live list of what will drop; handlers may change it. */
    public List<ItemStack> getDrops() { return drops; }

    public int getDroppedExp() { return droppedExp; }

    public void setDroppedExp(int exp) { this.droppedExp = exp; }
}
