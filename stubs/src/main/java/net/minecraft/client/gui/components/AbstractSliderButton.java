// Stand-in for Minecraft's AbstractSliderButton: a widget holding a value from 0 to 1 that the mouse drags.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

public abstract class AbstractSliderButton extends AbstractWidget {
    protected double value;

    public AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    protected abstract void updateMessage();

    protected abstract void applyValue();

    /**
     * Only clicks and drags move the value here, whereas Minecraft's slider also lets the left and
     * right arrow keys step it.
     */
    private void setValueFromMouse(double mouseX) {
        double old = value;
        value = Mth.clamp((mouseX - (getX() + 4)) / (width - 8), 0.0, 1.0);
        if (old != value) {
            applyValue();
        }
        updateMessage();
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        setValueFromMouse(event.x());
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double deltaX, double deltaY) {
        setValueFromMouse(event.x());
        return true;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(getX(), getY(), getX() + width, getY() + height, 0xFF404040);
        int handle = getX() + (int) (value * (width - 8));
        graphics.fill(handle, getY(), handle + 8, getY() + height, 0xFFC0C0C0);
    }
}
