// Stand-in for Minecraft's MouseButtonEvent: a mouse button pressed or released at a screen position.
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, MouseButtonInfo buttonInfo) {
    public int button() {
        return buttonInfo.button();
    }

    public int modifiers() {
        return buttonInfo.modifiers();
    }

    /** Which button, and the modifier keys held. */
    public record MouseButtonInfo(int button, int modifiers) {
    }
}
