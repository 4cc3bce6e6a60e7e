/*
 * Draws the scope overlay on the GUI. While CameraController reports following, it draws a dark
 * mask around a circle, with fading bands and reticle posts. Over the local player's tracked mark,
 * it draws corner brackets with a range label. The marker is projected through RifleFx.toScreen,
 * so it relies on the camera position and matrices stored by that frame's RifleFx.render.
 */
package com.selvitec.client.rifle.fx;

import com.selvitec.client.rifle.lib.client.text.HudType;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.ARGB;
import net.minecraft.world.phys.Vec3;

/**
 * Screen-space scope overlay: the masking ring with its reticle, and the tracked
 * target marker with its range.
 */
public final class ScopeHud {
    private ScopeHud() {
    }

    public static void render(GuiGraphicsExtractor gfx, float partialTick) {
        Minecraft client = Minecraft.getInstance();
        LocalPlayer player = client.player;
        // Nothing is drawn without a player or while a GUI screen is open.
        if (player == null || client.gui.screen() != null) return;

        if (CameraController.isFollowing()) drawRing(gfx);
        RifleMarkTracker.RifleMark mark = RifleMarkTracker.getMark(player.getId());
        if (mark != null) {
            Vec3 target = RifleMarkTracker.getMarkPosition(mark, partialTick);
            drawTargetMarker(gfx, target, player.getEyePosition(partialTick));
        }
    }

    /**
     * The mask is 72 quads running from the circle's radius, 46% of GUI height, out to 1.5 times
     * the larger GUI side. That reaches the corners: at 480 by 270 the radius is 124.2 and the
     * outer edge 720, well past the corner distance of about 275.
     */
    private static void drawRing(GuiGraphicsExtractor gfx) {
        int gw = gfx.guiWidth();
        int gh = gfx.guiHeight();
        float cx = gw * 0.5F;
        float cy = gh * 0.5F;
        float radius = gh * 0.46F;
        int mask = 0xFF050404;
        int segments = 72;
        float outer = Math.max(gw, gh) * 1.5F;

        for (int i = 0; i < segments; i++) {
            double a0 = Math.PI * 2.0D * i / segments;
            double a1 = Math.PI * 2.0D * (i + 1) / segments;
            float x0 = cx + (float) Math.cos(a0) * radius;
            float y0 = cy + (float) Math.sin(a0) * radius;
            float x1 = cx + (float) Math.cos(a1) * radius;
            float y1 = cy + (float) Math.sin(a1) * radius;
            float x2 = cx + (float) Math.cos(a1) * outer;
            float y2 = cy + (float) Math.sin(a1) * outer;
            float x3 = cx + (float) Math.cos(a0) * outer;
            float y3 = cy + (float) Math.sin(a0) * outer;
            HudType.quad(gfx, x0, y0, x1, y1, x2, y2, x3, y3, mask);
        }

        // Fading concentric bands just inside the mask edge.
        for (int band = 0; band < 6; band++) {
            // Six rings tile inward from the mask edge, each 1.2% of the radius thick and set 1.2%
            // further in, with alpha falling from 110 to 20.
            float r = radius * (1.0F - band * 0.012F);
            int alpha = 110 - band * 18;
            int shade = ARGB.color(alpha, 0x050404);
            for (int i = 0; i < segments; i++) {
                double a0 = Math.PI * 2.0D * i / segments;
                double a1 = Math.PI * 2.0D * (i + 1) / segments;
                float ri = r - radius * 0.012F;
                HudType.quad(gfx,
                        cx + (float) Math.cos(a0) * r, cy + (float) Math.sin(a0) * r,
                        cx + (float) Math.cos(a1) * r, cy + (float) Math.sin(a1) * r,
                        cx + (float) Math.cos(a1) * ri, cy + (float) Math.sin(a1) * ri,
                        cx + (float) Math.cos(a0) * ri, cy + (float) Math.sin(a0) * ri,
                        shade);
            }
        }

        // Reticle posts from the rim in to a central gap: left, right and bottom.
        int line = 0xF0060504;
        float thick = radius * 0.035F;
        float gap = radius * 0.12F;
        // Posts run from the rim in to a gap of 12% of the radius on the left, the right and
        // below; there is no top post.
        HudType.box(gfx, cx - radius, cy - thick * 0.5F, radius - gap, thick, line);
        HudType.box(gfx, cx + gap, cy - thick * 0.5F, radius - gap, thick, line);
        HudType.box(gfx, cx - thick * 0.5F, cy + gap, thick, radius - gap, line);
        // Tapered tip from the bottom post up to the centre.
        HudType.quad(gfx, cx - thick * 0.35F, cy + gap, cx + thick * 0.35F, cy + gap,
                cx + 0.4F, cy, cx - 0.4F, cy, line);
        // Thin horizontal hairline across the central gap.
        HudType.box(gfx, cx - gap, cy - 0.35F, gap * 2.0F, 0.7F, 0xB0060504);
    }

    private static void drawTargetMarker(GuiGraphicsExtractor gfx, Vec3 point, Vec3 eye) {
        float[] screen = RifleFx.toScreen(point, gfx);
        if (screen == null) return;
        int color = 0xFFF4C95D;
        float r = 7.0F;
        float s = 3.0F;
        float w = 0.8F;
        // The two low bits of i pick the corner: 0 top-left, 1 top-right, 2 bottom-left, 3
        // bottom-right. Each corner sits seven pixels out from the point and is drawn as two
        // three-pixel strokes pointing back inward.
        for (int i = 0; i < 4; i++) {
            float sx = (i & 1) == 0 ? -1.0F : 1.0F;
            float sy = (i & 2) == 0 ? -1.0F : 1.0F;
            float ax = screen[0] + sx * r;
            float ay = screen[1] + sy * r;
            HudType.box(gfx, sx < 0.0F ? ax : ax - s, ay - w * 0.5F, s, w, color);
            HudType.box(gfx, ax - w * 0.5F, sy < 0.0F ? ay : ay - s, w, s, color);
        }
        // Distance from the eye is rounded to whole blocks, so 42.6 shows as "43 m". The label is
        // centred ten pixels below the marker.
        String range = Math.round(eye.distanceTo(point)) + " m";
        Minecraft client = Minecraft.getInstance();
        gfx.text(client.font, range,
                (int) (screen[0] - client.font.width(range) * 0.5F),
                (int) (screen[1] + r + 3.0F), color, true);
    }
}
