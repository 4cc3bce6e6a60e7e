// Stand-in for Minecraft's BlockEntity: extra data and behaviour at one block position.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.Container;
import net.minecraft.world.Containers;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public abstract class BlockEntity {
    private final BlockEntityType<?> type;
    protected final BlockPos worldPosition;
    private BlockState blockState;
    protected Level level;
    protected boolean remove;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        this.worldPosition = pos.immutable();
        this.blockState = state;
    }

    public BlockEntityType<?> getType() {
        return type;
    }

    public BlockPos getBlockPos() {
        return worldPosition;
    }

    public BlockState getBlockState() {
        return blockState;
    }

    public void setBlockState(BlockState state) {
        this.blockState = state;
    }

    public Level getLevel() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public boolean hasLevel() {
        return level != null;
    }

    public void setChanged() {
    }

    public boolean isRemoved() {
        return remove;
    }

    public void setRemoved() {
        remove = true;
    }

    public void clearRemoved() {
        remove = false;
    }

    protected void loadAdditional(ValueInput input) {
    }

    protected void saveAdditional(ValueOutput output) {
    }

    public final void loadWithComponents(ValueInput input) {
        loadAdditional(input);
    }

    /** This block entity's saved fields. */
    public final CompoundTag saveWithoutMetadata(HolderLookup.Provider registries) {
        ValueOutput out = new ValueOutput(new CompoundTag());
        saveAdditional(out);
        return out.buildResult();
    }

    /** What the client is sent when its chunk loads; the same level here, so nothing. */
    /** The packet that syncs this block entity to clients; null when it sends none. */
    public net.minecraft.network.protocol.Packet<?> getUpdatePacket() {
        return null;
    }

    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return new CompoundTag();
    }

    /** Reads what this block entity keeps in item components (as a placed item carries them). */
    protected void applyImplicitComponents(net.minecraft.core.component.DataComponentGetter components) {
    }

    /** Writes what this block entity keeps in item components (for a picked or dropped item). */
    protected void collectImplicitComponents(net.minecraft.core.component.DataComponentMap.Builder components) {
    }

    /** Drops from a saved tag the fields that travel as components instead. */
    public void removeComponentsFromTag(ValueOutput output) {
    }

    /** Takes the components of the item that placed the block. */
    public final void applyComponentsFromItemStack(net.minecraft.world.item.ItemStack stack) {
        applyImplicitComponents(stack);
    }

    /** The components this block entity would give an item. */
    public final net.minecraft.core.component.DataComponentMap collectComponents() {
        var builder = net.minecraft.core.component.DataComponentMap.builder();
        collectImplicitComponents(builder);
        return builder.build();
    }

    /** The block entity's own fields, without id or position. */
    public final CompoundTag saveCustomOnly(HolderLookup.Provider registries) {
        return saveWithoutMetadata(registries);
    }

    /** The block is about to be removed: a container drops its contents here. */
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        if (this instanceof Container container && level != null) Containers.dropContents(level, pos, container);
    }

    /** A block event sent to this block entity; true when it was handled. */
    public boolean triggerEvent(int id, int param) {
        return false;
    }
}
