// Stand-in for Minecraft's UseEffects: what using an item does to its user (sprint, interact vibrations, move speed).
package net.minecraft.world.item.component;

public record UseEffects(boolean canSprint, boolean interactVibrations, float speedMultiplier) {
    public static final UseEffects DEFAULT = new UseEffects(false, true, 0.2F);
}
