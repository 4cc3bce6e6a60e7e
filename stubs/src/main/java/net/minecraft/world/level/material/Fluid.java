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

    /** The states of a fluid made by a mod, one per combination of its properties; null for the game's three. */
    private net.minecraft.world.level.block.state.StateDefinition<Fluid, FluidState> stateDefinition;
    private FluidState defaultState;

    /** A fluid made by a mod: its states come from createFluidStateDefinition. */
    protected Fluid() {
        this.name = getClass().getSimpleName();
        this.explosionResistance = 100.0F;
        net.minecraft.world.level.block.state.StateDefinition.Builder<Fluid, FluidState> builder =
                new net.minecraft.world.level.block.state.StateDefinition.Builder<>(this);
        createFluidStateDefinition(builder);
        this.stateDefinition = builder.create(f -> FluidState::new);
        registerDefaultState(stateDefinition.any());
        this.source = defaultState;
        this.flowing = defaultState;
    }

    protected void createFluidStateDefinition(net.minecraft.world.level.block.state.StateDefinition.Builder<Fluid, FluidState> builder) {
    }

    protected final void registerDefaultState(FluidState state) {
        this.defaultState = state;
    }

    public net.minecraft.world.level.block.state.StateDefinition<Fluid, FluidState> getStateDefinition() {
        return stateDefinition;
    }

    /** Whether the state is a full source block of this fluid. */
    public boolean isSource(FluidState state) {
        return state == source;
    }

    /** The fluid's height in eighths of a block. */
    public int getAmount(FluidState state) {
        return this == Fluids.EMPTY ? 0 : 8;
    }

    public net.minecraft.world.item.Item getBucket() {
        return net.minecraft.world.item.Items.AIR;
    }

    public int getTickDelay(net.minecraft.world.level.LevelReader level) {
        return 5;
    }

    public FluidState defaultFluidState() {
        return defaultState != null ? defaultState : source;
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
