package dev.obmeren.standin;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.TextDisplay;
import org.bukkit.util.Transformation;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Stand-in for the Paper API's TextDisplay, written for ObmeRen's stand-in server. */
final class StandInTextDisplay extends StandInEntity implements TextDisplay {

    private Component text = Component.empty();
    private Billboard billboard = Billboard.FIXED;
    private float viewRange = 1.0f;
    private boolean shadowed;
    private boolean seeThrough;
    private Transformation transformation =
            new Transformation(new Vector3f(), new Quaternionf(), new Vector3f(1, 1, 1), new Quaternionf());
    private int interpolationDelay;
    private int interpolationDuration;

    StandInTextDisplay(StandInWorld world, int id, Location location) {
        super(world, id, EntityType.TEXT_DISPLAY, location);
    }

    @Override
    public Component text() { return text; }

    @Override
    public void text(Component text) { this.text = text == null ? Component.empty() : text; }

    @Override
    public void setShadowed(boolean shadowed) { this.shadowed = shadowed; }

    @Override
    public void setSeeThrough(boolean seeThrough) { this.seeThrough = seeThrough; }

    @Override
    public Billboard getBillboard() { return billboard; }

    /**
     * A null billboard is simply stored here, unlike Paper, which rejects it with an
     * IllegalArgumentException.
     */
    @Override
    public void setBillboard(Billboard billboard) { this.billboard = billboard; }

    @Override
    public void setViewRange(float range) { this.viewRange = range; }

    @Override
    public Transformation getTransformation() { return transformation; }

    /**
     * A null transformation is simply stored as well, where Paper throws an
     * IllegalArgumentException.
     */
    @Override
    public void setTransformation(Transformation transformation) { this.transformation = transformation; }

    @Override
    public void setInterpolationDelay(int ticks) { this.interpolationDelay = ticks; }

    @Override
    public void setInterpolationDuration(int ticks) { this.interpolationDuration = ticks; }

    @Override
    String describe() { return " \"" + Text.plain(text) + "\""; }
}
