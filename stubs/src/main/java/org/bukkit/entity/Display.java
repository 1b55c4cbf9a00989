package org.bukkit.entity;

import org.bukkit.util.Transformation;

/** Stand-in for the Paper API's Display, written for ObmeRen's stand-in server. */
public interface Display extends Entity {

    enum Billboard { FIXED, VERTICAL, HORIZONTAL, CENTER }

    Billboard getBillboard();

    void setBillboard(Billboard billboard);

    void setViewRange(float range);

    Transformation getTransformation();

    void setTransformation(Transformation transformation);

    void setInterpolationDelay(int ticks);

    void setInterpolationDuration(int ticks);
}
