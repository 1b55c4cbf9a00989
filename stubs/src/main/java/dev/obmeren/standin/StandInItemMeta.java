/*
 * Holds only a display name, lore and a data container; clone copies the lore and the container.
 */
package dev.obmeren.standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;

/** Stand-in for the Paper API's ItemMeta, written for ObmeRen's stand-in server. */
public class StandInItemMeta implements ItemMeta {

    private Component displayName;
    private List<Component> lore;
    private StandInDataContainer pdc = new StandInDataContainer();

    /** A fresh meta for an item of that type: spawners get a BlockStateMeta. */
    public static ItemMeta create(Material type) {
        // Only SPAWNER gets a BlockStateMeta in this stub, unlike Paper, which also gives one to
        // other block-entity items such as chests and furnaces.
        return type == Material.SPAWNER ? new StandInBlockStateMeta() : new StandInItemMeta();
    }

    @Override
    public boolean hasDisplayName() { return displayName != null; }

    @Override
    public Component displayName() { return displayName; }

    @Override
    public void displayName(Component name) { this.displayName = name; }

    @Override
    public boolean hasLore() { return lore != null && !lore.isEmpty(); }

    @Override
    public List<Component> lore() { return lore == null ? null : new ArrayList<>(lore); }

    @Override
    public void lore(List<? extends Component> lore) { this.lore = lore == null ? null : new ArrayList<>(lore); }

    @Override
    public PersistentDataContainer getPersistentDataContainer() { return pdc; }

    @Override
    public StandInItemMeta clone() {
        try {
            StandInItemMeta copy = (StandInItemMeta) super.clone();
            copy.lore = lore == null ? null : new ArrayList<>(lore);
            copy.pdc = pdc.copy();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || o.getClass() != getClass()) return false;
        StandInItemMeta m = (StandInItemMeta) o;
        return Objects.equals(displayName, m.displayName) && Objects.equals(emptyToNull(lore), emptyToNull(m.lore))
                && pdc.equals(m.pdc);
    }

    private static List<Component> emptyToNull(List<Component> l) { return l == null || l.isEmpty() ? null : l; }

    @Override
    public int hashCode() { return Objects.hash(displayName, emptyToNull(lore), pdc); }
}
