/*
 * Implements a remotely steered viewpoint for a player. It is created at an origin block with the
 * player's look, and the server discards it once its player is null, dead, or beyond
 * `MENTAL_DISPLACEMENT_RANGE`. On the client, the copy whose synced owner UUID matches its player
 * moves itself from the six input flags set by `updateInputs`. After each move it sends position,
 * velocity and rotation in a `MentalDisplacementUpdatePacket`, which `updatePacket` applies.
 * Copies not controlled locally ease toward targets given to `lerpPositionAndRotationStep` through
 * `tickLerp`. Only the `used` flag is saved.
 */
package com.selvitec.arcana.entity;

import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.effects.displacement.MentalDisplacementSpellEffect;
import com.selvitec.arcana.networking.MentalDisplacementUpdatePacket;
import com.selvitec.arcana.networking.PacketHandler;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityReference;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public class MentalDisplacementEntity extends Entity {
    public final static String entityName="mental_displacement";
    /**
     * Synced owner reference; `isLocalClientAuthoritative` compares its UUID with the `player`
     * field.
     */
    protected static final EntityDataAccessor<Optional<EntityReference<LivingEntity>>> OWNER_UNIQUE_ID = SynchedEntityData.defineId(MentalDisplacementEntity.class, EntityDataSerializers.OPTIONAL_LIVING_ENTITY_REFERENCE);
    public BlockPos origPos;
    /**
     * Not saved and not synced, and set only by the three-argument constructor; a copy without it
     * is discarded on its first server tick.
     */
    public Player player;

    /**
     * Interpolation target and steps remaining for copies not controlled locally.
     */
    private int lerpSteps;
    private double lerpX;
    private double lerpY;
    private double lerpZ;
    private double lerpYaw;
    private double lerpPitch;

    /**
     * Held-key state, written by `updateInputs` and read only by `playerControl`.
     */
    private boolean backInputDown;
    private boolean forwardInputDown;
    private boolean leftInputDown;
    private boolean rightInputDown;
    private boolean upInputDown;
    private boolean downInputDown;

    /**
     * Persisted under "selvitec_used".
     */
    public boolean used=false;
    public MentalDisplacementEntity(final EntityType type, final Level level) {
        super(type,level);
    }

    public MentalDisplacementEntity(final Level level) {
        super(ModEntities.MENTAL_DISPLACEMENT.get(),level);
        this.origPos=null;
        this.player=null;
    }

    public MentalDisplacementEntity(final Level level, final BlockPos origin, final Player p) {
        this(level);
        this.origPos=origin;
        this.player=p;
        // Uses the block's integer coordinates, so the entity starts at the block's corner rather
        // than its centre.
        this.setPos(this.origPos.getX(),this.origPos.getY(), this.origPos.getZ());
        this.setDeltaMovement(0.0,0.0,0.0);

        this.setYRot(p.getYRot());
        this.setXRot(p.getXRot());
    }

    /**
     * Each step closes 1/`lerpSteps` of the remaining gap: from x=0 toward 3 over 3 steps gives 1,
     * then 2, then 3. Yaw uses `wrapDegrees`, so turning from 350 to 10 goes +20 rather than -340.
     */
    private void tickLerp() {
        if (this.lerpSteps > 0) {
            double nextX = this.getX() + (this.lerpX - this.getX()) / (double)this.lerpSteps;
            double nextY = this.getY() + (this.lerpY - this.getY()) / (double)this.lerpSteps;
            double nextZ = this.getZ() + (this.lerpZ - this.getZ()) / (double)this.lerpSteps;
            double d3 = Mth.wrapDegrees(this.lerpYaw - (double)this.getYRot());
            this.setYRot((float)(this.getYRot() + d3 / (double)this.lerpSteps));
            this.setXRot((float)(this.getXRot() + (this.lerpPitch - (double)this.getXRot()) / (double)this.lerpSteps));
            --this.lerpSteps;
            this.setPos(nextX, nextY, nextZ);
            this.setRot(this.getYRot(), this.getXRot());
        }
    }

    /**
     * False when `player` is null or the owner is unset, since `equals(null)` is false.
     */
    protected boolean isLocalClientAuthoritative() {
        return this.level().isClientSide() && (this.player != null && this.player.getUUID().equals(this.getOwnerId()));
    }

    /**
     * A count of 0 stops interpolation, because `tickLerp` runs only while `lerpSteps` is
     * positive.
     */
    protected void lerpPositionAndRotationStep(final int posRotationIncrements, final double x, final double y, final double z, final double yaw, final double pitch) {
        this.lerpX = x;
        this.lerpY = y;
        this.lerpZ = z;
        this.lerpYaw = yaw;
        this.lerpPitch = pitch;
        this.lerpSteps = posRotationIncrements;
    }
    public void tick() {
        super.tick();
        if (!this.level().isClientSide()) {
            if (this.player==null) {
                this.discard();
            } else if (!this.player.isAlive()) {
                this.discard();
            } else if (MentalDisplacementSpellEffect.checkDistance(player.blockPosition(),this.blockPosition())>MTConfig.MENTAL_DISPLACEMENT_RANGE) {
                this.discard();
            }
        } else {
            // Saves the previous position and rotation before this tick's move, so rendering can
            // interpolate from them.
            setOldPosAndRot();
            if (this.isLocalClientAuthoritative()) {
                this.playerControl();
            } else {
                this.tickLerp();
            }
        }

    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
        return false;
    }

    /**
     * Input adds 0.01 per tick along the facing axis (-sin yaw, cos yaw) or the side axis (cos
     * yaw, sin yaw). Velocity is then split along those axes, and the part on an axis with no key
     * held is removed, so that axis stops at once while held axes build up. Facing yaw 0 and
     * holding forward for 3 ticks gives z speed 0.03, and releasing zeroes it the next tick.
     */
    public void playerControl() {
        if (this.level().isClientSide()) {
            float moveSpeed=0.01f;
            float slowFactor=0.1f;
            float forwardSpeed=0.00000001f;
            float leftSpeed=0.00000001f;
            float upSpeed=0;

            float forwardFactor=0.0f;
            float leftFactor=0.0f;
            float upFactor=1.0f;
            if (this.backInputDown) {
                forwardSpeed+=-moveSpeed;
            }
            if (this.forwardInputDown) {
                forwardSpeed+=moveSpeed;
            }
            if (this.leftInputDown) {
                leftSpeed+=moveSpeed;
            }
            if (this.rightInputDown) {
                leftSpeed+=-moveSpeed;
            }
            if (this.upInputDown) {
                upSpeed+=moveSpeed;
            }
            if (this.downInputDown) {
                upSpeed+=-moveSpeed;
            }

            if (!this.forwardInputDown&&!this.backInputDown) {
                forwardFactor=1f;
            }

            if (!this.leftInputDown&&!this.rightInputDown) {
                leftFactor=1f;
            }

            // Without up or down held, vertical speed drops to a tenth each tick, so 0.03 becomes
            // 0.003.
            if (!this.upInputDown&&!this.downInputDown) {
                upFactor=slowFactor;
            }

            Vec3 motion = this.getDeltaMovement();
            this.setDeltaMovement(motion.x+-(Mth.sin(getYRot()*0.017453292F)*forwardSpeed)+Mth.cos(getYRot()*0.017453292F)*leftSpeed, motion.y, motion.z+Mth.cos(getYRot()*0.017453292F)*forwardSpeed+Mth.sin(getYRot()*0.017453292F)*leftSpeed);
            motion = this.getDeltaMovement();
            double horizontalSpeed = Math.sqrt(motion.x*motion.x+motion.z*motion.z);
            // Heading of the horizontal velocity in degrees, using the same convention as yaw.
            float angle = (float) -Math.atan2(motion.x,motion.z)*57.2958F;

            // Equals the dot product of velocity with the side axis, since
            // speed·cos(angle-yaw+90°) = speed·sin(yaw-angle).
            double projection = horizontalSpeed*Mth.cos((angle-getYRot()+90f)*0.017453292F); // sideways projection is with respect to look
            double projX = projection*Mth.cos(getYRot()*0.017453292F);
            double projZ = projection*Mth.sin(getYRot()*0.017453292F);

            double perpProjection = horizontalSpeed*Mth.cos((angle-getYRot())*0.017453292F); // forwards projection is with respect to look
            double perpX = -perpProjection*Mth.sin(getYRot()*0.017453292F);
            double perpZ = perpProjection*Mth.cos(getYRot()*0.017453292F);

            this.setDeltaMovement(motion.x-leftFactor*projX-forwardFactor*perpX, upFactor*(upSpeed+motion.y), motion.z-leftFactor*projZ-forwardFactor*perpZ);
            Vec3 newPos = this.position().add(this.getDeltaMovement());

            // Moves straight by the velocity with `setPos`, with no collision step.
            this.setPos(newPos.x, newPos.y,newPos.z);

            Vec3 movement = this.getDeltaMovement();
            Vec3 pos = this.position();
            PacketHandler.sendToServer(new MentalDisplacementUpdatePacket(this, pos.x,pos.y,pos.z,movement.x, movement.y, movement.z, this.getYRot(), this.getXRot()));
        }
    }

    /**
     * Applies the values that `playerControl` sent.
     */
    public void updatePacket(MentalDisplacementUpdatePacket packet) {
        this.setPos(packet.x,packet.y,packet.z);
        this.setDeltaMovement(packet.vx,packet.vy,packet.vz);
        this.setRot(packet.yaw, packet.pitch);
    }

    /**
     * Also copies the previous rotation so the view between ticks interpolates like the player's.
     */
    public void syncLookToPlayer(Player player) {
        this.setRot(player.getYRot(),player.getXRot());
        this.yRotO=player.yRotO;
        this.xRotO=player.xRotO;
    }

    public void updateInputs(boolean back, boolean forward, boolean left, boolean right, boolean up, boolean down) {
        this.backInputDown=back;
        this.forwardInputDown=forward;
        this.leftInputDown=left;
        this.rightInputDown=right;
        this.upInputDown=up;
        this.downInputDown=down;
    }

    protected void defineSynchedData(final SynchedEntityData.Builder builder) {
        builder.define(OWNER_UNIQUE_ID, Optional.empty());
    }

    /**
     * Returns null until `setOwnerId` has been called.
     */
    public @Nullable UUID getOwnerId() {
        return this.entityData.get(OWNER_UNIQUE_ID).map(EntityReference::getUUID).orElse(null);
    }

    public void setOwnerId(Player player) {
        this.entityData.set(OWNER_UNIQUE_ID, Optional.of(EntityReference.of(player)));
    }

    protected void readAdditionalSaveData(final ValueInput input) {
        // A missing key reads as false.
        this.used = input.getBooleanOr("selvitec_used",false);
    }

    protected void addAdditionalSaveData(final ValueOutput output) {
        output.putBoolean("selvitec_used",this.used);
    }

    @Override
    public AABB getBoundingBox() {
        return new AABB(this.getX()-0.1, this.getY()-0.1, this.getZ()-0.1, this.getX()+0.1, this.getY()+0.1, this.getZ()+0.1);
    }
}
