/*
 * While ClientHandler.tint is set, every non-air block state read from a render section region is
 * returned as default sculk, so section meshes built in that time show sculk in place of their
 * blocks; air stays air.
 */
package com.selvitec.arcana.mixin;

import com.selvitec.arcana.client.ClientHandler;

import net.minecraft.client.renderer.chunk.RenderSectionRegion;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(RenderSectionRegion.class)
public class MixinRenderChunkRegion {

	@Inject(method = "getBlockState", at = @At(value = "RETURN"), cancellable = true)
	private void get(BlockPos pos, CallbackInfoReturnable<BlockState> cir) {
		if (ClientHandler.tint && !cir.getReturnValue().isAir()) {
			cir.setReturnValue(
					Blocks.SCULK.defaultBlockState());
		}
	}

}
