// Stand-in for Minecraft's FluidState: the fluid in a block space, source or flowing.
package net.minecraft.world.level.material;

public final class FluidState {
    private final Fluid type;
    private final boolean source;

    FluidState(Fluid type, boolean source) {
        this.type = type;
        this.source = source;
    }

    public Fluid getType() {
        return type;
    }

    public boolean isEmpty() {
        return type == Fluids.EMPTY;
    }

    public boolean isSource() {
        return source && !isEmpty();
    }

    public boolean is(Fluid fluid) {
        return type == fluid;
    }

    public float getExplosionResistance() {
        return type.getExplosionResistance();
    }

    @Override
    public String toString() {
        return type + (source ? "" : "[flowing]");
    }
}
