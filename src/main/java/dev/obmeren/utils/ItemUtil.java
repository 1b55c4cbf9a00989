/*
 * Builds spawner ItemStacks whose block state carries the mob type, whose name and lore come from
 * lang templates, and whose persistent data holds plugin-namespaced entries. storeUpgrades and
 * restoreUpgrades copy tier and upgrade levels between SpawnerData and an item's PDC, so they can
 * be kept on the item and restored from it. The class holds no state beyond one shared serializer.
 */
package dev.obmeren.utils;

import dev.obmeren.ObmeRen;
import dev.obmeren.storage.SpawnerData;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.block.CreatureSpawner;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/**
 * Creates spawner items with legacy '&'-formatted (including hex) display names and lore.
 */
public final class ItemUtil {

    /**
     * Reads '&' colour codes and '&#RRGGBB' hex colours.
     */
    private static final LegacyComponentSerializer LEGACY =
            LegacyComponentSerializer.builder().character('&').hexCharacter('#').hexColors().build();

    private ItemUtil() {}

    public static ItemStack createSpawnerItem(ObmeRen plugin, EntityType mobType, int charges) {
        // Creates a full spawner, with max charges equal to charges.
        return createSpawnerItem(plugin, mobType, charges, charges);
    }

    public static ItemStack createSpawnerItem(ObmeRen plugin, EntityType mobType, int charges, int maxCharges) {
        ItemStack item = new ItemStack(Material.SPAWNER);
        // The cast relies on spawner item meta being a BlockStateMeta.
        BlockStateMeta meta = (BlockStateMeta) item.getItemMeta();
        CreatureSpawner spawner = (CreatureSpawner) meta.getBlockState();
        spawner.setSpawnedType(mobType);
        // The edited state has to be set back on the meta to be stored in the item.
        meta.setBlockState(spawner);

        String mobName = formatMobName(mobType.name());
        ConfigManager cm = plugin.getConfigManager();

        String rawName = cm.getLang().getString("item.name-format", "&b⚡ &6{mobType} Spawner");
        String resolvedName = rawName.replace("{mobType}", mobName);
        // Turning italic off overrides the italics Minecraft applies to custom names and lore.
        meta.displayName(LEGACY.deserialize(resolvedName).decoration(TextDecoration.ITALIC, false));

        List<String> rawLore = cm.getLang().getStringList("item.lore");
        // A missing or empty lore list falls back to the built-in lines.
        if (rawLore.isEmpty()) {
            rawLore = List.of(
                    "",
                    "&7Charges: &e{charges}/{maxCharges}",
                    "&7Status: &aReady to Place",
                    "",
                    "&c&l⚠ Only break with Silk Touch!"
            );
        }
        List<Component> lore = new ArrayList<>();
        for (String line : rawLore) {
            String resolved = line
                    .replace("{mobType}", mobName)
                    .replace("{charges}", String.valueOf(charges))
                    .replace("{maxCharges}", String.valueOf(maxCharges));
            lore.add(LEGACY.deserialize(resolved).decoration(TextDecoration.ITALIC, false));
        }
        meta.lore(lore);

        // Other code that reads these entries must use the same key names under this plugin's
        // namespace.
        meta.getPersistentDataContainer().set(
                new NamespacedKey(plugin, "frosty_spawner"), PersistentDataType.BOOLEAN, true);
        meta.getPersistentDataContainer().set(
                new NamespacedKey(plugin, "mob_type"), PersistentDataType.STRING, mobType.name());
        meta.getPersistentDataContainer().set(
                new NamespacedKey(plugin, "charges"), PersistentDataType.INTEGER, charges);
        meta.getPersistentDataContainer().set(
                new NamespacedKey(plugin, "max_charges"), PersistentDataType.INTEGER, maxCharges);

        // Meta edits reach the item only once the meta is set back.
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Write all current upgrade levels and tier into an item's PDC.
     */
    public static void storeUpgrades(ObmeRen plugin, ItemStack item, SpawnerData data) {
        // As with creation, the PDC writes apply only when the meta is set back at the end.
        ItemMeta meta = item.getItemMeta();
        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        pdc.set(new NamespacedKey(plugin, "tier"),             PersistentDataType.STRING,  data.getTier());
        pdc.set(new NamespacedKey(plugin, "looting_level"),    PersistentDataType.INTEGER, data.getLootingLevel());
        pdc.set(new NamespacedKey(plugin, "wisdom_level"),     PersistentDataType.INTEGER, data.getWisdomLevel());
        pdc.set(new NamespacedKey(plugin, "amount_level"),     PersistentDataType.INTEGER, data.getAmountLevel());
        pdc.set(new NamespacedKey(plugin, "efficiency_level"), PersistentDataType.INTEGER, data.getEfficiencyLevel());
        item.setItemMeta(meta);
    }

    /**
     * Restore upgrade levels and tier from an item's PDC back into SpawnerData.
     * Only writes values that are actually present in the PDC.
     */
    public static boolean restoreUpgrades(ObmeRen plugin, PersistentDataContainer pdc, SpawnerData data) {
        // Returns true if at least one key was present. Absent keys leave the matching field in
        // data unchanged, and values are not range-checked.
        boolean restored = false;
        String tier = pdc.get(new NamespacedKey(plugin, "tier"), PersistentDataType.STRING);
        if (tier != null) { data.setTier(tier); restored = true; }
        Integer v;
        if ((v = pdc.get(new NamespacedKey(plugin, "looting_level"),    PersistentDataType.INTEGER)) != null) { data.setLootingLevel(v);    restored = true; }
        if ((v = pdc.get(new NamespacedKey(plugin, "wisdom_level"),     PersistentDataType.INTEGER)) != null) { data.setWisdomLevel(v);     restored = true; }
        if ((v = pdc.get(new NamespacedKey(plugin, "amount_level"),     PersistentDataType.INTEGER)) != null) { data.setAmountLevel(v);     restored = true; }
        if ((v = pdc.get(new NamespacedKey(plugin, "efficiency_level"), PersistentDataType.INTEGER)) != null) { data.setEfficiencyLevel(v); restored = true; }
        return restored;
    }

    /**
     * "MOOSHROOM" becomes "Mooshroom"; underscores turn into spaces after lower-casing.
     */
    public static String formatMobName(String mobType) {
        return mobType.substring(0, 1).toUpperCase() +
               mobType.substring(1).toLowerCase().replace("_", " ");
    }
}
