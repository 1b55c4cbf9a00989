package org.bukkit.event;

/** Stand-in for the Paper API's Event, written for ObmeRen's stand-in server. */
public abstract class Event {

    public String getEventName() { return getClass().getSimpleName(); }
}
