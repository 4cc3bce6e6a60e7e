// Stand-in for Minecraft's GameRule: one named world rule with its default value.
package net.minecraft.world.level.gamerules;

public record GameRule<T>(String id, T defaultValue) {
}
