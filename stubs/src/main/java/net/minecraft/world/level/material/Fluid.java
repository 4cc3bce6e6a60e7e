// Stand-in for Minecraft's Fluid: a fluid kind (empty, water, lava).
package net.minecraft.world.level.material;

public class Fluid {
    private final String name;
    private final float explosionResistance;
    FluidState source;
    FluidState flowing;

    Fluid(String name, float explosionResistance) {
        this.name = name;
        this.explosionResistance = explosionResistance;
        this.source = new FluidState(this, true);
        this.flowing = new FluidState(this, false);
    }

    public FluidState defaultFluidState() {
        return source;
    }

    public boolean isSame(Fluid other) {
        return other == this;
    }

    protected float getExplosionResistance() {
        return explosionResistance;
    }

    @Override
    public String toString() {
        return name;
    }
}
