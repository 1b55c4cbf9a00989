package org.bukkit.util;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Stand-in for the Paper API's Transformation, written for ObmeRen's stand-in server. */
public class Transformation {

    private final Vector3f translation;
    private final Quaternionf leftRotation;
    private final Vector3f scale;
    private final Quaternionf rightRotation;

    /**
     * A null argument fails here with JOML's NullPointerException, where Paper throws
     * IllegalArgumentException; this stub also lacks Paper's equals and hashCode.
     */
    public Transformation(Vector3f translation, Quaternionf leftRotation, Vector3f scale, Quaternionf rightRotation) {
        this.translation = new Vector3f(translation);
        this.leftRotation = new Quaternionf(leftRotation);
        this.scale = new Vector3f(scale);
        this.rightRotation = new Quaternionf(rightRotation);
    }

    public Vector3f getTranslation() { return new Vector3f(translation); }

    public Quaternionf getLeftRotation() { return new Quaternionf(leftRotation); }

    public Vector3f getScale() { return new Vector3f(scale); }

    public Quaternionf getRightRotation() { return new Quaternionf(rightRotation); }
}
