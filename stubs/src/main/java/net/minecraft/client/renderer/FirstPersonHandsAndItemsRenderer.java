// Stand-in for Minecraft's FirstPersonHandsAndItemsRenderer: draws the player's hands and held items in first person; frames are not run here.
package net.minecraft.client.renderer;

import net.minecraft.client.Minecraft;

public class FirstPersonHandsAndItemsRenderer {
    private final Minecraft minecraft;

    public FirstPersonHandsAndItemsRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }
}
