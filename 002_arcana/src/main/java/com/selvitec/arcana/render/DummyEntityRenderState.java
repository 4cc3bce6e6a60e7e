/*
 * An EntityRenderState subclass that adds nothing, shared through the single INSTANCE field.
 */
package com.selvitec.arcana.render;

import net.minecraft.client.renderer.entity.state.EntityRenderState;

public class DummyEntityRenderState extends EntityRenderState {
    public static final DummyEntityRenderState INSTANCE = new DummyEntityRenderState();
}
