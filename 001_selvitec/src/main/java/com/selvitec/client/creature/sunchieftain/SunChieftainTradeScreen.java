/*
 * Renders the Sun Chieftain trade screen: a textured background, a trade button and, while the
 * menu's boss entity can be found in the client level, icons of the wanted item and the sunflower
 * reward. The button does no trading locally; pressing it sends inventory button click 0 for this
 * menu's container id through the game mode. On each render pass the screen re-checks the input
 * slot and enables the button only when that slot holds the wanted item in at least the wanted
 * count.
 */
package com.selvitec.client.creature.sunchieftain;

import com.selvitec.SelvitecMaxMod;
import com.selvitec.creature.sunchieftain.SunChieftainEntity;
import com.selvitec.creature.sunchieftain.SunChieftainTradeMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/** Client screen for {@link SunChieftainTradeMenu}. */
public class SunChieftainTradeScreen extends AbstractContainerScreen<SunChieftainTradeMenu> {

    /**
     * The background is drawn at imageWidth by imageHeight and those same values are passed as the
     * texture size, so the whole image is used at the panel's size.
     */
    private static final Identifier BACKGROUND = SelvitecMaxMod.id(
            "textures/gui/sunmask_trade.png");

    /**
     * These are offsets from the panel's top-left corner (leftPos, topPos). Init adds them, so the
     * 56 by 20 button moves with the panel; for example, leftPos 100 puts the button at x 215.
     */
    private static final int TRADE_BUTTON_X = 115;
    private static final int TRADE_BUTTON_Y = 52;

    /**
     * Icon only.
     */
    private final ItemStack desire = new ItemStack(
            SunChieftainEntity.DESIRE_ITEM, SunChieftainEntity.DESIRE_COUNT);
    private final ItemStack sun = new ItemStack(Items.SUNFLOWER);
    private Button tradeButton;

    public SunChieftainTradeScreen(SunChieftainTradeMenu menu, Inventory inventory,
                                   Component title) {
        super(menu, inventory, title);
    }

    /**
     * Looks the boss up through the menu in the client level. It returns null when there is no
     * level or when the entity found is not a Sun Chieftain, and a null result skips the icons and
     * the button check below.
     */
    private SunChieftainEntity boss() {
        Level level = this.minecraft.level;
        Entity entity = level == null ? null : this.menu.bossEntity(level);
        return entity instanceof SunChieftainEntity boss ? boss : null;
    }

    @Override
    protected void init() {
        // The super call computes leftPos and topPos, and the button position below depends on
        // them.
        super.init();
        this.tradeButton = this.addRenderableWidget(
                Button.builder(Component.translatable("gui.selvitec.sun_chieftain.trade.begin"),
                                button -> {
                                    // Without a game mode the click is dropped. Button id 0 is the
                                    // only id this screen sends.
                                    if (this.minecraft != null && this.minecraft.gameMode != null) {
                                        this.minecraft.gameMode.handleInventoryButtonClick(
                                                this.menu.containerId, 0);
                                    }
                                })
                        .pos(this.leftPos + TRADE_BUTTON_X, this.topPos + TRADE_BUTTON_Y)
                        .size(56, 20)
                        .build());
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.blit(RenderPipelines.GUI_TEXTURED, BACKGROUND, this.leftPos, this.topPos,
                0.0F, 0.0F, this.imageWidth, this.imageHeight, this.imageWidth, this.imageHeight);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        if (this.boss() != null) {
            graphics.item(this.desire, this.leftPos + 68, this.topPos + 24);
            graphics.item(this.sun, this.leftPos + 134, this.topPos + 24);

            // For example, with a wanted count of N, a stack of N-1 leaves the button inactive, a
            // stack of N or more activates it, and any other item never activates it.
            ItemStack offered = this.menu.inputSlot().getItem();
            this.tradeButton.active = offered.is(SunChieftainEntity.DESIRE_ITEM)
                    && offered.getCount() >= SunChieftainEntity.DESIRE_COUNT;
        }
        // Tooltips are extracted last so they draw over the icons and slots.
        this.extractTooltip(graphics, mouseX, mouseY);
    }

}
