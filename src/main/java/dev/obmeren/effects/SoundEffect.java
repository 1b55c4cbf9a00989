/*
 * Holds one sound setting as fixed values: the sound, its volume, its pitch and an on/off flag,
 * read through getters.
 */
package dev.obmeren.effects;

import org.bukkit.Sound;

/**
 * One configured sound: what plays, how loud, at what pitch, and whether it plays at all.
 */
public class SoundEffect {

    private final Sound sound;
    private final float volume;
    private final float pitch;
    /**
     * This is only stored; callers decide whether a disabled sound is skipped.
     */
    private final boolean enabled;

    public SoundEffect(Sound sound, float volume, float pitch, boolean enabled) {
        this.sound = sound;
        this.volume = volume;
        this.pitch = pitch;
        this.enabled = enabled;
    }

    public Sound getSound() { return sound; }
    public float getVolume() { return volume; }
    public float getPitch() { return pitch; }
    public boolean isEnabled() { return enabled; }

    @Override
    public String toString() {
        return "SoundEffect{" +
                "sound=" + sound +
                ", volume=" + volume +
                ", pitch=" + pitch +
                ", enabled=" + enabled +
                '}';
    }
}
