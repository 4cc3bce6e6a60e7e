// Stand-in for Minecraft's SwingAnimation: how an item swings the arm, and for how long.
package net.minecraft.world.item.component;

public record SwingAnimation(Type type, int duration) {
    public static final SwingAnimation DEFAULT = new SwingAnimation(Type.WHACK, 6);

    /** The same swing named by the item package's kind. */
    public SwingAnimation(net.minecraft.world.item.SwingAnimationType type, int duration) {
        this(Type.valueOf(type.name()), duration);
    }

    /** The kind of swing. */
    public enum Type {
        NONE, WHACK, STAB
    }
}
