// Stand-in for Minecraft's BannerPattern: one pattern a loom weaves, with its texture and name.
package net.minecraft.world.level.block.entity;

import net.minecraft.resources.Identifier;

public record BannerPattern(Identifier assetId, String translationKey) {
}
