/*
 * Client-side setup for the murky fluid. It registers one fluid model that the still and flowing
 * forms share, and it supplies the screen overlay used when the camera is inside the fluid.
 */
package com.selvitec.arcana.fluids;

import com.selvitec.arcana.platform.client.extensions.IClientFluidTypeExtensions;
import com.selvitec.arcana.platform.event.RegisterFluidModelsEvent;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.color.block.BlockTintSources;
import net.minecraft.client.renderer.block.FluidModel;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

public class FluidClientExtensions implements IClientFluidTypeExtensions {
    private static final Identifier UNDERWATER_LOCATION = Identifier.parse("textures/misc/underwater.png");
    private static final Identifier WATER_OVERLAY = Identifier.parse("block/water_overlay");

    public static void registerModels(final RegisterFluidModelsEvent event) {
        // The still and flowing sprites come from MurkyFluid, the overlay sprite is the vanilla
        // water overlay, and the colour uses the water tint source, so the fluid is tinted the way
        // water is.
        event.register(
                new FluidModel.Unbaked(
                        new Material(MurkyFluid.STILL),
                        new Material(MurkyFluid.FLOW),
                        new Material(WATER_OVERLAY),
                        BlockTintSources.water()
                ),
                (Supplier) ModFluids.MURKY_STILL,
                (Supplier) ModFluids.MURKY_FLOW
        );
    }

    @Override
    public @Nullable Identifier getRenderOverlayTexture(Minecraft mc) {
        return UNDERWATER_LOCATION;
    }
}
