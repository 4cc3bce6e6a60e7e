// Stand-in for Fabric's FluidVariant: a fluid without an amount.
package net.fabricmc.fabric.api.transfer.v1.fluid;

import java.util.Objects;

import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

public final class FluidVariant {
    private static final FluidVariant BLANK = new FluidVariant(Fluids.EMPTY);

    private final Fluid fluid;

    private FluidVariant(Fluid fluid) {
        this.fluid = fluid;
    }

    public static FluidVariant blank() {
        return BLANK;
    }

    public static FluidVariant of(Fluid fluid) {
        // A null fluid gives blank and a flowing fluid is accepted here, where Fabric's of rejects
        // both.
        return fluid == null || fluid == Fluids.EMPTY ? BLANK : new FluidVariant(fluid);
    }

    public boolean isBlank() {
        return fluid == Fluids.EMPTY;
    }

    public Fluid getFluid() {
        return fluid;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FluidVariant v && v.fluid == fluid;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(fluid);
    }
}
