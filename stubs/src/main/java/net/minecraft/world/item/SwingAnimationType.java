// Stand-in for Minecraft's SwingAnimationType: the kind of arm swing an item makes.
package net.minecraft.world.item;

public enum SwingAnimationType {
    NONE, WHACK, STAB
}
