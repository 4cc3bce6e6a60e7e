/*
 * Entity render state type that adds no fields to EntityRenderState.
 */
package com.selvitec.arcana.render.tile;

import net.minecraft.client.renderer.entity.state.EntityRenderState;

public class RenderLastRenderState extends EntityRenderState {

}
