// Stand-in for Minecraft's UvMapping: how a model's texture coordinates map onto a texture region; nothing is sampled here.
package net.minecraft.client.renderer.texture;

public interface UvMapping {
}
