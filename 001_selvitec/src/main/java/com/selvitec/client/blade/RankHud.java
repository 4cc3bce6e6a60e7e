package com.selvitec.client.blade;

import com.selvitec.SelvitecMaxMod;
import com.selvitec.blade.attach.BladeAttachments;
import com.selvitec.blade.attach.ConcentrationRank;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

/**
 * The Concentration-Rank HUD, drawn at 2/3 of the screen width and 1/5 of its
 * height from {@code textures/gui/blade_rank.png} (a 256×256 sheet): the rank
 * glyph (text variant for 20 ticks after a rank rise), the progress-filled
 * glyph and a progress bar. Shown only with no screen open or the chat screen,
 * for 120 ticks after the last rank update; rank NONE is hidden.
 */
public final class RankHud {
    private static final Identifier TEXTURE =
            SelvitecMaxMod.id("textures/gui/blade_rank.png");
    private static final int SHEET = 256;
    private RankHud() {}

    public static void register() {
        HudElementRegistry.addLast(SelvitecMaxMod.id("blade_rank"), RankHud::extract);
    }

    public static void extract(GuiGraphicsExtractor g, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        // Any open screen other than chat hides the HUD.
        if (player == null || (mc.gui.screen() != null && !(mc.gui.screen() instanceof ChatScreen))) return;

        ConcentrationRank cr = BladeAttachments.rank(player);
        long now = player.level().getGameTime();
        var rank = cr.getRank(now);
        // NONE has no row on the sheet, so nothing is drawn.
        if (rank == ConcentrationRank.ConcentrationRanks.NONE) return;

        // For example, a 480×270 GUI gives x0 = 320 and y0 = 54.
        int x0 = g.guiWidth() * 2 / 3;
        int y0 = g.guiHeight() / 5;

        // Text glyphs sit 128 px to the right on the sheet and are used for 20 ticks after a rank
        // rise.
        boolean showTextRank = now < cr.getLastRankRise() + 20;
        long visibleTimeout = cr.getLastUpdate() + 120;

        if (now < visibleTimeout) {
            // one 32 px tall row per rank level
            int rankOffset = 32 * (rank.level - 1);
            int textOffset = showTextRank ? 128 : 0;

            // At progress 0.5 the bar is 16 px wide, the filled glyph is 9 px tall and the
            // unfilled part is 8 px.
            int progress = (int) (33 * cr.getRankProgress(now));                  // bar width
            int progressIcon = (int) (18 * cr.getRankProgress(now));              // filled glyph height
            int progressIconInv = 17 - progressIcon;                              // unfilled part from the top

            // rank glyph
            quad(g, x0, y0, textOffset + 64, rankOffset, 64, 32);
            // filled part of the rank glyph, growing from the bottom
            quad(g, x0, y0 + progressIconInv + 7, textOffset, rankOffset + progressIconInv + 7, 64, progressIcon);
            // bar frame
            quad(g, x0, y0 + 32, 0, 240, 64, 16);
            // bar fill
            quad(g, x0 + 16, y0 + 32, 16, 224, progress, 16);
        }
    }

    private static void quad(GuiGraphicsExtractor g, int x, int y, int u, int v, int w, int h) {
        // u, v, w and h are pixels on the 256×256 sheet.
        g.blit(RenderPipelines.GUI_TEXTURED, TEXTURE,
                x, y, u, v, w, h, SHEET, SHEET);
    }
}
