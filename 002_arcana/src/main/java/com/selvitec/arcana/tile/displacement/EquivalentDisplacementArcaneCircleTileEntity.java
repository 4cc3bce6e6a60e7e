/*
 * Pairs two circles owned by one caster so that the entities standing on them trade places, across
 * dimensions if the config allows it. The partner is stored as a BlockDim, which is saved with the
 * block and read back on load. preConditions finds the partner block entity, keeps the partner's
 * chunks loaded while something waits here, and checks the cooldown, operating rights, that the
 * target is not this circle, and that both circles have the same caster. ifEntityFoundAbove then
 * lets only the side chosen by doITeleport pay mana and move both entities, after which both
 * circles get a receive cooldown that arcaneCircleTick counts down.
 */
package com.selvitec.arcana.tile.displacement;

import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.mana.ActiveCircleConfig;
import com.selvitec.arcana.mana.PlayerManaManager;
import com.selvitec.arcana.tickets.ModTickets;
import com.selvitec.arcana.tile.AboveChecker;
import com.selvitec.arcana.tile.ArcaneCircleTickingTileEntity;
import com.selvitec.arcana.tile.ModTileEntities;
import com.selvitec.arcana.util.BlockDim;
import com.selvitec.arcana.util.EffectUtil;
import com.selvitec.arcana.util.SelvitecArcanaTeleporter;

import java.util.List;
import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class EquivalentDisplacementArcaneCircleTileEntity extends ArcaneCircleTickingTileEntity implements AboveChecker {

    /**
     * The same radius goes to both the add and the remove ticket calls, so releaseChunks removes
     * exactly the ticket loadChunks added.
     */
    private static final int TICKET_RADIUS = 1;

    /**
     * Ticks left before this circle may swap again; it is set on both ends after a swap and
     * lowered by one each server tick.
     */
    private int receivingTickCounter = 0;
    /**
     * True while an entity is found above and reset when none is; while it is true, preConditions
     * also loads the partner's chunks.
     */
    public boolean startLoadingPartner = false;
    /**
     * Null until the circle is bound to a partner; a null target is left out of the saved data
     * entirely.
     */
    private BlockDim target = null;
    public static String TELEPORTER_BOUND_TAG= "selvitec_BOUND_TAG";

    public EquivalentDisplacementArcaneCircleTileEntity(BlockPos pos, BlockState state) {
        super(ModTileEntities.equivalentDisplacement.get(), pos, state);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        // Leaving the key out when the target is null makes loadAdditional read it back as null
        // through orElse.
        if(target != null) {
            output.store(TELEPORTER_BOUND_TAG, BlockDim.CODEC, target);
        }
        super.saveAdditional(output);
    }

    @Override
    public void loadAdditional(ValueInput input) {
        target = input.read(TELEPORTER_BOUND_TAG, BlockDim.CODEC).orElse(null);
        super.loadAdditional(input);
    }

    public BlockPos getTargetLocation() {
        return target == null ? null : target.getPos();
    }
    public Identifier getTargetDimension() {
        return target == null ? null : target.getDim();
    }
    public void setTarget(BlockDim bd) {
        target = bd;
    }
    public Identifier getDimension() {
        // Null before the block entity has a level; serializeTicket then falls back to the name
        // overworld.
        return level != null ? EffectUtil.getDimension(level) : null;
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
        // Runs on every tick, so the ticket on this circle's own chunk keeps being renewed.
        this.loadChunks();
    }

    @Override
    public int checkTicks() {
        return MTConfig.EQUIVALENT_DISPLACEMENT_BLOCK_CYCLE;
    }

    @Override
    public void noEntityFoundAbove() {
        this.startLoadingPartner = false;
    }

    @Override
    public boolean ifEntityFoundAbove(Entity e) {
        this.startLoadingPartner = true;
        // This local shadows the target field and may be null; in that case getTargetTE returns
        // null and no swap happens.
        BlockPos target = getTargetLocation();
        Identifier d = getDimension();
        EquivalentDisplacementArcaneCircleTileEntity tte = getTargetTE(target, getTargetDimension());

        Entity here = e;
        if(tte != null) {
            // Only the first entity found above the partner takes part in the swap.
            List<? extends Entity> theres = tte.checkAbove(tte, true);
            Entity there = !theres.isEmpty() ? theres.getFirst() : null;
            // Both circles of a pair reach this point, so doITeleport chooses one initiator; if
            // both acted, the second swap would send the entities back.
            boolean iTeleport = doITeleport(this.worldPosition, target, d, getTargetDimension());

            // A sneaking entity on either circle stops the swap.
            if (iTeleport && here != null && there != null && !here.isDiscrete() && !there.isDiscrete()) {
                Player caster = this.getCaster();
                boolean nearbyBatteriesGaveMana = PlayerManaManager.getManaFromBatteriesFirst(this.worldPosition, this.level, this.getCasterUUID(), MTConfig.EQUIVALENT_DISPLACEMENT_MANA_COST);
                // Nearby batteries are tried first; otherwise the caster must be online and the
                // drain must return the full cost, or nothing happens.
                if (nearbyBatteriesGaveMana || (caster != null && PlayerManaManager.drainMana(caster, MTConfig.EQUIVALENT_DISPLACEMENT_MANA_COST, false, false) == MTConfig.EQUIVALENT_DISPLACEMENT_MANA_COST)) {
                    // Adding 0.5 puts each entity at the centre of the block, and each one goes to
                    // the other circle's dimension.
                    SelvitecArcanaTeleporter.teleport(here, target.getX() + 0.5, target.getY(), target.getZ() + 0.5, getTargetDimension());
                    SelvitecArcanaTeleporter.teleport(there, this.worldPosition.getX() + 0.5, this.worldPosition.getY(), this.worldPosition.getZ() + 0.5, d);
                    // The cooldown on both ends stops the arrivals from being swapped straight
                    // back on the next cycle.
                    this.setReceivingTickCounter(MTConfig.EQUIVALENT_DISPLACEMENT_RECEIVE_COOLDOWN);
                    tte.setReceivingTickCounter(MTConfig.EQUIVALENT_DISPLACEMENT_RECEIVE_COOLDOWN);
                }
            }
        }
        return false;
    }

    @Override
    public boolean firstEntityOnly() {
        return true;
    }

    @Override
    public boolean preConditions() {
        BlockPos target = getTargetLocation();
        Identifier d = getDimension();
        EquivalentDisplacementArcaneCircleTileEntity tte = getTargetTE(target, getTargetDimension());
        // The partner's chunks are loaded only while an entity waits here, so the far circle can
        // see whoever stands on it.
        if(this.startLoadingPartner && tte != null) {
            tte.loadChunks();
        }
        // A target with the same position and the same dimension as this circle is rejected, and
        // so is a partner bound by another caster.
        return !(level.isClientSide()) && tte != null && this.receivingTickCounter <= 0 && ActiveCircleConfig.tryToOperate(this, getCasterUUID()) && target != null && (!target.equals(this.worldPosition) || !Objects.equals(d, getTargetDimension())) && tte.getCasterUUID().equals(getCasterUUID());
    }

    @Override
    public Class<? extends Entity> checkForEntity() {
        return Entity.class;
    }

    public void loadChunks() {
        ChunkPos c = ChunkPos.containing(this.worldPosition);
        // Loads this chunk to full status, generating it if needed, even on the client side.
        level.getChunk(c.x(), c.z(), ChunkStatus.FULL, true);

        if(!level.isClientSide()) {
            ChunkPos pos = ChunkPos.containing(getBlockPos());
            ((ServerLevel) level).getChunkSource().addTicketWithRadius(ModTickets.EQUIV_DISP_TICKET.get(), pos, TICKET_RADIUS);
        }
    }

    public void releaseChunks() {
        if(!level.isClientSide()) {
            ((ServerLevel) level).getChunkSource().removeTicketWithRadius(ModTickets.EQUIV_DISP_TICKET.get(), ChunkPos.containing(getBlockPos()), TICKET_RADIUS);
        }
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        // Runs while this block entity is still in the level, before its block is removed.
        releaseChunks();
        super.preRemoveSideEffects(pos, state);
    }

    /**
     * A circle at (10, 64, -3) in minecraft:overworld gives "selvitec_10_64_-3_minecraft:overworld".
     */
    public String serializeTicket() {
        String ret = "selvitec_";
        ret = ret + worldPosition.getX() + "_" + worldPosition.getY() + "_" + worldPosition.getZ() + "_";
        if(getDimension() != null) {
            ret = ret + getDimension().toString();
        } else {
            ret = ret + "overworld";
        }
        return ret;
    }

    /**
     * Gives a fixed order so that only one circle of a pair starts the swap: lower X wins, then
     * lower Y, then lower Z, and for the same position in two dimensions the lower dimension hash
     * wins. Example: me at (0,64,0) and target at (5,10,0) gives true here and false when called
     * from the other circle. Travel between dimensions is refused unless the config allows it. A
     * positive maximum is compared against the squared distance, and zero or less means no limit.
     */
    public static boolean doITeleport(BlockPos me, BlockPos target, Identifier md, Identifier td) {
        if(!Objects.equals(md, td) && !MTConfig.EQUIVALENT_DISPLACEMENT_DIMENSIONAL_TRAVEL) {
            return false;
        }
        double maxd = MTConfig.EQUIVALENT_DISPLACEMENT_MAX_DISTANCE;
        if(maxd > 0 && (me.distSqr(target) > maxd * maxd)) {
            return false;
        }
        if(me.getX() != target.getX()) {
            return me.getX() < target.getX();
        } else if(me.getY() != target.getY()) {
            return me.getY() < target.getY();
        } else if(me.getZ() != target.getZ()) {
            return me.getZ() < target.getZ();
        } else {
            return md.hashCode() < td.hashCode();
        }
    }

    /**
     * Looks up the partner in the ServerLevel of its own dimension. Returns null when the position
     * or dimension is missing, the dimension is unknown, or the block entity there is of another
     * type.
     */
    public EquivalentDisplacementArcaneCircleTileEntity getTargetTE(BlockPos pos, Identifier dimension) {
        if(!(dimension == null || pos == null)) {
            ServerLevel worldServer = EffectUtil.getNewDimensionByName((ServerLevel) level, dimension);
            if (worldServer != null) {
                if (worldServer.getBlockEntity(pos) instanceof EquivalentDisplacementArcaneCircleTileEntity edmte) {
                    return edmte;
                }
            }
        }
        return null;
    }

}
