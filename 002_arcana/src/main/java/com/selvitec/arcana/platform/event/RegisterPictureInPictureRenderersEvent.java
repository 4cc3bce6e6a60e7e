/*
 * Pairs picture-in-picture render state classes with suppliers of the renderers that handle them.
 * The pairs are kept in registration order for the dispatcher to read after the event has run.
 */
package com.selvitec.arcana.platform.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.gui.render.pip.PictureInPictureRenderer;
import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;

public class RegisterPictureInPictureRenderersEvent extends Event {
    public record Entry(Class<? extends PictureInPictureRenderState> stateClass, Supplier<? extends PictureInPictureRenderer<?>> factory) {}
    private final List<Entry> entries = new ArrayList<>();
    /**
     * S ties the state class to the renderer the supplier yields, and Entry erases that link.
     * Renderers are built only when the supplier is called.
     */
    public <S extends PictureInPictureRenderState> void register(Class<S> stateClass, Supplier<? extends PictureInPictureRenderer<S>> factory) { entries.add(new Entry(stateClass, factory)); }
    public List<Entry> getEntries() { return entries; }
}
