package org.bukkit.inventory;

/** Stand-in for the Paper API's EquipmentSlot, written for ObmeRen's stand-in server. */
public enum EquipmentSlot { HAND, OFF_HAND }
