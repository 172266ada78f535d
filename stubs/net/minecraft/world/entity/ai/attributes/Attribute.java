// Stand-in for Minecraft's Attribute: only what this mod calls, written from its calls.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
    private final String descriptionId;
    private final double min;
    private final double max;

    public Attribute(String descriptionId, double min, double max) {
        this.descriptionId = descriptionId;
        this.min = min;
        this.max = max;
    }

    /** Clamps a computed value into this attribute's range. */
    public double sanitize(double value) {
        return Double.isNaN(value) ? min : Math.max(min, Math.min(max, value));
    }

    @Override
    public String toString() { return descriptionId; }
}
