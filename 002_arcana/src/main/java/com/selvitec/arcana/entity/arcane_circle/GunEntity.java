package com.selvitec.arcana.entity.arcane_circle;

import com.selvitec.arcana.item.matchlock.Matchlock;
import com.selvitec.arcana.util.EffectUtil;
import com.mojang.datafixers.util.Either;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * One of the floating guns the matchlock raises around its user while it is drawn. A gun hovers
 * at its slot beside the user, turns towards the user's locked target (or along the user's look,
 * tilted by the gun pitch) and, when the user fires, launches an autonomous beam that it owns.
 * A gun lives only while its user holds the matchlock drawn and the user's storage still lists it.
 */
public class GunEntity extends ArcaneCircleEntity {

    /** Culling box shared by every gun: guns are small but their beams reach far. */
    public static final AABB bb = new AABB(-64, -64, -64, 64, 64, 64);

    /** How far one RAISE/LOWER press tilts the guns, and the limits of the tilt, in degrees. */
    public static final float PITCH_STEP = 5f;
    public static final float PITCH_LIMIT = 60f;

    /** Speed of a beam the gun launches, blocks per tick. */
    public static final double SHOT_SPEED = 5.0;

    /** This gun's place among its user's guns, and how many guns there are. */
    public int slot = 0;
    public int slots = 1;
    /** Tilt added to the user's look when no target is locked, degrees; positive aims higher. */
    public float gunPitch = 0f;

    public GunEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        this.setCircleSize(1.0f);
    }

    public GunEntity(EntityType<?> type, Level level, Player caster, int slot, int slots, float[] colors) {
        this(type, level);
        this.setCasterUUID(caster.getUUID());
        this.slot = slot;
        this.slots = Math.max(1, slots);
        if (colors != null && colors.length >= 6) {
            this.setColor(colors[0], colors[1], colors[2], 1f, colors[3], colors[4], colors[5], 1f);
        }
        this.setPos(Matchlock.gunPosition(caster, slot, this.slots));
    }

    /** Tilts the gun one step up or down, within the limits. */
    public void adjustPitch(boolean raise) {
        gunPitch = Math.max(-PITCH_LIMIT, Math.min(PITCH_LIMIT, gunPitch + (raise ? PITCH_STEP : -PITCH_STEP)));
    }

    public Player getCaster() {
        UUID uuid = getCasterUUID();
        return uuid == null ? null : level().getPlayerByUUID(uuid);
    }

    @Override
    public void tick() {
        super.tick();
        this.xo = getX();
        this.yo = getY();
        this.zo = getZ();
        if (level().isClientSide()) {
            return;
        }
        setLife(getLife() + 1);
        Player caster = getCaster();
        Matchlock.MatchlockUserStorage storage = caster == null ? null : Matchlock.player_storage.get(caster.getUUID());
        // The gun goes as soon as its user stops holding the matchlock drawn or no longer lists it.
        if (caster == null || !caster.isAlive() || storage == null || !storage.guns.containsValue(this)
                || !(caster.getUseItem().getItem() instanceof Matchlock)) {
            if (storage != null) {
                storage.guns.values().remove(this);
            }
            this.discard();
            return;
        }
        this.setPos(Matchlock.gunPosition(caster, slot, slots));
        aimAt(aimPoint(caster, storage.target));
    }

    /**
     * Where the gun points: the locked entity's eyes, the locked block's centre, or 64 blocks
     * along the user's look tilted by the gun pitch.
     */
    public Vec3 aimPoint(Player caster, Either<Entity, BlockPos> target) {
        if (target != null) {
            Vec3 point = target.map(e -> e.isAlive() ? e.getEyePosition() : null, Vec3::atCenterOf);
            if (point != null) {
                return point;
            }
        }
        Vec3 look = Vec3.directionFromRotation(caster.getXRot() - gunPitch, caster.getYRot());
        return caster.getEyePosition().add(look.scale(64));
    }

    /** Turns the gun to face the point, the same way beams turn to face theirs. */
    public void aimAt(Vec3 pos) {
        Vec3 aim = pos.subtract(this.position());
        this.setRotationPitch(EffectUtil.toDegrees((float) -Math.atan2(Math.sqrt(aim.z * aim.z + aim.x * aim.x), aim.y)));
        this.setRotationYaw(-EffectUtil.toDegrees((float) Math.atan2(aim.z, aim.x)) + 270);
    }

    /**
     * Launches one beam owned by this gun towards the target (or along the aim), already fired,
     * so it flies on its own. Returns the beam, or null when the gun has no user.
     */
    public GunBeamProjectileEntity fire(Either<Entity, BlockPos> target) {
        Player caster = getCaster();
        if (caster == null) {
            return null;
        }
        float[] colors = getColors();
        int targetId = 0;
        if (target != null && target.left().isPresent() && target.left().get().isAlive()) {
            targetId = target.left().get().getId();
        }
        GunBeamProjectileEntity beam = new GunBeamProjectileEntity(level(), caster.getUUID(),
                colors[0], colors[1], colors[2], 0.6f, colors[4], colors[5], colors[6], 1f,
                0.15f, 0f, targetId);
        beam.autonomous = true;
        beam.owner = this;
        beam.setPos(this.position());
        Vec3 point = aimPoint(caster, target);
        Vec3 aim = point.subtract(this.position()).normalize();
        beam.setDeltaMovement(aim.scale(SHOT_SPEED));
        beam.aimAt(point);
        beam.setFired(true);
        level().addFreshEntity(beam);
        return beam;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource damageSource, float damage) {
        return false;
    }

    @Override
    public boolean isPickable() {
        return false;
    }
}
