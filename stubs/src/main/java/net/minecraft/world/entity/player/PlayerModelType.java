// Stand-in for Minecraft's PlayerModelType: whether a skin uses the slim (three-pixel) or wide arms.
package net.minecraft.world.entity.player;

public enum PlayerModelType {
    SLIM,
    WIDE
}
