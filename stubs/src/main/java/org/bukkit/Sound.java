package org.bukkit;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the Paper API's Sound, written for ObmeRen's stand-in server. */
public final class Sound {

    // Declared before the constants, which register themselves here.
    private static final Map<NamespacedKey, Sound> BY_KEY = new HashMap<>();

    public static final Sound UI_BUTTON_CLICK = new Sound("ui.button.click");
    public static final Sound BLOCK_CHEST_OPEN = new Sound("block.chest.open");
    public static final Sound BLOCK_CHEST_CLOSE = new Sound("block.chest.close");
    public static final Sound ENTITY_VILLAGER_NO = new Sound("entity.villager.no");
    public static final Sound ENTITY_PLAYER_LEVELUP = new Sound("entity.player.levelup");
    public static final Sound ENTITY_EXPERIENCE_ORB_PICKUP = new Sound("entity.experience_orb.pickup");
    public static final Sound BLOCK_NOTE_BLOCK_PLING = new Sound("block.note_block.pling");
    public static final Sound BLOCK_NOTE_BLOCK_BASS = new Sound("block.note_block.bass");
    public static final Sound BLOCK_STONE_PLACE = new Sound("block.stone.place");
    public static final Sound BLOCK_STONE_BREAK = new Sound("block.stone.break");
    public static final Sound BLOCK_AMETHYST_BLOCK_BREAK = new Sound("block.amethyst_block.break");
    public static final Sound BLOCK_BEACON_ACTIVATE = new Sound("block.beacon.activate");
    public static final Sound BLOCK_BEACON_DEACTIVATE = new Sound("block.beacon.deactivate");
    public static final Sound ENTITY_CHICKEN_EGG = new Sound("entity.chicken.egg");
    public static final Sound BLOCK_ANVIL_USE = new Sound("block.anvil.use");
    public static final Sound BLOCK_ENCHANTMENT_TABLE_USE = new Sound("block.enchantment_table.use");
    public static final Sound ENTITY_ENDERMAN_TELEPORT = new Sound("entity.enderman.teleport");

    private final NamespacedKey key;

    private Sound(String key) {
        this.key = NamespacedKey.minecraft(key);
        BY_KEY.put(this.key, this);
    }

    /**
     * Only the constants declared here are found, so the key of any other vanilla sound gives
     * null, unlike Paper's sound registry.
     */
    static Sound byKey(NamespacedKey key) {
        return BY_KEY.get(key);
    }

    public NamespacedKey getKey() { return key; }

    @Override
    public String toString() { return key.toString(); }
}
