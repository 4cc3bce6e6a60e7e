/*
 * Draws the mod's client HUD layer each frame. While the HUD is visible, render runs three status
 * overlays and then the text and block-targeted panels defined here. The player's own mana readout
 * and its stacked info lines come from the player's IArcana data. The circuit, projector and
 * arcane circle panels each re-read the crosshair hit result and draw only when it is a block
 * whose block entity has the matching type. Text is placed either at the configured placement
 * coordinates or relative to the centre of the scaled window.
 */
package com.selvitec.arcana.render.gui;

import com.selvitec.arcana.Keybinds;
import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.dataattachments.arcana.IArcana;
import com.selvitec.arcana.platform.client.GuiLayer;
import com.selvitec.arcana.potion.ModEffects;
import com.selvitec.arcana.render.overlay.RenderBoundOverlay;
import com.selvitec.arcana.render.overlay.RenderInsightOverlay;
import com.selvitec.arcana.render.overlay.RenderRevertedOverlay;
import com.selvitec.arcana.tile.ArcaneCircleProjectorTileEntity;
import com.selvitec.arcana.tile.ArcaneCircleTileEntity;
import com.selvitec.arcana.tile.circuits.ManaCircuitTileEntity;
import com.selvitec.arcana.util.EffectUtil;
import com.selvitec.arcana.util.Utils;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

import org.joml.Matrix3x2fStack;

public class ArcanaGui implements GuiLayer
{
    // id for the gui overlay registration
    public static final Identifier ID = Identifier.fromNamespaceAndPath("selvitec", "overlay");

    /**
     * When the HUD is hidden, none of the five overlays below run, so hiding it also hides the
     * circuit, projector and arcane circle panels, not just the mana text.
     */
    @Override
	public void render(GuiGraphicsExtractor guiGraphics, DeltaTracker deltaTracker)
	{
        // hud only
		if (!Minecraft.getInstance().gui.hud.isHidden())
        {
            RenderInsightOverlay.insightOverlay(guiGraphics);
            RenderBoundOverlay.boundOverlay(guiGraphics);
            RenderRevertedOverlay.revertedOverlay(guiGraphics);
            ArcanaGui.manaText(guiGraphics);
            ArcanaGui.arcaneCircleOverlay(guiGraphics);
        }
	}

	/**Draws the mana text onscreen*/
    public static void manaText(GuiGraphicsExtractor graphics)
    {
        Matrix3x2fStack matrix = graphics.pose();
        Font fr = Minecraft.getInstance().font;
        String preText = Component.translatable("selvitec.arcana.manabar").getString();
        int color = 0xffddddff;

        // Pushed here and popped at the end so every draw in this method, including the circuit
        // and projector panels, shares one matrix scope; the push and pop must stay paired or the
        // stack is left unbalanced for whatever draws afterwards.
        matrix.pushMatrix();
        matrix.translate(0, 0);

        IArcana arcana = Utils.getPlayerArcana(Minecraft.getInstance().player);
        // A player without arcana data gets no mana line, but the block panels further down are
        // still drawn.
        if (arcana != null)
        {
            // Both checks must pass: the player has magic and has left the readout visible. The
            // line then reads, for example, the translated prefix followed by "40 / 100" at the
            // configured placement.
            if (arcana.hasMagic() && arcana.getVisible())
            {
                int storedMana = arcana.getStoredMana();
                int maxMana = arcana.getMaxMana();
                graphics.text(fr, preText+" "+storedMana+" / "+maxMana, MTConfig.CLIENT_GUI_ARCANA_PLACEMENT_X, MTConfig.CLIENT_GUI_ARCANA_PLACEMENT_Y, color);
                // The info lines start from an offset of 0 so infoOverlay stacks them directly
                // below the mana line.
                ArcanaGui.infoOverlay(graphics, arcana, 0, fr, color);
            }
        }

        // These run whether or not the mana line was drawn, since they depend only on what the
        // crosshair targets.
        ArcanaGui.circuitOverlay(graphics, fr, preText, color);
        ArcanaGui.projectorOverlay(graphics, fr);

        matrix.popMatrix();
    }

    /**
     * Each optional line first adds 12 to dist and then draws at the configured Y plus dist, so
     * only lines that apply take rows and a skipped one leaves no gap. With no soul collection
     * uses but some damage exchange uses, the damage exchange line lands at offset 12, right under
     * the mana line. dist is a local copy, so the caller's value is never changed.
     */
    public static void infoOverlay(GuiGraphicsExtractor graphics, IArcana arcana, int dist, Font fr, int color)
    {
        if (arcana.getDeathCollectionUsesLeft() > 0)
        {
            dist += 12;
            String souls = I18n.get("selvitec.arcana.souls.collected");
            String drain = I18n.get("selvitec.arcana.souls.drain");
            // Shown drain is the uses left times the configured drain per soul, formatted to two
            // decimals: 3 uses with a drain per soul of 0.5 would show as (-1.50 followed by the
            // drain label).
            double mdrain = arcana.getDeathCollectionUsesLeft()*MTConfig.DEATH_COLLECTION_DRAIN_PER_SOUL;
            String manadrain = String.format("%.2f", mdrain);
            graphics.text(fr, souls+" "+arcana.getDeathCollectionUsesLeft()+" (-"+manadrain+" "+drain+")", MTConfig.CLIENT_GUI_ARCANA_PLACEMENT_X, MTConfig.CLIENT_GUI_ARCANA_PLACEMENT_Y+dist, color);
        }

        if (arcana.getDamageExchangeUses() > 0)
        {
            dist += 12;
            String damageExchange = I18n.get("selvitec.arcana.damage_exchange.count");
            graphics.text(fr, damageExchange+" "+arcana.getDamageExchangeUses(), MTConfig.CLIENT_GUI_ARCANA_PLACEMENT_X, MTConfig.CLIENT_GUI_ARCANA_PLACEMENT_Y+dist, color);
        }

        // The last immunity type is shown only while it is set and the player still has the
        // immunity exchange effect; either condition alone draws nothing.
        if (arcana.getImmunityDamageType() != null)
        {
            if (EffectUtil.hasBuff(Minecraft.getInstance().player, ModEffects.IMMUNITY_EXCHANGE.getDelegate()))
            {
                dist += 12;
                String immunityExchange = I18n.get("selvitec.arcana.immunity_exchange.last");
                graphics.text(fr, immunityExchange+" "+arcana.getImmunityDamageType(), MTConfig.CLIENT_GUI_ARCANA_PLACEMENT_X, MTConfig.CLIENT_GUI_ARCANA_PLACEMENT_Y+dist, color);
            }
        }
    }

    /**
     * Opens the arcane circle HUD only when the crosshair is on an arcane circle block entity that
     * holds no catalysts and the player's main hand is empty.
     */
    public static void arcaneCircleOverlay(GuiGraphicsExtractor graphics)
    {
        Player player = Minecraft.getInstance().player;
        HitResult result = Minecraft.getInstance().hitResult;
        if (result == null || player == null) return;

        if (result.getType() == HitResult.Type.BLOCK)
        {
            // The cast is valid because only BLOCK hits get past the type check above.
            BlockHitResult bresult = (BlockHitResult)result;
            BlockPos pos = bresult.getBlockPos();
            if (pos != null)
            {
                BlockEntity te = player.level().getBlockEntity(pos);
                if (te instanceof ArcaneCircleTileEntity)
                {
                    // render a gui hud for the arcane circle if the circle is empty
                    ArcaneCircleTileEntity mte = (ArcaneCircleTileEntity)te;
                    // A null catalyst list counts the same as an empty one.
                    if (mte.getCatalysts() == null || mte.getCatalysts().size() == 0)
                    {
                        // Holding anything in the main hand suppresses the panel.
                        if (player.getMainHandItem().isEmpty())
                        {
                            ArcaneCircleHUD.renderHUD(graphics, Minecraft.getInstance());   
                        } 
                    }
                }
            }
        }
    }

    /**
     * Shows the targeted mana circuit's state as four lines stepping 14 pixels down from just
     * below the screen centre: redstone power, stored and maximum mana, ownership and fae state.
     * With a 320 by 240 scaled window, xc is 160 and yc is 128, so the lines start at x 130 and
     * sit at y 128, 142, 156 and 170.
     */
    public static void circuitOverlay(GuiGraphicsExtractor guiGraphics, Font fr, String preText, int color)
    {
        Player player = Minecraft.getInstance().player;
        HitResult result = Minecraft.getInstance().hitResult;
        if (result == null || player == null) return;

        if (result.getType() == HitResult.Type.BLOCK)
        {
            BlockHitResult bresult = (BlockHitResult)result;
            BlockPos pos = bresult.getBlockPos();
            if (pos != null)
            {
                BlockEntity te = player.level().getBlockEntity(pos);
                if (te instanceof ManaCircuitTileEntity)
                {
                    ManaCircuitTileEntity mte = (ManaCircuitTileEntity)te;

					int xc = (Minecraft.getInstance().getWindow().getGuiScaledWidth()/2);
					int yc = (Minecraft.getInstance().getWindow().getGuiScaledHeight()/2)+8;

                    if (mte.isRedstoneOn())
                    {
                        String s = Component.translatable("selvitec.arcana.circuit.poweredon").getString();
                        guiGraphics.text(fr, s, xc-30, yc, color);
                    }
					else 
                    {
                        String s = Component.translatable("selvitec.arcana.circuit.poweredoff").getString();
                        guiGraphics.text(fr, s, xc-30, yc, color);
                    }

                    guiGraphics.text(fr, preText+" "+mte.getMana()+" / "+mte.getMaxMana(), xc-30, yc+14, color);

					// Ownership compares the viewer's UUID with the circuit's stored owner, so a
					// circuit with no owner set shows as not yours.
					if (player.getUUID().equals(mte.getOwnerUUID())) 
                    {
                        String s = Component.translatable("selvitec.arcana.circuit.yours").getString();
                        guiGraphics.text(fr, s, xc-30, yc+28, color);
                    }
					else 
                    {
                        String s = Component.translatable("selvitec.arcana.circuit.notyours").getString();
                        guiGraphics.text(fr, s, xc-30, yc+28, color);
                    }

					if (mte.getFae())
                    {
                        String s = Component.translatable("selvitec.arcana.circuit.fae_open").getString();
                        guiGraphics.text(fr, s, xc-30, yc+42, color);
                    }
					else 
                    {
                        String s = Component.translatable("selvitec.arcana.circuit.fae_closed").getString();
                        guiGraphics.text(fr, s, xc-30, yc+42, color);
                    }
                }
            }
        }
    }

    /**
     * When the crosshair is on an arcane circle projector while the main hand holds armor, lists
     * the three armor actions at 14-pixel steps starting from yc+14, leaving the row at yc empty;
     * replace is always drawn in the active colour.
     */
    public static void projectorOverlay(GuiGraphicsExtractor guiGraphics, Font fr)
    {
        Player player = Minecraft.getInstance().player;
        HitResult result = Minecraft.getInstance().hitResult;
        int active = 0xffddddff;
        int inactive = 0xff444466;
        if (result == null || player == null) return;

        if (result.getType() == HitResult.Type.BLOCK)
        {
            BlockHitResult bresult = (BlockHitResult)result;
            BlockPos pos = bresult.getBlockPos();
            if (pos != null)
            {
                BlockEntity te = player.level().getBlockEntity(pos);
                if (te instanceof ArcaneCircleProjectorTileEntity && Utils.isArmor(player.getMainHandItem().getItem()))
                {
					int xc = (Minecraft.getInstance().getWindow().getGuiScaledWidth()/2);
					int yc = (Minecraft.getInstance().getWindow().getGuiScaledHeight()/2)+8;

                    String replaceText = Component.translatable("selvitec.arcana.projector_overlay.armor_replace").getString();
                    String addText = Component.translatable("selvitec.arcana.projector_overlay.armor_add").getString();
                    String removeText = Component.translatable("selvitec.arcana.projector_overlay.armor_remove").getString();

                    // Add and remove are prefixed with the key currently bound to each action,
                    // upper-cased and bracketed, so the hints follow the player's own key
                    // bindings.
                    addText = "["+Keybinds.changeScrollCase.getTranslatedKeyMessage().getString().toUpperCase()+"]"+addText;
                    removeText = "["+Keybinds.drawArcaneCircle.getTranslatedKeyMessage().getString().toUpperCase()+"]"+removeText;

                    guiGraphics.text(fr, replaceText, xc-30, yc+14, active);
                    guiGraphics.text(fr, addText, xc-30, yc+28, Keybinds.changeScrollCase.isDown() ? active : inactive);
                    // Remove lights up only while its key is held and the add key is not, so
                    // holding both keys highlights add alone.
                    guiGraphics.text(fr, removeText, xc-30, yc+42, (!Keybinds.changeScrollCase.isDown() && Keybinds.drawArcaneCircle.isDown()) ? active : inactive);
                }
            }
        }
    }
}
