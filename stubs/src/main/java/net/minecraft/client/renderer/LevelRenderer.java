// Stand-in for Minecraft's LevelRenderer: draws no level; only the storage that what is drawn with the level is submitted to, and counted.
package net.minecraft.client.renderer;

public class LevelRenderer {
    private final SubmitNodeStorage submitNodeStorage = new SubmitNodeStorage();
}
