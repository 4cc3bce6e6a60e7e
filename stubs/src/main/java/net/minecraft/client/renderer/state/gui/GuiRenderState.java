// Stand-in for Minecraft's GuiRenderState: what the gui draws this frame; the stand-in keeps its picture-in-picture boxes.
package net.minecraft.client.renderer.state.gui;

import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;

import java.util.ArrayList;
import java.util.List;

public class GuiRenderState {
    public boolean isHudHidden;
    private final List<PictureInPictureRenderState> picturesInPicture = new ArrayList<>();

    public void addPicturesInPictureState(PictureInPictureRenderState state) {
        picturesInPicture.add(state);
    }

    /** The picture-in-picture boxes added this frame, in order. */
    public List<PictureInPictureRenderState> picturesInPicture() {
        return picturesInPicture;
    }

    private final List<GuiElementRenderState> guiElements = new ArrayList<>();

    /** Queues a custom gui element for this frame. */
    public void addGuiElement(GuiElementRenderState element) {
        guiElements.add(element);
    }

    /** The custom gui elements added so far, in order (reset does not clear them in the stand-in). */
    public List<GuiElementRenderState> guiElements() {
        return guiElements;
    }
}
