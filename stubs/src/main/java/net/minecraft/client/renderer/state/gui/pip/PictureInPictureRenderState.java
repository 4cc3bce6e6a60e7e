// Stand-in for Minecraft's PictureInPictureRenderState: something a screen draws into its own texture and shows in a box.
package net.minecraft.client.renderer.state.gui.pip;

import net.minecraft.client.gui.navigation.ScreenRectangle;

public interface PictureInPictureRenderState {
    int x0();

    int y0();

    int x1();

    int y1();

    float scale();

    ScreenRectangle scissorArea();

    ScreenRectangle bounds();

    /** The box, cut down to the scissor area when there is one; null when nothing of it shows. */
    static ScreenRectangle getBounds(int x0, int y0, int x1, int y1, ScreenRectangle scissorArea) {
        ScreenRectangle box = new ScreenRectangle(x0, y0, x1 - x0, y1 - y0);
        return scissorArea != null ? scissorArea.intersection(box) : box;
    }
}
