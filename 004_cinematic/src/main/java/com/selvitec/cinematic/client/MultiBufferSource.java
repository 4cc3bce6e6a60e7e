package com.selvitec.cinematic.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;

/** The render target the station scenes draw through: vertex buffers by render type plus the
 * submit collector. */
public interface MultiBufferSource {
    /**
     * Vertex buffer for a render type; collector gives the submit collector for model and item
     * submissions.
     */
    VertexConsumer getBuffer (RenderType type);
    SubmitNodeCollector collector ();
}
