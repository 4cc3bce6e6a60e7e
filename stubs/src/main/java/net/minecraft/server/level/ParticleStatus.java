// Stand-in for Minecraft's ParticleStatus: the particles setting (all, decreased, minimal).
package net.minecraft.server.level;

public enum ParticleStatus {
    ALL, DECREASED, MINIMAL
}
