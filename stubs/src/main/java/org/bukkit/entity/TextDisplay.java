package org.bukkit.entity;

import net.kyori.adventure.text.Component;

/** Stand-in for the Paper API's TextDisplay, written for ObmeRen's stand-in server. */
public interface TextDisplay extends Display {

    Component text();

    void text(Component text);

    void setShadowed(boolean shadowed);

    void setSeeThrough(boolean seeThrough);
}
