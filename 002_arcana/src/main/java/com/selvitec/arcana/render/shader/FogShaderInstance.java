/*
 * Keeps fog settings (smoke colour, softness, near/far planes and inverse viewport size) beside
 * its pipeline, with setters that write into these owned fields.
 */
package com.selvitec.arcana.render.shader;

import com.selvitec.arcana.render.tile.ArcanaRenderRL;
import com.mojang.blaze3d.api.pipeline.RenderPipeline;

import net.minecraft.resources.Identifier;

import org.joml.Matrix4f;
import org.joml.Vector2f;
import org.joml.Vector4f;

public class FogShaderInstance {
	public static Identifier FOG_TEX = ArcanaRenderRL.fog;
	public static Identifier DEPTH_TEX = ArcanaRenderRL.fog;
	/**
	 * Static, so calling depth() on any instance turns it off for every instance.
	 */
	public static boolean doDepth = true;

	public final RenderPipeline pipeline;
	public final Matrix4f modelViewMatrix = new Matrix4f();
	public final Matrix4f projectionMatrix = new Matrix4f();
	/**
	 * Starts as white at 0.7 alpha until color() overwrites all four components.
	 */
	public final Vector4f smokeColor = new Vector4f(1.0f, 1.0f, 1.0f, 0.7f);
	public final Vector2f nearFar = new Vector2f(0.07f, 400f);
	public final Vector2f invertedViewport = new Vector2f(1, 1);
	public float smokeSoftness = 0.06f;

	public FogShaderInstance(RenderPipeline pipeline) {
		this.pipeline = pipeline;
	}

	public void apply() {
	}

	public void printGLERROR(String s) {
	}

	public void close() {
	}

	public void smoke(float smokeSoftness) {
		this.smokeSoftness = smokeSoftness;
	}

	public void initFog(int resultPri, int resultSec) {
	}

	public void finishFog() {
	}

	public void nearfar(float near, float far) {
		this.nearFar.set(near, far);

	}

	public void color(float red, float g, float b, float alpha) {
		this.smokeColor.set(red, g, b, alpha);

	}

	public void resize(float width, float height) {
		// Stores reciprocals, so a 1920x1080 viewport gives about 0.000521 and 0.000926; a zero
		// size yields infinity rather than an exception.
		this.invertedViewport.set(1.0f / width, 1.0f / height);
	}

	public void depth(int w, int h) {
		doDepth = false;
	}
}
