package org.bukkit.inventory.meta;

import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.persistence.PersistentDataContainer;

/** Stand-in for the Paper API's ItemMeta, written for ObmeRen's stand-in server. */
public interface ItemMeta extends Cloneable {

    boolean hasDisplayName();

    Component displayName();

    void displayName(Component name);

    boolean hasLore();

    /** A copy of the lore, or null without lore. */
    List<Component> lore();

    void lore(List<? extends Component> lore);

    PersistentDataContainer getPersistentDataContainer();

    ItemMeta clone();
}
