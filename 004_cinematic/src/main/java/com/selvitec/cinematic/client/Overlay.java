/*
 * Draws the GUI overlay every frame: hints and notices, a full-screen flash tinted by the active
 * station, and black letterbox bars whose height follows the scene phase.
 */
package com.selvitec.cinematic.client;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/** The screen overlay: campfire hint, reach notice, the station's flash and the cinematic letterbox
 * bars whose height animates with the scene phase. */
public final class Overlay {
    private Overlay () {}

    private static double bars () {
        return switch (Scene.phase) {
            // Quick or transition intros show no bars. Otherwise the bars ease in over the first
            // 30% of the intro and out over the last 28%.
            case INTRO -> Scene.transition || Scene.quick ? 0.0 : Anim.inOutSine(Anim.window(Scene.introProgress(), 0.0, 0.30))
                * (1.0 - Anim.inOutSine(Anim.window(Scene.introProgress(), 0.72, 1.0)));
            case OUTRO -> {
                double u = Scene.time / Scene.OUTRO_LENGTH;
                yield Anim.inOutSine(Anim.window(u, 0.0, 0.25))
                    * (1.0 - Anim.inOutSine(Anim.window(u, 0.70, 1.0)));
            }
            // free look brings the bars partway back
            case ACTIVE -> 0.55 * FreeLook.amount();
            default -> 0.0;
        };
    }

    public static void render (GuiGraphicsExtractor graphics) {
        CampfireHint.render(graphics);
        ReachNotice.render(graphics);
        ClientStation station = Scene.active() ? Scene.station : null;
        if (station != null && station.flash() > 0.003 && Settings.screenFlash()) {
            // The flash strength, clamped to 1, becomes the alpha byte ORed above the colour.
            int a = (int) (Math.min(1.0, station.flash()) * 255.0);
            graphics.fill(0, 0, graphics.guiWidth(), graphics.guiHeight(), a << 24 | station.flashColor());
        }
        double k = Settings.letterbox() ? bars() : 0.0;
        if (k <= 0.001) return;
        // At full strength each bar is 8.5% of the GUI height, so a height of 240 gives
        // round(20.4) = 20.
        int h = (int) Math.round(graphics.guiHeight() * 0.085 * k);
        graphics.fill(0, 0, graphics.guiWidth(), h, 0xFF000000);
        graphics.fill(0, graphics.guiHeight() - h, graphics.guiWidth(), graphics.guiHeight(), 0xFF000000);
    }
}
