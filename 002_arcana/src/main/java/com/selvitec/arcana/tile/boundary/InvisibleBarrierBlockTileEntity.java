package com.selvitec.arcana.tile.boundary;

import com.selvitec.arcana.tile.ModTileEntities;
import com.selvitec.arcana.tile.UpdatingTileEntity;
import com.mojang.serialization.Codec;

import java.util.Arrays;
import java.util.HashSet;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.UUIDUtil;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * One block of a solid ward's wall: the ward circle it belongs to, who may pass (the caster and
 * their covenant partners), and when something last struck each of its faces, which clients show.
 */
public class InvisibleBarrierBlockTileEntity extends UpdatingTileEntity {
    public static final String CASTER_TAG = "selvitec_CASTER";
    public static final String CIRCLE_TAG = "selvitec_CIRCLE";
    public static final String WHITELIST_TAG = "selvitec_WHITELIST";
    public static final String COLLISIONS_TAG = "selvitec_COLLISIONS";

    public HashSet<UUID> whitelist = new HashSet<>();
    public BlockPos boundaryCircle;
    private UUID casterUUID;
    /** Game time of the last hit on each face, by the face's index; never hit is far in the past. */
    private long[] collisions = new long[Direction.values().length];

    public InvisibleBarrierBlockTileEntity(BlockPos pos, BlockState state) {
        super(ModTileEntities.invisibleBarrier.get(), pos, state);
        Arrays.fill(collisions, Long.MIN_VALUE / 2);
    }

    public UUID getCasterUUID() {
        return casterUUID;
    }

    public void setCasterUUID(UUID casterUUID) {
        this.casterUUID = casterUUID;
        sendUpdates();
    }

    public void setBoundaryCircle(BlockPos boundaryCircle) {
        this.boundaryCircle = boundaryCircle;
        sendUpdates();
    }

    /** Records a hit on a face; clients get it so they can flash that face. */
    public void setTimeOfCollision(long gameTime, Direction side) {
        collisions[side.get3DDataValue()] = gameTime;
        sendUpdates();
    }

    /** Ticks since the face was last hit. */
    public long getTimeSinceCollision(Direction side) {
        return level == null ? Long.MAX_VALUE : level.getGameTime() - collisions[side.get3DDataValue()];
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        casterUUID = input.read(CASTER_TAG, UUIDUtil.CODEC).orElse(null);
        boundaryCircle = input.read(CIRCLE_TAG, BlockPos.CODEC).orElse(null);
        whitelist = new HashSet<>(input.read(WHITELIST_TAG, UUIDUtil.CODEC_SET).orElse(new HashSet<>()));
        input.read(COLLISIONS_TAG, Codec.LONG.listOf()).ifPresent(times -> {
            for (int i = 0; i < Math.min(times.size(), collisions.length); i++) {
                collisions[i] = times.get(i);
            }
        });
        super.loadAdditional(input);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        if (casterUUID != null) {
            output.store(CASTER_TAG, UUIDUtil.CODEC, casterUUID);
        }
        if (boundaryCircle != null) {
            output.store(CIRCLE_TAG, BlockPos.CODEC, boundaryCircle);
        }
        output.store(WHITELIST_TAG, UUIDUtil.CODEC_SET, whitelist);
        output.store(COLLISIONS_TAG, Codec.LONG.listOf(),
                Arrays.stream(collisions).boxed().toList());
        super.saveAdditional(output);
    }
}
