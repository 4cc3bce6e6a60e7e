package com.selvitec.arcana.platform.event;

import java.util.function.Supplier;

import net.fabricmc.fabric.api.client.render.fluid.v1.FluidRenderingRegistry;
import net.minecraft.client.renderer.block.FluidModel;
import net.minecraft.world.level.material.Fluid;

/**
 * Registers a {@link FluidModel.Unbaked} for a still and a flowing fluid.
 */
public class RegisterFluidModelsEvent extends Event {
    public void register(FluidModel.Unbaked model, Supplier<? extends Fluid> still, Supplier<? extends Fluid> flowing) {
        // Both suppliers are read at call time, so the fluids must already exist when this runs.
        FluidRenderingRegistry.register(still.get(), flowing.get(), model);
    }
}
