// Stand-in for Minecraft's LevelRenderer: the type only; the stand-in draws no level, so none is made.
package net.minecraft.client.renderer;

public class LevelRenderer {
}
