package dev.obmeren.standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.block.CreatureSpawner;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.bukkit.inventory.meta.ItemMeta;

/** Plain-text forms of components, items and places for the stand-in server's output. */
final class Text {

    private Text() {}

    static String plain(Component c) {
        return c == null ? "" : PlainTextComponentSerializer.plainText().serialize(c);
    }

    /** Legacy text with '§' codes, without the codes. */
    static String plainLegacy(String s) {
        return s == null ? "null" : plain(LegacyComponentSerializer.legacySection().deserialize(s));
    }

    /** "world X Y Z" in block coordinates. */
    static String at(Location l) {
        return (l.getWorld() == null ? "null" : l.getWorld().getName())
                + " " + l.getBlockX() + " " + l.getBlockY() + " " + l.getBlockZ();
    }

    /** "world X Y Z" with the exact coordinates, whole numbers without ".0". */
    static String exact(Location l) {
        return (l.getWorld() == null ? "null" : l.getWorld().getName())
                + " " + num(l.getX()) + " " + num(l.getY()) + " " + num(l.getZ());
    }

    static String num(double d) {
        // Whole finite values drop the fraction: 3.0 gives "3", 3.5 stays "3.5", and infinities
        // keep their usual text.
        if (d == Math.rint(d) && !Double.isInfinite(d)) return String.valueOf((long) d);
        return String.valueOf(d);
    }

    /**
     * Locale.ROOT keeps the decimal point a dot, so 2.5 gives "2.50".
     */
    static String money(double d) { return String.format(Locale.ROOT, "%.2f", d); }

    /**
     * MATERIAL xAMOUNT ["name"] [lore=["line", ...]] [ench=[key level, ...]] [spawns=TYPE]
     * [data={namespace:key=value, ...}]
     */
    static String item(ItemStack item) {
        if (item == null) return "AIR x0";
        StringBuilder sb = new StringBuilder(item.getType().name()).append(" x").append(item.getAmount());
        ItemMeta meta = item.hasItemMeta() ? item.getItemMeta() : null;
        if (meta != null && meta.hasDisplayName()) sb.append(" \"").append(plain(meta.displayName())).append('"');
        if (meta != null && meta.hasLore()) {
            List<String> lines = new ArrayList<>();
            for (Component c : meta.lore()) lines.add('"' + plain(c) + '"');
            sb.append(" lore=[").append(String.join(", ", lines)).append(']');
        }
        if (!item.getEnchantments().isEmpty()) {
            List<String> e = new ArrayList<>();
            for (Map.Entry<Enchantment, Integer> en : item.getEnchantments().entrySet()) {
                e.add(en.getKey().getKey().getKey() + " " + en.getValue());
            }
            sb.append(" ench=[").append(String.join(", ", e)).append(']');
        }
        if (meta instanceof BlockStateMeta bsm && bsm.getBlockState() instanceof CreatureSpawner cs
                && cs.getSpawnedType() != null) {
            sb.append(" spawns=").append(cs.getSpawnedType().name());
        }
        if (meta != null && !meta.getPersistentDataContainer().isEmpty()) {
            StandInDataContainer pdc = (StandInDataContainer) meta.getPersistentDataContainer();
            // Sorting by "namespace:key" text fixes the order; a Byte prints as true when nonzero.
            Map<String, String> sorted = new TreeMap<>();
            for (Map.Entry<NamespacedKey, Object> en : pdc.raw().entrySet()) {
                Object v = en.getValue();
                sorted.put(en.getKey().toString(), v instanceof Byte b ? String.valueOf(b != 0) : String.valueOf(v));
            }
            List<String> d = new ArrayList<>();
            sorted.forEach((k, v) -> d.add(k + "=" + v));
            sb.append(" data={").append(String.join(", ", d)).append('}');
        }
        return sb.toString();
    }
}
