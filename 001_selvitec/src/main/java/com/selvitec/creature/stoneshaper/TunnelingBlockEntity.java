package com.selvitec.creature.stoneshaper;

import com.selvitec.creature.effect.TemporaryBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A spot dug by the quarry gauntlet's tunnel: the earth there is held open (as {@code state})
 * for a while and then closes again. While it stands it marks the tunnel, which is how the
 * digger is known to be underground.
 */
public class TunnelingBlockEntity extends TemporaryBlockEntity {
    private final boolean dropsBlock;
    private final boolean stays;

    public TunnelingBlockEntity(EntityType<? extends TunnelingBlockEntity> type, Level level) {
        super(type, level);
        this.dropsBlock = false;
        this.stays = false;
    }

    /**
     * @param dropsBlock whether digging drops the block that was there
     * @param stays      whether the spot stays open instead of closing again
     */
    public TunnelingBlockEntity(EntityType<? extends TunnelingBlockEntity> type, Level level, BlockPos pos,
                                BlockState state, int duration, boolean dropsBlock, boolean stays) {
        super(type, level, dropsBlockAt(level, pos, dropsBlock), state, duration);
        this.dropsBlock = dropsBlock;
        this.stays = stays;
    }

    private static BlockPos dropsBlockAt(Level level, BlockPos pos, boolean drop) {
        if (drop && !level.isClientSide()) level.destroyBlock(pos, true);
        return pos;
    }

    @Override
    protected void restore() {
        if (!stays && !dropsBlock) super.restore();
    }
}
