/*
 * Pairs a render pipeline with a clip plane and a model matrix that callers fill in through
 * clip_plane and model_matrix.
 */
package com.selvitec.arcana.render.shader;

import com.mojang.blaze3d.api.pipeline.RenderPipeline;

import org.joml.Matrix4f;
import org.joml.Vector4f;

public class ClipShaderInstance {
	public final RenderPipeline pipeline;
	public final Vector4f clipPlane = new Vector4f();
	public final Matrix4f modelMatrix = new Matrix4f();
	public ClipShaderInstance(RenderPipeline pipeline) {
		this.pipeline = pipeline;
	}

	public void apply() {
	}

	public void printGLERROR(String s) {
	}

	public void close() {
	}

	public void clip_plane(float x, float y, float z, float w) {
		this.clipPlane.set(x, y, z, w);
	}

	public void model_matrix(Matrix4f modelMatrix) {
		// Copies the values into the owned matrix, so later changes to the caller's matrix don't
		// leak in.
		this.modelMatrix.set(modelMatrix);
	}

	public void apply_clip() {
	}
}
