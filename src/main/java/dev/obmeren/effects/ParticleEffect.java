/*
 * Holds one particle setting as fixed values. The values are set in the constructor and read
 * through getters, and toString prints the three axis offsets joined by slashes.
 */
package dev.obmeren.effects;

import org.bukkit.Particle;

/**
 * One configured particle burst: the particle, how many, how far they spread on each axis, their
 * speed, and whether it shows at all.
 */
public class ParticleEffect {

    private final Particle particle;
    /**
     * The number of particles in one burst.
     */
    private final int count;
    private final double offsetX;
    private final double offsetY;
    private final double offsetZ;
    private final double speed;
    /**
     * This is only stored here; nothing in this class checks it before use.
     */
    private final boolean enabled;

    public ParticleEffect(Particle particle, int count, double offsetX, double offsetY, double offsetZ,
                          double speed, boolean enabled) {
        this.particle = particle;
        this.count = count;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.offsetZ = offsetZ;
        this.speed = speed;
        this.enabled = enabled;
    }

    public Particle getParticle() { return particle; }
    public int getCount() { return count; }
    public double getOffsetX() { return offsetX; }
    public double getOffsetY() { return offsetY; }
    public double getOffsetZ() { return offsetZ; }
    public double getSpeed() { return speed; }
    public boolean isEnabled() { return enabled; }

    @Override
    public String toString() {
        // For example, offsets 0.5, 1.0 and 0.5 print as "offset=0.5/1.0/0.5".
        return "ParticleEffect{" +
                "particle=" + particle +
                ", count=" + count +
                ", offset=" + offsetX + "/" + offsetY + "/" + offsetZ +
                ", speed=" + speed +
                ", enabled=" + enabled +
                '}';
    }
}
