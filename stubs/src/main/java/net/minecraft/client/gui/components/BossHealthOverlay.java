// Stand-in for Minecraft's BossHealthOverlay: the boss bars at the top of the HUD; the stand-in draws none.
package net.minecraft.client.gui.components;

public class BossHealthOverlay {
}
