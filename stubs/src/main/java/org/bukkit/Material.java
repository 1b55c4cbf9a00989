package org.bukkit;

import java.util.Locale;

/** Stand-in for the Paper API's Material, written for ObmeRen's stand-in server. */
public enum Material {
    AIR(64),
    SPAWNER(64),
    ARROW(64),
    BARRIER(64),
    BLAZE_ROD(64),
    BOOK(64),
    WRITABLE_BOOK(1),
    COMPASS(64),
    CLOCK(64),
    COPPER_INGOT(64),
    DIAMOND(64),
    EMERALD(64),
    EXPERIENCE_BOTTLE(64),
    FIREWORK_ROCKET(64),
    GOLDEN_SWORD(1),
    GOLD_INGOT(64),
    IRON_INGOT(64),
    GRAY_DYE(64),
    LIME_DYE(64),
    RED_DYE(64),
    CYAN_STAINED_GLASS_PANE(64),
    GRAY_STAINED_GLASS_PANE(64),
    BLACK_STAINED_GLASS_PANE(64),
    PURPLE_STAINED_GLASS_PANE(64),
    LIME_STAINED_GLASS_PANE(64),
    RED_STAINED_GLASS_PANE(64),
    NETHER_STAR(64),
    PAPER(64),
    NAME_TAG(64),
    PLAYER_HEAD(64),
    ENDER_PEARL(16),
    REDSTONE(64),
    REDSTONE_TORCH(64),
    LEVER(64),
    HOPPER(64),
    CHEST(64),
    ANVIL(64),
    OAK_SIGN(16),
    DIAMOND_PICKAXE(1),
    STONE(64),
    DIRT(64),
    REDSTONE_BLOCK(64),
    ROTTEN_FLESH(64),
    BONE(64),
    STRING(64),
    LEATHER(64),
    BEEF(64),
    PORKCHOP(64),
    FEATHER(64),
    WHITE_WOOL(64),
    COW_SPAWN_EGG(64),
    PIG_SPAWN_EGG(64),
    SHEEP_SPAWN_EGG(64),
    CHICKEN_SPAWN_EGG(64),
    RABBIT_SPAWN_EGG(64),
    HORSE_SPAWN_EGG(64),
    DONKEY_SPAWN_EGG(64),
    LLAMA_SPAWN_EGG(64),
    GOAT_SPAWN_EGG(64),
    BEE_SPAWN_EGG(64),
    FOX_SPAWN_EGG(64),
    CAT_SPAWN_EGG(64),
    WOLF_SPAWN_EGG(64),
    PARROT_SPAWN_EGG(64),
    TURTLE_SPAWN_EGG(64),
    AXOLOTL_SPAWN_EGG(64),
    FROG_SPAWN_EGG(64),
    ALLAY_SPAWN_EGG(64),
    SNIFFER_SPAWN_EGG(64),
    CAMEL_SPAWN_EGG(64),
    ARMADILLO_SPAWN_EGG(64),
    ZOMBIE_SPAWN_EGG(64),
    SKELETON_SPAWN_EGG(64),
    SPIDER_SPAWN_EGG(64),
    CREEPER_SPAWN_EGG(64),
    BLAZE_SPAWN_EGG(64),
    IRON_GOLEM_SPAWN_EGG(64);

    private final int maxStackSize;

    Material(int maxStackSize) {
        this.maxStackSize = maxStackSize;
    }

    public int getMaxStackSize() { return maxStackSize; }

    /** "stone", "STONE" or "minecraft:stone"; null when no material has that name. */
    public static Material matchMaterial(String name) {
        // Paper throws IllegalArgumentException for a null name.
        if (name == null) return null;
        // Paper neither trims nor uppercases before testing the lowercase "minecraft:" prefix, so
        // " stone" and "MINECRAFT:stone" give null there.
        String n = name.trim().toUpperCase(Locale.ROOT);
        if (n.startsWith("MINECRAFT:")) n = n.substring("MINECRAFT:".length());
        // Paper then also removes non-word characters, so "stone!" matches STONE there.
        n = n.replaceAll("\\s+", "_");
        try {
            return valueOf(n);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
