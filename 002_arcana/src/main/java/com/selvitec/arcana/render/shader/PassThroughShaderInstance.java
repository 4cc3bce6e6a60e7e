/*
 * Typed holder for a pipeline; ModShaders builds one around vanilla TEXT_SEE_THROUGH.
 */
package com.selvitec.arcana.render.shader;

import com.mojang.blaze3d.api.pipeline.RenderPipeline;

public class PassThroughShaderInstance {
	public final RenderPipeline pipeline;

	public PassThroughShaderInstance(RenderPipeline pipeline) {
		this.pipeline = pipeline;
	}
}
