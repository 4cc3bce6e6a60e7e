package com.selvitec.creature.sunchieftain;

import com.selvitec.creature.particle.CreatureParticleSpawner;
import com.selvitec.creature.particle.OrbParticleData;
import com.selvitec.creature.particle.ParticleComponent;
import com.selvitec.creature.particle.ParticleRotation;
import com.selvitec.creature.particle.ShapedParticleData;
import com.selvitec.creature.particle.SunParticles;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.Direction;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerEntity;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Solar Beam: a beam of sun fired from beside its caster in the direction the caster looks. It
 * follows the caster each tick, stops at the first block in its line, and damages and burns every
 * entity touching the line. After its duration it switches off and shrinks away.
 *
 * <p>The beam grows to {@link #APPEAR_MAX} over a few ticks once it fires and shrinks back to zero
 * when switched off.
 */
public class SolarBeamEntity extends Entity {
    /** Beam length for the Sun Chieftain (and when the caster is unknown). */
    public static final double REACH = 30.0D;

    /** Beam length for any other caster. */
    public static final double PLAYER_REACH = 20.0D;

    /** First tick at which the beam damages entities and sparks at the block. */
    public static final int BURN_FROM_TICK = 21;
    /** Beam hit damage. */
    public static final float BLOW = 1.5F;
    /** Fire damage. */
    public static final float FIRE = 1.0F;

    /** Appear ramp ceiling in ticks. */
    public static final int APPEAR_MAX = 3;

    private static final EntityTypeTest<Entity, Entity> ANY = EntityTypeTest.forClass(Entity.class);

    private LivingEntity caster;
    // Attractor target for the charge orbs, updated each tick while they spawn.
    private final Vec3[] chargeFrom = new Vec3[1];
    /**
     * One instance serves every spark; spark() resets its ease target before each addParticle.
     */
    private final OrbParticleData sparkOrb = new OrbParticleData(0, 0, 0, 0);
    // Charge orb particle template, built once on first use.
    private ShapedParticleData chargeOrb;
    private int casterId;
    private float yaw;
    private float pitch;
    private int duration;
    private boolean on = true;
    private int appear;

    /**
     * end is the full-reach point. collide is the first block hit, or end when nothing blocks.
     */
    private double endX;
    private double endY;
    private double endZ;
    private double collideX;
    private double collideY;
    private double collideZ;
    /**
     * Null when nothing blocks the beam; sparkAtBlock then draws nothing.
     */
    private Direction blockSide;

    /**
     * burn reuses this list each tick and clears it before and after use.
     */
    private final List<Entity> hits = new ArrayList<>();
    private final Predicate<Entity> hitFilter = this::canBeHit;

    public SolarBeamEntity(EntityType<? extends SolarBeamEntity> type, Level level) {
        super(type, level);
        this.setNoGravity(true);
    }

    /**
     * caster must be non-null here. Position and end are set so the beam is valid before its first
     * tick.
     */
    public SolarBeamEntity(
            EntityType<? extends SolarBeamEntity> type,
            Level level,
            LivingEntity caster,
            double x,
            double y,
            double z,
            float yaw,
            float pitch,
            int duration
    ) {
        this(type, level);
        this.caster = caster;
        this.casterId = caster.getId();
        this.yaw = yaw;
        this.pitch = pitch;
        this.duration = duration;
        this.setPos(x, y, z);
        this.calculateEnd();
    }

    /**
     * Nothing is synced. The client derives appear, direction and end points from its own tick
     * count and caster.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        // 1024 is 32 squared, so the beam renders within 32 blocks.
        return distance < 1024.0D;
    }

    @Override
    public boolean shouldRender(double x, double y, double z) {
        return true;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource damageSource, float damage) {
        return false;
    }

    /** True until the beam's duration runs out; once off the beam shrinks back to zero. */
    public boolean isOn() {
        return this.on;
    }

    /** Render-radius scale, 0..{@link #APPEAR_MAX}. */
    public int getAppear() {
        return this.appear;
    }

    public double collideX() {
        return this.collideX;
    }

    public double collideY() {
        return this.collideY;
    }

    public double collideZ() {
        return this.collideZ;
    }

    public Direction blockSide() {
        return this.blockSide;
    }

    /** Yaw the beam faces along (radians). */
    public float getBeamYaw() {
        return this.yaw;
    }

    /** Pitch the beam faces along (radians). */
    public float getBeamPitch() {
        return this.pitch;
    }

    @Override
    public Packet<ClientGamePacketListener> getAddEntityPacket(ServerEntity serverEntity) {
        // The caster's id travels in the spawn packet's data field, 0 when there is none.
        // recreateFromPacket reads it back into casterId.
        return new ClientboundAddEntityPacket(this, serverEntity, this.caster == null ? 0 : this.caster.getId());
    }

    @Override
    public void recreateFromPacket(ClientboundAddEntityPacket packet) {
        super.recreateFromPacket(packet);
        this.casterId = packet.getData();
    }

    @Override
    public void tick() {
        super.tick();
        if (!this.level().isClientSide()) {
            // A server beam with no live caster is removed at once. This includes a beam loaded
            // from a save, since the caster is never stored.
            if (this.caster == null || !this.caster.isAlive()) {
                this.discard();
                return;
            }
        } else if (this.caster == null && this.casterId != 0 && this.level().getEntity(this.casterId) instanceof LivingEntity found) {
            this.caster = found;
        }
        if (this.caster != null) {
            this.followCaster();
        }
        // Once switched off, discard only after the beam has shrunk away.
        if (!this.level().isClientSide() && !this.on && this.appear == 0) {
            this.discard();
            return;
        }
        // The beam grows from tick 21, the same tick burning starts: appear is 1, 2, 3 on ticks 21
        // to 23. Before that, the decrement holds it at 0.
        if (this.on && this.tickCount > 20) {
            this.appear = Math.min(this.appear + 1, APPEAR_MAX);
        } else {
            this.appear = Math.max(this.appear - 1, 0);
        }
        // The order matters. followCaster has already moved the start; the end is recomputed from
        // it, the block hit from that end, and burn and the sparks use the resulting collide
        // point.
        this.calculateEnd();
        this.findBlockLine();
        this.chargeOrbs();
        this.sparkAtBlock();
        if (!this.level().isClientSide() && this.tickCount >= BURN_FROM_TICK) {
            this.burn();
        }
        // Only the server turns the beam off. With a duration of 55 this happens when tickCount
        // reaches 76. appear then drops 3→2→1→0 over the next ticks, and the check above discards
        // the beam once it is 0. burn has no on check, so hits continue during the shrink.
        if (!this.level().isClientSide() && this.tickCount - 20 > this.duration) {
            this.on = false;
        }
    }

    /** Re-derives the beam's direction and origin from the caster's head and body rotation. */
    private void followCaster() {
        // Direction from the caster's head yaw and look pitch.
        this.yaw = (float) ((this.caster.yHeadRot + 90.0F) * Math.PI / 180.0F);
        this.pitch = (float) (-this.caster.getXRot() * Math.PI / 180.0F);
        // Forward offset from the body yaw.
        double bodyYaw = Math.toRadians(-this.caster.getYRot());
        double fwHor = 0.6D;
        double fwX = Math.sin(bodyYaw) * fwHor; // forward, XZ only
        double fwZ = Math.cos(bodyYaw) * fwHor;
        // Offset along the beam yaw, with its Z part tilted by the pitch.
        double turn = -this.yaw;
        double rtX = 1.2D * Math.cos(turn);
        double rtZ = -1.2D * Math.sin(turn);
        double rightLift = 0.0D;
        double cosP = Math.cos(this.pitch);
        double sinP = Math.sin(this.pitch);
        double ry = rightLift * cosP - rtZ * sinP;
        double rz = rightLift * sinP + rtZ * cosP;
        this.setPos(this.caster.getX() + fwX + rtX, this.caster.getY() + 1.5D + ry, this.caster.getZ() + fwZ + rz);
    }

    /** Far end = start + reach along yaw/pitch; the Chieftain (or an unknown caster) gets {@link #REACH}. */
    private void calculateEnd() {
        // A null caster gets the 30-block REACH. This also covers a client beam before its caster
        // has been found.
        double reachUsed = (this.caster == null || this.caster instanceof SunChieftainEntity) ? SolarBeamEntity.REACH : SolarBeamEntity.PLAYER_REACH;
        double cosPitch = Math.cos(this.pitch);
        // End = start + reach × (cos yaw·cos pitch, sin pitch, sin yaw·cos pitch). With pitch 0
        // and yaw 90°, the Chieftain's beam ends 30 blocks along +Z.
        this.endX = this.getX() + reachUsed * Math.cos(this.yaw) * cosPitch;
        this.endZ = this.getZ() + reachUsed * Math.sin(this.yaw) * cosPitch;
        this.endY = this.getY() + reachUsed * Math.sin(this.pitch);
    }

    private void findBlockLine() {
        Vec3 from = this.position();
        Vec3 to = new Vec3(this.endX, this.endY, this.endZ);
        BlockHitResult block = this.level().clip(new ClipContext(
                from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (block.getType() == HitResult.Type.BLOCK) {
            this.collideX = block.getLocation().x;
            this.collideY = block.getLocation().y;
            this.collideZ = block.getLocation().z;
            this.blockSide = block.getDirection();
        } else {
            this.collideX = this.endX;
            this.collideY = this.endY;
            this.collideZ = this.endZ;
            this.blockSide = null;
        }
    }

    /** Damages every entity touching the beam line. */
    private void burn() {
        double fromX = this.getX();
        double fromY = this.getY();
        double fromZ = this.getZ();
        this.hits.clear();
        // This is the broad phase: a box from the start to the collide point, grown by one block
        // so that entities only partly inside it are still found. segmentTouches then does the
        // exact test.
        this.level().getEntities(ANY, new AABB(
                Math.min(fromX, this.collideX), Math.min(fromY, this.collideY), Math.min(fromZ, this.collideZ),
                Math.max(fromX, this.collideX), Math.max(fromY, this.collideY), Math.max(fromZ, this.collideZ)
        ).inflate(1.0D), this.hitFilter, this.hits);

        // burn runs only when the level is not client-side, so this is a ServerLevel.
        ServerLevel level = (ServerLevel) this.level();
        for (Entity entity : this.hits) {
            // Each box is thickened by its pick radius plus 0.5, so the beam also hits entities
            // just beside its centre line.
            float inflate = entity.getPickRadius() + 0.5F;
            if (segmentTouches(entity.getBoundingBox().inflate(inflate, inflate, inflate),
                    fromX, fromY, fromZ, this.collideX, this.collideY, this.collideZ)) {
                if (entity instanceof LivingEntity living) {
                    // Reset the hurt cooldown before each hit so both the beam and the fire land.
                    living.invulnerableTime = 0;
                    living.hurtServer(level, this.damageSources().mobProjectile(this, this.caster), BLOW);
                    living.invulnerableTime = 0;
                    living.hurtServer(level, this.damageSources().onFire(), FIRE);
                } else {
                    // Non-living entities only take the beam hit.
                    entity.hurtServer(level, this.damageSources().mobProjectile(this, this.caster), BLOW);
                }
            }
        }
        this.hits.clear();

    }

    /** Whether the segment from a to b intersects the box (slab test). */
    static boolean segmentTouches(AABB box, double ax, double ay, double az, double bx, double by, double bz) {
        // A start point inside the box counts as a hit without the slab test.
        if (box.contains(ax, ay, az)) return true;
        double dx = bx - ax;
        double dy = by - ay;
        double dz = bz - az;
        // [t0, t1] is the part of the segment, as fractions from a (0) to b (1), that lies inside
        // every slab checked so far.
        double t0 = 0.0D;
        double t1 = 1.0D;
        double[] lo = {box.minX, box.minY, box.minZ};
        double[] hi = {box.maxX, box.maxY, box.maxZ};
        double[] a = {ax, ay, az};
        double[] d = {dx, dy, dz};
        for (int i = 0; i < 3; i++) {
            // A segment parallel to this axis touches only if a already lies between the slab's
            // two planes.
            if (Math.abs(d[i]) < 1.0E-12D) {
                if (a[i] < lo[i] || a[i] > hi[i]) return false;
            } else {
                double ta = (lo[i] - a[i]) / d[i];
                double tb = (hi[i] - a[i]) / d[i];
                // ta and tb are where the segment crosses this axis's two planes; min and max
                // handle a negative direction. An empty interval means no overlap.
                t0 = Math.max(t0, Math.min(ta, tb));
                t1 = Math.min(t1, Math.max(ta, tb));
                if (t0 > t1) return false;
            }
        }
        return true;
    }

    /** Spares the caster, dropped items and, for the Chieftain's beam, entities immune to her sunstrike. */
    private boolean canBeHit(Entity entity) {
        return entity != this.caster
                && !(entity instanceof ItemEntity)
                && !(this.caster instanceof SunChieftainEntity && SunstrikeEntity.immuneToHelion(entity));
    }

    /**
     * Client-side: while the beam hits a block, sends spark orbs along the beam toward the impact
     * point and scatters more outward from it.
     */
    public void sparkAtBlock() {
        if (this.level().isClientSide() && this.blockSide != null && (this.tickCount >= BURN_FROM_TICK)) {
            int count = 4;
            for (int i = 0; i < count; i++) {
                // Random offset on a unit sphere, moved along the beam from origin to impact.
                double psi = this.random.nextFloat() * 2.0F * Math.PI;
                double phi = this.random.nextFloat() * 2.0F * Math.PI;
                double ox = Math.sin(psi) * Math.sin(phi);
                double oy = Math.cos(phi);
                double oz = Math.cos(psi) * Math.sin(phi);
                // (-cos yaw·cos pitch, -sin pitch, -sin yaw·cos pitch) is the unit vector pointing
                // back along the beam, so both ends of each spark path sit one block short.
                double rx = -Math.cos(this.yaw) * Math.cos(this.pitch); 
                double ry = -Math.sin(this.pitch);
                double rz = -Math.sin(this.yaw) * Math.cos(this.pitch);
                this.spark(this.getX() + rx + ox, this.getY() + ry + oy, this.getZ() + rz + oz,
                        this.collideX + rx + ox, this.collideY + ry + oy, this.collideZ + rz + oz, 15);
            }

            for (int i = 0; i < count; i++) {
                // Random offset on a two-block sphere, flying outward from the impact point.
                double psi = this.random.nextFloat() * 2.0F * Math.PI;
                double phi = this.random.nextFloat() * 2.0F * Math.PI;
                double ox = 2 * Math.sin(psi) * Math.sin(phi);
                double oy = 2 * Math.cos(phi);
                double oz = 2 * Math.cos(psi) * Math.sin(phi);
                // These use the same one-block step back: the sparks start just before the impact
                // and fly out to a two-block shell around it.
                double rx = -Math.cos(this.yaw) * Math.cos(this.pitch);
                double ry = -Math.sin(this.pitch);
                double rz = -Math.sin(this.yaw) * Math.cos(this.pitch);
                this.spark(this.collideX + rx, this.collideY + ry, this.collideZ + rz,
                        this.collideX + rx + ox, this.collideY + ry + oy, this.collideZ + rz + oz, 20);
            }
        }
    }

    private void spark(double fromX, double fromY, double fromZ, double toX, double toY, double toZ, float speed) {
        // The orb eases from its spawn point toward the target.
        this.sparkOrb.setEase((float) toX, (float) toY, (float) toZ, speed);
        this.level().addParticle(this.sparkOrb, fromX, fromY, fromZ, 0, 0, 0);
    }

    /**
     * Client-side, during the first ticks: spawns sun orbs around the caster that are drawn in
     * toward her body while fading in and growing.
     */
    private void chargeOrbs() {
        // Runs on the client for the first 10 ticks, spawning 7 orbs per tick on a shell whose
        // radius is twice the caster's width.
        if (this.level().isClientSide() && this.caster != null
                && (this.tickCount <= 10)) {
            // Slightly above the caster's centre.
            double cx = this.caster.getX();
            double cy = this.caster.getY() + this.caster.getBbHeight() / 2.0D + 0.3;
            double cz = this.caster.getZ();
            this.chargeFrom[0] = new Vec3(cx, cy, cz);
            // Built once because it holds the chargeFrom array; later ticks only refresh slot 0.
            if (this.chargeOrb == null) {
                this.chargeOrb = new ShapedParticleData(
                        SunParticles.SUN_ORB,
                        new ParticleRotation.FaceCamera(0F),
                        5.0D, 1, 1, 1, 1, 1, 7.0D, true, false,
                        new ParticleComponent[] {
                                new ParticleComponent.Attractor(this.chargeFrom,
                                        1.7F, 0.0F,
                                        ParticleComponent.Attractor.EnumAttractorBehavior.EXPONENTIAL),
                                new ParticleComponent.PropertyControl(
                                        ParticleComponent.PropertyControl.EnumParticleProperty.ALPHA,
                                        new ParticleComponent.KeyTrack(new float[] {0.0F, 0.8F}, new float[] {0F, 1F}),
                                        false),
                                new ParticleComponent.PropertyControl(
                                        ParticleComponent.PropertyControl.EnumParticleProperty.SCALE,
                                        new ParticleComponent.KeyTrack(new float[] {3F, 6F}, new float[] {0F, 1F}),
                                        false)});
            }
            double radius = 2.0D * this.caster.getBbWidth();
            int count = 7;
            for (int i = 0; i < count; i++) {
                double psi = this.random.nextFloat() * 2.0F * Math.PI;
                double phi = this.random.nextFloat() * 2.0F * Math.PI;
                double ox = radius * Math.sin(psi) * Math.sin(phi);
                double oy = radius * Math.cos(phi);
                double oz = radius * Math.cos(psi) * Math.sin(phi);
                CreatureParticleSpawner.spawn(this.level(),
                        this.chargeOrb, cx + ox, cy + oy, cz + oz, 0, 0, 0);
            }
        }
    }

    /**
     * Nothing is saved, so a reloaded beam has no caster and the server discards it on its first
     * tick.
     */
    @Override
    protected void readAdditionalSaveData(ValueInput input) {
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
    }
}
