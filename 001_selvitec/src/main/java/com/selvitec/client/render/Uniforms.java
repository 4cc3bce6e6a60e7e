package com.selvitec.client.render;

import com.mojang.blaze3d.api.textures.GpuTextureView;

import net.minecraft.world.phys.Vec3;

/**
 * Named values and textures a pass setup writes into the pass's {@code FxPass} block before it draws
 * (see {@link PostPass}).
 */
public interface Uniforms {

	/**
	 * Each value is matched by name into the pass's FxPass block.
	 */
	void f1(String name, float value);

	void f2(String name, float x, float y);

	void f3(String name, float x, float y, float z);

	void f4(String name, float x, float y, float z, float w);

	/// Packed vec4 array
	void vec4s(String name, float[] values);

	/// Binds a named texture (see {@link FxTextures})
	void texture(String sampler, String spec);

	/** Binds a raw GL texture to a sampler. */
	default void glTexture(String sampler, int textureId) {}

	/** Binds an existing texture view to a sampler. */
	default void view(String sampler, GpuTextureView view) {}

	/** Binds a tape frame from the given number of seconds ago to a sampler. */
	default void tape(String sampler, float secondsAgo) {}

	/**
	 * Each double component is narrowed to float.
	 */
	default void v3(String name, Vec3 value) {
		f3(name, (float) value.x, (float) value.y, (float) value.z);
	}
}
