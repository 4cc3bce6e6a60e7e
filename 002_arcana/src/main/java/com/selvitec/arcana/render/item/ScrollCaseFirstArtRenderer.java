package com.selvitec.arcana.render.item;

import com.selvitec.arcana.render.RenderBaseItem;

/**
 * The first art scroll case is a scroll case with its own models; it is drawn the same way, with
 * the first art models as the base.
 */
public class ScrollCaseFirstArtRenderer extends ScrollCaseRenderer {

    public ScrollCaseFirstArtRenderer() {
        this(RenderBaseItem.scrollCaseFirstArt);
    }

    public ScrollCaseFirstArtRenderer(RenderBaseItem.ModelKeyPair model) {
        super(model);
    }
}
