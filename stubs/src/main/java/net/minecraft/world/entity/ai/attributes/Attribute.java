// Stand-in for Minecraft's Attribute: a named numeric property of living entities, with a default and range.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
    private final String descriptionId;
    private final double defaultValue;
    private final double minValue;
    private final double maxValue;

    protected Attribute(String descriptionId, double defaultValue, double minValue, double maxValue) {
        this.descriptionId = descriptionId;
        this.defaultValue = defaultValue;
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    public double getDefaultValue() {
        return defaultValue;
    }

    public double sanitizeValue(double v) {
        return Double.isNaN(v) ? minValue : Math.max(minValue, Math.min(maxValue, v));
    }

    public String getDescriptionId() {
        return descriptionId;
    }

    /** An attribute clamped to a range. */
    public static class RangedAttribute extends Attribute {
        public RangedAttribute(String descriptionId, double defaultValue, double minValue, double maxValue) {
            super(descriptionId, defaultValue, minValue, maxValue);
        }
    }
}
