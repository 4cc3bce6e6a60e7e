package com.selvitec.arcana.platform.transfer.item;

import com.selvitec.arcana.platform.capabilities.Capabilities;
import com.selvitec.arcana.platform.transfer.ResourceHandler;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.Container;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.HopperBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A block's item storage as either a vanilla {@link Container} or one of our
 * {@link ResourceHandler}-backed capabilities.
 *
 * <p>The vanilla container is checked first; the capability is used only when
 * there is none.
 */
public record ContainerOrHandler(Container container, ResourceHandler<ItemResource> itemHandler) {
    /**
     * Shared "no storage" value; isEmpty() is true only when both fields are null.
     */
    public static final ContainerOrHandler EMPTY = new ContainerOrHandler(null, null);

    public boolean isEmpty() {
        return this.container == null && this.itemHandler == null;
    }

    public static ContainerOrHandler getAt(Level level, BlockPos pos, Direction face) {
        // Checked first, so a block offering both kinds is seen as a Container; this lookup can
        // also find container entities at pos.
        Container container = HopperBlockEntity.getContainerAt(level, pos);

        if (container != null) {
            return new ContainerOrHandler(container, null);
        }

        // Fall back to the sided item capability.
        var be = level.getBlockEntity(pos);
        var state = level.getBlockState(pos);
        // face selects the side queried; a null handler means no item storage there and gives
        // EMPTY.
        var handler = Capabilities.Item.getBlock(level, pos, state, be, face);

        return handler != null ? new ContainerOrHandler(null, handler) : ContainerOrHandler.EMPTY;
    }
}
