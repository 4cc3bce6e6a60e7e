/*
 * Links circles owned by one caster into a loop ordered by a saved teleporter id. On each
 * configured cycle, a circle with a non-sneaking entity above it finds the next circle within the
 * configured radius, charges mana, and moves the entity there inside the same dimension. The
 * receiving circle is then put on cooldown so it does not pass the entity on at once. getTarget
 * scans every chunk that overlaps the radius box and picks the smallest id above this circle's
 * own, wrapping around to the lowest id when no higher one exists.
 */
package com.selvitec.arcana.tile.displacement;

import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.mana.ActiveCircleConfig;
import com.selvitec.arcana.mana.PlayerManaManager;
import com.selvitec.arcana.tile.AboveChecker;
import com.selvitec.arcana.tile.ArcaneCircleTickingTileEntity;
import com.selvitec.arcana.tile.ModTileEntities;
import com.selvitec.arcana.util.EffectUtil;
import com.selvitec.arcana.util.SelvitecArcanaTeleporter;

import java.util.HashSet;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class OrderedDisplacementArcaneCircleTileEntity extends ArcaneCircleTickingTileEntity implements AboveChecker {

    /**
     * Receive cooldown in ticks; while it is positive preConditions fails, and each server tick
     * lowers it by one.
     */
    private int receivingTickCounter = 0;
    public static String TELEPORTER_ID_TAG = "selvitec_TELEPORTER_ID";
    /**
     * The circle's place in the loop; it is saved with the block and read as 0 when the key is
     * missing.
     */
    private long teleporter_id;

    public OrderedDisplacementArcaneCircleTileEntity(BlockPos pos, BlockState state) {
        super(ModTileEntities.orderedDisplacement.get(), pos, state);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        output.putLong(TELEPORTER_ID_TAG, teleporter_id);
        super.saveAdditional(output);
    }

    @Override
    public void loadAdditional(ValueInput input) {
        teleporter_id = input.getLongOr(TELEPORTER_ID_TAG, 0);
        super.loadAdditional(input);
    }

    public long getTeleporterId() {
        return teleporter_id;
    }

    public void setTeleporterId(long t) {
        teleporter_id = t;
    }

    public void setReceivingTickCounter(int t) {
        receivingTickCounter = t;
    }

    /*
        ============
        ArcaneCircleTickingTileEntity
        ============
     */

    @Override
    public void arcaneCircleTick(Level level, BlockPos blockPos, BlockState blockState, ArcaneCircleTickingTileEntity blockEntity) {
        if(!(level.isClientSide()) && this.receivingTickCounter > 0) {
            this.receivingTickCounter--;
        }
    }

    @Override
    public int checkTicks() {
        return MTConfig.ORDERED_DISPLACEMENT_BLOCK_CYCLE;
    }

    @Override
    public boolean ifEntityFoundAbove(Entity e) {
        BlockPos target = getTarget();
        if(target != null) {
            Player caster = this.getCaster();
            // Sneaking entities are never moved.
            if(!e.isDiscrete()) {
                boolean nearbyBatteriesGaveMana = PlayerManaManager.getManaFromBatteriesFirst(this.worldPosition, this.level, this.getCasterUUID(), MTConfig.ORDERED_DISPLACEMENT_MANA_COST);
                // Batteries near the circle are tried first; otherwise the caster must be online
                // and the drain must return the full cost.
                if (nearbyBatteriesGaveMana || (caster != null && PlayerManaManager.drainMana(caster, MTConfig.ORDERED_DISPLACEMENT_MANA_COST, false, false) == MTConfig.ORDERED_DISPLACEMENT_MANA_COST)) {
                    // The destination dimension is the entity's current one, so the loop never
                    // leaves that level.
                    SelvitecArcanaTeleporter.teleport(e, target.getX() + 0.5, target.getY(), target.getZ() + 0.5, EffectUtil.getDimension(e.level()));
                    // Only the receiving circle gets the cooldown; the sending circle may fire
                    // again on its next cycle.
                    if (level.getBlockEntity(target) instanceof OrderedDisplacementArcaneCircleTileEntity mte) {
                        mte.setReceivingTickCounter(MTConfig.ORDERED_DISPLACEMENT_RECEIVE_COOLDOWN);
                    }
                }
            }
        }
        return false;
    }

    @Override
    public boolean preConditions() {
        return !(level.isClientSide()) && this.receivingTickCounter <= 0 && ActiveCircleConfig.tryToOperate(this, getCasterUUID());
    }

    @Override
    public Class<? extends Entity> checkForEntity() {
        return Entity.class;
    }

    @Override
    public boolean firstEntityOnly() {
        return true;
    }

    public BlockPos getTarget() {
        int radius = MTConfig.ORDERED_DISPLACEMENT_RADIUS;
        // These two corners give the chunk range that covers the radius box. Example: radius 20
        // with the circle at x=5 spans x from -15 to 25, which is chunks -1 to 1.
        ChunkPos cpa = ChunkPos.containing(this.worldPosition.offset(-radius, -radius, -radius));
        ChunkPos cpb = ChunkPos.containing(this.worldPosition.offset(radius, radius, radius));

        HashSet<BlockPos> poss = new HashSet<>();
        // Both chunk bounds are inclusive, which is why 1 is added to each upper bound.
        for(int i = cpa.x(); i < cpb.x() + 1; i++) {
            for(int j = cpa.z(); j < cpb.z() + 1; j++) {
                LevelChunk c = level.getChunk(i, j);
                // Collects the positions of ordered circles in this chunk; the set keeps each
                // position once.
                poss.addAll(c.getBlockEntities().entrySet().stream().filter(a -> a.getValue() instanceof OrderedDisplacementArcaneCircleTileEntity).collect(Collectors.toMap(x -> x.getKey(), x -> x.getValue())).keySet());
            }
        }

        BlockPos target = null;
        long targetID = -1;
        BlockPos backupTarget = null;
        long lowestID = -1;
        for(BlockPos z : poss) {
            BlockEntity te = level.getBlockEntity(z);
            // The circle never picks itself.
            if(te instanceof OrderedDisplacementArcaneCircleTileEntity && !this.worldPosition.equals(z)) {
                OrderedDisplacementArcaneCircleTileEntity mte = ((OrderedDisplacementArcaneCircleTileEntity) te);
                // Only circles from the same caster count, and the radius is checked on X and Z
                // only, so height makes no difference.
                if(mte.getCasterUUID().equals(this.getCasterUUID()) && radius >= Math.abs(z.getX() - this.worldPosition.getX()) && radius >= Math.abs(z.getZ() - this.worldPosition.getZ())) {
                    // Keeps the smallest id that is strictly greater than this circle's own; -1
                    // means none has been found yet.
                    if((targetID == -1 || mte.getTeleporterId() < targetID) && mte.getTeleporterId() > this.getTeleporterId()) {
                        targetID = mte.getTeleporterId();
                        target = z;
                    }
                    // Also keeps the lowest id seen, which is used to wrap around the loop.
                    if(mte.getTeleporterId() < lowestID || lowestID == -1) {
                        lowestID = mte.getTeleporterId();
                        backupTarget = z;
                    }
                }
            }
        }
        // Example with ids 1, 2 and 3: from 3 no id is higher, targetID stays -1, and the circle
        // with id 1 is chosen; from 1 the result is 2. An equal id never counts as the next one.
        // Returns null when no other circle qualifies.
        return targetID < this.getTeleporterId() ? backupTarget : target;
    }
}
