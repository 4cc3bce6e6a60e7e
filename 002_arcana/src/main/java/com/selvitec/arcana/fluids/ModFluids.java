/*
 * Registers the still and flowing murky fluids in a deferred fluid register under the selvitec
 * namespace, and keeps a lazily created fluid type that both fluids share.
 */
package com.selvitec.arcana.fluids;

import com.google.common.base.Suppliers;
import com.selvitec.arcana.platform.registry.DeferredHolder;
import com.selvitec.arcana.platform.registry.DeferredRegister;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.material.Fluid;

public class ModFluids {

    /**
     * The "selvitec" namespace must match the identifiers used for the fluid textures and the block
     * id.
     */
    public static final DeferredRegister<Fluid> FLUIDS = DeferredRegister.create(Registries.FLUID, "selvitec");

    public static final DeferredHolder<Fluid, MurkyFluid.Source> MURKY_STILL = FLUIDS.register("murky_still", MurkyFluid.Source::new);

    public static final DeferredHolder<Fluid, MurkyFluid.Flowing> MURKY_FLOW = FLUIDS.register("murky_flow", MurkyFluid.Flowing::new);

    /**
     * Guava's memoize creates the MurkyFluid type on the first get and returns that same instance
     * afterwards, so every property set that refers to it sees one type.
     */
    public static final Supplier<MurkyFluid> MURKY_FLUID = Suppliers.memoize(MurkyFluid::new);
}
