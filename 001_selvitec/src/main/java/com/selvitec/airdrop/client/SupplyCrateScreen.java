package com.selvitec.airdrop.client;

import com.selvitec.airdrop.SupplyCrateMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

/**
 * The supply-crate menu: the panel art fills the frame, and the contents slide up into place on the
 * settle spring.
 */
public class SupplyCrateScreen extends AbstractContainerScreen<SupplyCrateMenu> {
    static final Identifier PANEL = Identifier.fromNamespaceAndPath("selvitec", "textures/gui/supply_crate.png");

    private static final int PANEL_WIDTH = 176;
    private static final int PANEL_HEIGHT = 166;
    private static final double SLIDE_PIXELS = 12.0;

    /** When this screen appeared — the spring's clock runs from here. */
    private final long openedAt = System.nanoTime();

    public SupplyCrateScreen(SupplyCrateMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, PANEL_WIDTH, PANEL_HEIGHT);
    }

    /** The settle spring's progress now: rises with an overshoot, then holds at 1. */
    private float springProgress() {
        // No clamping is needed here, because Spring.value returns 1 from 1.5 s on and the offset
        // then settles at 0.
        double elapsed = (System.nanoTime() - openedAt) / 1e9;
        return Spring.value(elapsed);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.blit(RenderPipelines.GUI_TEXTURED, PANEL, leftPos, topPos, 0, 0, PANEL_WIDTH, PANEL_HEIGHT,
                PANEL_WIDTH, PANEL_HEIGHT);
    }

    /** How far below rest the contents sit right now — tracks the spring's whole arc, overshoot included. */
    private int offsetY() {
        // The contents start 12 pixels below rest on opening. Overshoot above 1 gives a negative
        // offset: progress 1.05 gives round(-0.6) = -1, lifting the contents one pixel above rest.
        return (int) Math.round((1.0 - springProgress()) * SLIDE_PIXELS);
    }

    @Override
    protected void extractSlot(GuiGraphicsExtractor graphics, Slot slot, int mouseX, int mouseY) {
        // Empty slots show nothing: the illustrated well is the slot, drawn in the panel beneath.
        if (!slot.hasItem()) return;
        super.extractSlot(graphics, slot, mouseX, mouseY);
    }

    @Override
    public void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // The push and pop keep the slide from reaching anything drawn after the contents.
        graphics.pose().pushMatrix();
        graphics.pose().translate(0, offsetY());
        super.extractContents(graphics, mouseX, mouseY, partialTick);
        graphics.pose().popMatrix();
    }
}
