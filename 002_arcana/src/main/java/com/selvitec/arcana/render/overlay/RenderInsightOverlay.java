package com.selvitec.arcana.render.overlay;

import com.selvitec.arcana.potion.ModEffects;

import java.util.ArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.util.ARGB;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;

/**
 * The insight eyes HUD: what the server last reported about the looked-at entity or block (its
 * inventory, held item and effects), drawn to the right of the crosshair. ClientPacketHandler
 * fills the fields from each InsightPacket.
 */
public class RenderInsightOverlay {
    public static ArrayList<ItemStack> inventory = new ArrayList<>();
    public static ItemStack mainhandStack = ItemStack.EMPTY;
    public static int entityId = -1;
    public static boolean hasTarget = false;
    /**
     * True when the target is a block, which has an inventory but no held item or effects.
     */
    public static boolean block = false;
    public static ArrayList<MobEffectInstance> effects = new ArrayList<>();
    /**
     * Index of the held item within inventory, or -1.
     */
    public static int mainhandindex = -1;

    /**
     * Ticks the overlay has shown its current target, used to fade it in.
     */
    public static int shownTicks = 0;

    private static final int COLUMNS = 9;
    private static final int SLOT = 18;
    private static final int FADE_TICKS = 10;

    /**
     * Runs each client tick. The fade-in counter runs while there is a target; a target is
     * dropped when the player's insight effect has ended, even if the server's clearing packet
     * never arrived.
     */
    public static void insightCounters() {
        Minecraft mc = Minecraft.getInstance();
        if (hasTarget && (mc.player == null || !mc.player.hasEffect(ModEffects.INSIGHT.getDelegate()))) {
            hasTarget = false;
        }
        shownTicks = hasTarget ? Math.min(FADE_TICKS, shownTicks + 1) : 0;
    }

    public static void insightOverlay(GuiGraphicsExtractor graphics) {
        if (!hasTarget) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        Font font = mc.font;
        int alpha = Math.max(32, 255 * shownTicks / FADE_TICKS);
        int textColor = ARGB.color(alpha, 0xdd, 0xdd, 0xff);
        int x = mc.getWindow().getGuiScaledWidth() / 2 + 24;
        int y = mc.getWindow().getGuiScaledHeight() / 2 - 40;

        // The held item first, on a row of its own.
        if (!block && mainhandStack != null && !mainhandStack.isEmpty()) {
            graphics.item(mainhandStack, x, y);
            y += SLOT + 2;
        }

        if (inventory != null && !inventory.isEmpty()) {
            for (int i = 0; i < inventory.size(); i++) {
                int sx = x + (i % COLUMNS) * SLOT;
                int sy = y + (i / COLUMNS) * SLOT;
                // The held item's slot is backed so it stands out in the grid.
                graphics.fill(sx - 1, sy - 1, sx + 17, sy + 17, i == mainhandindex ? ARGB.color(alpha / 2, 0xff, 0xff, 0x80) : ARGB.color(alpha / 4, 0, 0, 0));
                ItemStack stack = inventory.get(i);
                graphics.item(stack, sx, sy);
                if (stack.getCount() > 1) {
                    String count = String.valueOf(stack.getCount());
                    graphics.text(font, count, sx + 17 - font.width(count), sy + 9, textColor, true);
                }
            }
            y += ((inventory.size() + COLUMNS - 1) / COLUMNS) * SLOT + 4;
        }

        if (!block && effects != null) {
            for (MobEffectInstance effect : effects) {
                // Seconds left, at 20 ticks a second; a negative duration is an infinite effect.
                String time = effect.getDuration() < 0 ? "**:**" : String.format("%d:%02d", effect.getDuration() / 1200, (effect.getDuration() / 20) % 60);
                String level = effect.getAmplifier() > 0 ? " " + (effect.getAmplifier() + 1) : "";
                graphics.text(font, Component.translatable(effect.getDescriptionId()).getString() + level + " " + time, x, y, textColor, true);
                y += 10;
            }
        }
    }
}
