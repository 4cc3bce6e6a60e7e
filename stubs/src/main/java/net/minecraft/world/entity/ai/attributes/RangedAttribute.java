// Stand-in for Minecraft's RangedAttribute: an attribute whose values are clamped to a minimum and maximum.
package net.minecraft.world.entity.ai.attributes;

public class RangedAttribute extends Attribute {
    public double minValue;
    /** Public and changeable, as mods widen it (e.g. to raise the attack damage cap). */
    public double maxValue;

    public RangedAttribute(String descriptionId, double defaultValue, double minValue, double maxValue) {
        super(descriptionId, defaultValue, minValue, maxValue);
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    public double getMinValue() {
        return minValue;
    }

    public double getMaxValue() {
        return maxValue;
    }

    @Override
    public double sanitizeValue(double v) {
        return Double.isNaN(v) ? minValue : Math.max(minValue, Math.min(maxValue, v));
    }
}
