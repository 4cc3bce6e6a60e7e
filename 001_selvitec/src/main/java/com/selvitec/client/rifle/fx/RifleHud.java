/*
 * Draws the rifle HUD for the local player, only while holding the rifle with no screen open.
 * While a cooldown is running it shows just the remaining seconds under the crosshair and returns,
 * so the charge ring never shows during cooldown. Otherwise, once charge is positive, it draws a
 * backdrop ring, a filled arc for charge progress, five gate diamonds and the full and inside
 * labels. Every size is multiplied by the GUI height over 360, and drawArc builds the ring arcs
 * from quads.
 */
package com.selvitec.client.rifle.fx;

import com.selvitec.client.rifle.RifleMath;
import com.selvitec.client.rifle.lib.RifleSkillInfo;
import com.selvitec.client.rifle.lib.client.magic.ClientSkills;
import com.selvitec.client.rifle.lib.client.magic.SkillTuning;
import com.selvitec.client.rifle.lib.client.text.HudType;
import com.selvitec.rifle.BoltRifleItem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;

/**
 * 2D HUD of the skill: cooldown countdown, charge ring with five tier gates
 * and status labels. Only shown while holding the rifle with no screen open.
 */
public final class RifleHud {
    private static final int PARTIAL_COLOR = 0xFF5CF2D6;
    private static final int FULL_COLOR = 0xFFF4C95D;
    private static final int INSIDE_COLOR = 0xFFFF5A4A;

    private RifleHud() {
    }

    public static void renderHud(GuiGraphicsExtractor graphics, float partialTick) {
        Minecraft client = Minecraft.getInstance();
        LocalPlayer player = client.player;
        if (player == null || !BoltRifleItem.holding(player)) {
            return;
        }
        // no meter while a screen is open
        if (client.gui.screen() != null) {
            return;
        }

        RifleSkillInfo snapshot = RifleSkillInfo.SKILL;
        // layout scaled from a 360 px tall reference
        final int guiWidth = graphics.guiWidth();
        final int guiHeight = graphics.guiHeight();
        final float cx = guiWidth * 0.5F;
        final float cy = guiHeight * 0.5F;
        // E.g. a GUI 720 units tall gives scale 2, doubling every offset and size.
        final float scale = guiHeight / 360.0F;

        // Cooldown: only the remaining seconds, under the crosshair
        int remainingTicks = ClientSkills.remaining(snapshot);
        if (remainingTicks > 0) {
            // Rounds ticks up to whole seconds at 20 ticks per second, e.g. 21 ticks shows 2 and
            // 20 shows 1.
            int seconds = (remainingTicks + 19) / 20;
            String text = Component.translatable("gui.selvitec.rifle.hud.recharging", seconds).getString();
            graphics.pose().pushMatrix();
            graphics.pose().translate(cx, cy + 22.0F * scale);
            graphics.pose().scale(scale, scale);
            HudType.draw(graphics, HudType.Face.MONO, text, 0.0F, 0.0F, 0.5F, 0.8F, 0.0F, 0xB05CF2D6);
            graphics.pose().popMatrix();
            return;
        }

        float charge = RifleMarkTracker.getChargeProgress(player, partialTick);
        if (charge <= 0.0F) {
            return;
        }

        final float radius = 15.0F * scale;
        final float stroke = 1.6F * scale;

        final boolean full = charge >= RifleMath.CHARGE_THRESHOLD;
        final int color = full ? FULL_COLOR : PARTIAL_COLOR;

        // backdrop
        drawArc(graphics, cx, cy, radius, 1.0F * scale, 0.0F, 1.0F, 0x405CF2D6);
        // filled arc proportional to current charge
        drawArc(graphics, cx, cy, radius, stroke, 0.0F, Math.min(1.0F, charge / RifleMath.CHARGE_THRESHOLD), color);

        // five gates around the ring, one every 40 charge; lit once reached
        for (int g = 0; g < 5; g++) {
            // Angles start at the top and run clockwise on screen because y grows downward; gate g
            // sits at (g+1)/5 of the turn, so the fifth gate is back at the top.
            double gateAngle = -Math.PI / 2.0 + (g + 1) / 5.0 * Math.PI * 2.0;
            float gx = cx + (float) Math.cos(gateAngle) * (radius + 4.0F * scale);
            float gy = cy + (float) Math.sin(gateAngle) * (radius + 4.0F * scale);
            // Gates light at charge 40, 80, 120, 160 and 200.
            boolean hit = charge >= (g + 1) * 40;
            HudType.diamond(graphics, gx, gy, 1.7F * scale, hit ? 0.0F : 0.5F * scale, hit ? color : 0x805CF2D6);
        }

        // "inside" label: the player stands within range of their own mark
        RifleMarkTracker.RifleMark mark = RifleMarkTracker.getMark(player.getId());
        boolean inside = false;
        if (mark != null) {
            // The range comes from the current charge fraction and the skill power; creative and
            // spectator players never count as inside.
            double range = RifleMath.speedFor(RifleMath.pullStrength(
                    RifleMath.chargeFraction((int) charge), SkillTuning.power(snapshot)));
            inside = player.position().distanceTo(RifleMarkTracker.getMarkPosition(mark, partialTick)) < range
                    && !player.isCreative() && !player.isSpectator();
        }

        graphics.pose().pushMatrix();
        graphics.pose().translate(cx, cy + radius + 9.0F * scale);
        graphics.pose().scale(scale, scale);
        if (full) {
            // placed above the ring
            HudType.draw(graphics, HudType.Face.LABEL,
                    Component.translatable("gui.selvitec.rifle.hud.full").getString(),
                    0.0F, -2.0F * radius / scale - 30.0F, 0.5F, 1.0F, 0.3F, FULL_COLOR);
        }
        if (inside) {
            HudType.draw(graphics, HudType.Face.LABEL,
                    Component.translatable("gui.selvitec.rifle.hud.inside").getString(),
                    0.0F, 12.0F, 0.5F, 0.85F, 0.1F, INSIDE_COLOR);
        }
        graphics.pose().popMatrix();
    }

    /**
     * Circular arc from {@code t0} to {@code t1} (fraction of a full turn) drawn
     * as a strip of quads.
     */
    private static void drawArc(GuiGraphicsExtractor graphics, float cx, float cy, float radius,
                                float thickness, float t0, float t1, int color) {
        // About 48 segments per full turn, rounded up, e.g. half a turn gives 24; at least one, so
        // a zero-length arc still draws one degenerate quad.
        int segments = Math.max(1, (int) Math.ceil((t1 - t0) * 48.0F));
        for (int i = 0; i < segments; i++) {
            double a0 = -Math.PI / 2.0 + (t0 + (t1 - t0) * i / segments) * Math.PI * 2.0;
            double a1 = -Math.PI / 2.0 + (t0 + (t1 - t0) * (i + 1) / segments) * Math.PI * 2.0;
            // Thickness is a half-width: each quad spans from radius minus thickness to radius
            // plus thickness.
            float outer0x = cx + (float) Math.cos(a0) * (radius + thickness);
            float outer0y = cy + (float) Math.sin(a0) * (radius + thickness);
            float outer1x = cx + (float) Math.cos(a1) * (radius + thickness);
            float outer1y = cy + (float) Math.sin(a1) * (radius + thickness);
            float inner1x = cx + (float) Math.cos(a1) * (radius - thickness);
            float inner1y = cy + (float) Math.sin(a1) * (radius - thickness);
            float inner0x = cx + (float) Math.cos(a0) * (radius - thickness);
            float inner0y = cy + (float) Math.sin(a0) * (radius - thickness);
            HudType.quad(graphics, outer0x, outer0y, outer1x, outer1y, inner1x, inner1y, inner0x, inner0y, color);
        }
    }

}
