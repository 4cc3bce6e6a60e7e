// Stand-in for Minecraft's SwingAnimation: how an item swings the arm, and for how long.
package net.minecraft.world.item.component;

public record SwingAnimation(Type type, int duration) {
    public static final SwingAnimation DEFAULT = new SwingAnimation(Type.WHACK, 6);

    /** The kind of swing. */
    public enum Type {
        NONE, WHACK, STAB
    }
}
