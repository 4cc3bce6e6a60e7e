// Stand-in for Minecraft's RenderShape: whether the chunk renderer draws a block's model.
package net.minecraft.world.level.block;

public enum RenderShape {
    INVISIBLE, MODEL
}
