/*
 * Groups the before and after notices for drawing a named GUI layer. Both nested classes extend
 * Event directly, not this outer class.
 */
package com.selvitec.arcana.platform.event;

import net.minecraft.resources.Identifier;

public class RenderGuiLayerEvent extends Event {
    /**
     * Fired before a layer is drawn and can be cancelled. Pre always returns true from
     * isCancelable.
     */
    public static class Pre extends Event {
        private final Identifier name;

        public Pre(Identifier name) { this.name = name; }

        @Override
        public boolean isCancelable() { return true; }

        public Identifier getName() { return name; }
    }

    /**
     * Fired after a layer is drawn and cannot be cancelled. Like Pre, it only carries the layer's
     * identifier.
     */
    public static class Post extends Event {
        private final Identifier name;

        public Post(Identifier name) { this.name = name; }

        public Identifier getName() { return name; }
    }
}
