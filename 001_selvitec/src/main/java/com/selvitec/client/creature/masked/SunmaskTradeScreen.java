/*
 * Shows a sunmask's current offer and lets the player ask for the trade; the client only sends a
 * button click with the menu's container id. Each frame it looks up the sunmask through the menu,
 * draws the asked price and the goods, and enables the button only when the input slot matches the
 * price. The button and the drawing share leftPos and topPos, which super.init() sets.
 */
package com.selvitec.client.creature.masked;

import com.selvitec.SelvitecMaxMod;
import com.selvitec.creature.masked.SunmaskEntity;
import com.selvitec.creature.masked.SunmaskTradeMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/** Client screen for {@link SunmaskTradeMenu}: the sunmask's asked price and its goods, and the trade button. */
public class SunmaskTradeScreen extends AbstractContainerScreen<SunmaskTradeMenu> {
    private static final Identifier BACKGROUND = SelvitecMaxMod.id("textures/gui/sunmask_trade.png");

    /**
     * Offsets from the background's top-left corner; init adds leftPos and topPos to them.
     */
    private static final int TRADE_BUTTON_X = 115;
    private static final int TRADE_BUTTON_Y = 52;

    private Button tradeButton;

    public SunmaskTradeScreen(SunmaskTradeMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    protected void init() {
        super.init();
        // Built after super.init() so that leftPos and topPos are already set when the button is
        // placed.
        this.tradeButton = this.addRenderableWidget(
                Button.builder(Component.translatable("gui.selvitec.sunmask.trade"), button -> {
                            // The server's menu decides whether the trade happens.
                            if (this.minecraft != null && this.minecraft.gameMode != null) {
                                this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId,
                                        SunmaskTradeMenu.BUTTON_TRADE);
                            }
                        })
                        .pos(this.leftPos + TRADE_BUTTON_X, this.topPos + TRADE_BUTTON_Y)
                        .size(56, 20)
                        .build());
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // The source region and the texture size both equal the image size, so the whole texture
        // is drawn once at one-to-one scale.
        graphics.blit(RenderPipelines.GUI_TEXTURED, BACKGROUND, this.leftPos, this.topPos,
                0.0F, 0.0F, this.imageWidth, this.imageHeight, this.imageWidth, this.imageHeight);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        // With no client level, no sunmask is looked up and the button stays off.
        final SunmaskEntity sunmask = this.minecraft.level == null ? null : this.menu.sunmaskEntity(this.minecraft.level);
        // Without a loaded sunmask, or once its offer is gone, nothing can be traded.
        if (sunmask != null && sunmask.isOfferingTrade()) {
            final ItemStack price = sunmask.viewOfferInput();
            graphics.item(price, this.leftPos + 68, this.topPos + 24);
            graphics.item(sunmask.getOfferOutput(), this.leftPos + 134, this.topPos + 24);
            final ItemStack paid = this.menu.inputSlot().getItem();
            // With a price of 3 of an item, 5 matching items enable the button; 2 of them, or the
            // same item with other components, do not.
            this.tradeButton.active = ItemStack.isSameItemSameComponents(paid, price) && paid.getCount() >= price.getCount();
        } else {
            this.tradeButton.active = false;
        }
        // Extracted last so tooltips sit over the items drawn above.
        this.extractTooltip(graphics, mouseX, mouseY);
    }
}
