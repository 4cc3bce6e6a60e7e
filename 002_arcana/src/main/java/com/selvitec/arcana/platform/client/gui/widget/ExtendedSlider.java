package com.selvitec.arcana.platform.client.gui.widget;

import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.network.chat.Component;

/**
 * A slider over the real range [minValue, maxValue], snapped to stepSize. The parent's value field
 * holds only the 0-1 position.
 */
public class ExtendedSlider extends AbstractSliderButton {
    
    protected final Component prefix;
    protected final Component suffix;
    protected double minValue;
    protected double maxValue;
    protected double stepSize;
    protected int precision;
    protected boolean drawString;
    protected int fgColor = 0xFFFFFF; // Text color
    
    public void setFGColor(int color) {
        this.fgColor = color;
    }
    
    public int getFGColor() {
        return this.fgColor;
    }
    
    public ExtendedSlider(int x, int y, int width, int height, 
                       Component prefix, Component suffix,
                       double minValue, double maxValue, double currentValue,
                       double stepSize, int precision, boolean drawString) {
        // The parent's starting position of 0.0 is replaced below, after the range fields that
        // toNormalised reads have been set.
        super(x, y, width, height, prefix, 0.0);
        this.prefix = prefix;
        this.suffix = suffix;
        this.minValue = minValue;
        this.maxValue = maxValue;
        // A step of zero or less falls back to 1.0, which keeps getValue from dividing by zero.
        this.stepSize = stepSize <= 0.0 ? 1.0 : stepSize;
        this.precision = precision;
        this.drawString = drawString;
        
        // Convert current value to 0-1 range for parent class
        this.value = toNormalised(currentValue);
        updateMessage();
    }
    
    /** Converts a real value in [minValue..maxValue] to a 0-1 slider position. */
    private double toNormalised(double real) {
        double span = maxValue - minValue;
        // An empty range maps every value to 0. Out-of-range values are clamped, e.g. min 0, max
        // 10, real 15 gives 1.0.
        return span == 0 ? 0.0 : Math.max(0.0, Math.min(1.0, (real - minValue) / span));
    }

    public double getValue() {
        double real = minValue + this.value * (maxValue - minValue);
        // Steps count from minValue. For example, with min 1, max 10 and step 2,
        // position 0 gives real 1, which stays 1.
        double stepped = minValue + Math.round((real - minValue) / stepSize) * stepSize;
        // The clamp stops a rounded step from landing outside the range.
        return Math.max(minValue, Math.min(maxValue, stepped));
    }

    public int getValueInt() {
        return (int) Math.round(getValue());
    }
    
    /** Sets the slider position from a real value. */
    public void setValue(double real) {
        this.value = toNormalised(real);
        updateMessage();
    }

    public double getMinValue() {
        return minValue;
    }
    
    public double getMaxValue() {
        return maxValue;
    }

    protected void updateMessage() {
        if (drawString) {
            String valueString;
            if (precision > 0) {
                double value = getValue();
                // precision sets the number of decimals, e.g. 2 shows 3.14, using the default
                // locale's separator. A precision of zero or less shows a rounded whole number.
                String format = "%." + precision + "f";
                valueString = String.format(format, value);
            } else {
                valueString = String.valueOf(Math.round(getValue()));
            }
            setMessage(Component.literal(prefix.getString() + valueString + suffix.getString()));
        } else {
            setMessage(Component.empty());
        }
    }

    @Override
    protected void applyValue() {
        // This method is called when the slider value changes
        // Override if you need custom behavior
    }
}
