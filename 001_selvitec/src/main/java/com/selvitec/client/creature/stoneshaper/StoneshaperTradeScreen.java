/*
 * Container screen for StoneshaperTradeMenu that draws a fixed background, the boss's desired
 * item, a display-only gauntlet and a begin button. Each frame it looks up the boss through the
 * menu and the client level. The button is enabled only while the input slot holds an item the
 * boss accepts and the menu reports no obstruction. Pressing it sends a BeginTrialPayload carrying
 * the boss's entity id.
 */
package com.selvitec.client.creature.stoneshaper;

import com.selvitec.SelvitecMaxMod;
import com.selvitec.creature.stoneshaper.StoneshaperEntity;
import com.selvitec.creature.stoneshaper.StoneshaperTrade;
import com.selvitec.creature.stoneshaper.StoneshaperTradeMenu;
import com.selvitec.registry.SelvitecItems;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * The stoneshaper's trade GUI. Shows the item the stoneshaper wants and the gauntlet it
 * offers; the button asks the server to begin the trial.
 */
public class StoneshaperTradeScreen extends AbstractContainerScreen<StoneshaperTradeMenu> {
    private static final Identifier BACKGROUND =
            SelvitecMaxMod.id("textures/gui/stoneshaper_trade.png");

    /** Display-only stack of the gauntlet offered in return. */
    private final ItemStack output = new ItemStack(SelvitecItems.QUARRY_GAUNTLET);

    private Button beginButton;

    public StoneshaperTradeScreen(StoneshaperTradeMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    /**
     * Gives null when no level is loaded or when the menu's lookup yields anything other than a
     * StoneshaperEntity, null included.
     */
    private StoneshaperEntity boss() {
        Level level = minecraft.level;
        return level == null || !(menu.bossEntity(level) instanceof StoneshaperEntity e) ? null : e;
    }

    @Override
    protected void init() {
        super.init();
        // super.init runs first so leftPos and topPos are set; the button's position is an offset
        // from them and moves with the panel.
        beginButton = addRenderableWidget(Button.builder(
                Component.translatable("gui.selvitec.stoneshaper.trade.begin"),
                b -> {
                    // The boss is looked up again at click time; if it is gone, the click sends
                    // nothing.
                    StoneshaperEntity boss = boss();
                    if (boss != null) ClientPlayNetworking.send(
                            new StoneshaperTrade.BeginTrialPayload(boss.getId()));
                })
                .pos(leftPos + 115, topPos + 52)
                .size(56, 20)
                .build());
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // The whole texture is drawn at imageWidth by imageHeight, with those same values given as
        // the texture size, so it maps one to one.
        graphics.blit(RenderPipelines.GUI_TEXTURED, BACKGROUND, leftPos, topPos,
                0f, 0f, imageWidth, imageHeight, imageWidth, imageHeight);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        StoneshaperEntity boss = boss();
        if (boss != null) {
            graphics.item(boss.getDesires(), leftPos + 68, topPos + 24);
            graphics.item(output, leftPos + 134, topPos + 24);
            // Re-evaluated every frame, so the button follows changes in the input slot and the
            // obstruction state.
            boolean paying = boss.doesItemSatisfyDesire(menu.inputSlot().getItem());
            beginButton.active = paying && !menu.obstructed();
        }
        // Tooltips are extracted last, after the boss's items.
        extractTooltip(graphics, mouseX, mouseY);
    }
}
