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

    /** The game's own form: the button info as the top-level record. */
    public MouseButtonEvent(double x, double y, net.minecraft.client.input.MouseButtonInfo info) {
        this(x, y, new MouseButtonInfo(info.button(), info.modifiers()));
    }
}
