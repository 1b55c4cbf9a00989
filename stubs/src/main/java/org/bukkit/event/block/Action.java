package org.bukkit.event.block;

/** Stand-in for the Paper API's Action, written for ObmeRen's stand-in server. */
public enum Action { LEFT_CLICK_BLOCK, RIGHT_CLICK_BLOCK, LEFT_CLICK_AIR, RIGHT_CLICK_AIR, PHYSICAL }
