package com.selvitec.arcana.entity.arcane_circle;

import com.selvitec.arcana.SelvitecArcanaMod;
import com.selvitec.arcana.entity.ModEntities;
import com.selvitec.arcana.util.SelvitecArcanaTeleporter;

import java.util.List;
import java.util.UUID;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The mirror bulwark's teleport circle. The replica's ability opens two: the origin circle under
 * the user and the destination circle at the replica's stored place. Both grow while the spell
 * charges; when it is done the origin circle sends everything standing on it (only the user's
 * friends when the replica is set to friendly-only) to the destination, keeping each one's offset
 * from the centre, and then both fade out.
 */
public class ReplicaTeleportArcaneCircleEntity extends ArcaneCircleEntity {

    /** Ticks from opening to the teleport. */
    public static final int CHARGE_TICKS = 40;
    /** Ticks the circles stay after the teleport. */
    public static final int FADE_TICKS = 20;
    /** Radius the circles grow to. */
    public static final float FULL_SIZE = 2.0f;

    private static final String TAG_DIMENSION = "selvitec_DIMENSION";
    private static final String TAG_DESTINATION_X = "selvitec_DESTINATION_X";
    private static final String TAG_DESTINATION_Y = "selvitec_DESTINATION_Y";
    private static final String TAG_DESTINATION_Z = "selvitec_DESTINATION_Z";
    private static final String TAG_FRIENDLY = "selvitec_FRIENDLY";
    private static final String TAG_ORIGIN = "selvitec_ORIGIN";

    public Identifier dimension = Level.OVERWORLD.identifier();
    public Vec3 destination = null;
    public boolean friendlyOnly = false;
    /** True for the circle that sends; the destination circle only shows where they arrive. */
    public boolean origin = true;

    public ReplicaTeleportArcaneCircleEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    public ReplicaTeleportArcaneCircleEntity(Level level, Player caster, float r, float g, float b, float a,
            Identifier dimension, Vec3 destination, boolean friendlyOnly) {
        this(level, caster, r, g, b, a, dimension, destination, friendlyOnly, true);
    }

    public ReplicaTeleportArcaneCircleEntity(Level level, Player caster, float r, float g, float b, float a,
            Identifier dimension, Vec3 destination, boolean friendlyOnly, boolean origin) {
        this(ModEntities.REPLICA_TELEPORT.get(), level);
        this.setCasterUUID(caster.getUUID());
        this.setColor(r, g, b, a, r, g, b, a);
        this.setCircleSize(0.1f);
        this.dimension = dimension;
        this.destination = destination;
        this.friendlyOnly = friendlyOnly;
        this.origin = origin;
    }

    @Override
    public void tick() {
        super.tick();
        int life = getLife() + 1;
        if (level().isClientSide()) {
            // The client only shows the circle's rising sparks.
            SelvitecArcanaMod.proxy.spawnReplicaTeleportParticles(this);
            return;
        }
        setLife(life);
        if (life <= CHARGE_TICKS) {
            setCircleSize(Math.max(0.1f, FULL_SIZE * life / CHARGE_TICKS));
            setRotationYaw(getRotationYaw() + 6f);
        } else {
            setCircleSize(Math.max(0.05f, FULL_SIZE * (1f - (life - CHARGE_TICKS) / (float) FADE_TICKS)));
        }
        if (life == CHARGE_TICKS && origin && destination != null) {
            sendAcross();
        }
        if (life >= CHARGE_TICKS + FADE_TICKS) {
            discard();
        }
    }

    /** Whatever stands on the circle and may go. */
    public List<Entity> passengers() {
        double r = FULL_SIZE;
        AABB area = new AABB(getX() - r, getY() - 0.5, getZ() - r, getX() + r, getY() + 2.5, getZ() + r);
        return level().getEntities(this, area, e -> e.isAlive() && !(e instanceof IArcaneCircleEntity)
                && !e.isPassenger()
                && e.position().subtract(position()).horizontalDistance() <= r
                && (!friendlyOnly || isFriend(e)));
    }

    /** The caster, other players, and creatures that are not hostile or that belong to the caster. */
    public boolean isFriend(Entity e) {
        UUID caster = getCasterUUID();
        if (caster != null && caster.equals(e.getUUID())) {
            return true;
        }
        if (e instanceof Player) {
            return true;
        }
        if (e instanceof OwnableEntity owned && owned.getOwner() != null && caster != null
                && caster.equals(owned.getOwner().getUUID())) {
            return true;
        }
        return e instanceof LivingEntity && !(e instanceof Enemy);
    }

    /** Moves every passenger to the destination, each keeping its offset from the centre. */
    public void sendAcross() {
        for (Entity e : passengers()) {
            Vec3 offset = e.position().subtract(position());
            Vec3 to = destination.add(offset.x, 0, offset.z);
            SelvitecArcanaTeleporter.teleport(e, to.x, to.y, to.z, dimension);
            e.fallDistance = 0;
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        this.dimension = input.getString(TAG_DIMENSION).map(Identifier::tryParse).orElse(Level.OVERWORLD.identifier());
        double x = input.getDoubleOr(TAG_DESTINATION_X, Double.NaN);
        if (!Double.isNaN(x)) {
            this.destination = new Vec3(x, input.getDoubleOr(TAG_DESTINATION_Y, 0), input.getDoubleOr(TAG_DESTINATION_Z, 0));
        }
        this.friendlyOnly = input.getBooleanOr(TAG_FRIENDLY, false);
        this.origin = input.getBooleanOr(TAG_ORIGIN, true);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putString(TAG_DIMENSION, dimension.toString());
        if (destination != null) {
            output.putDouble(TAG_DESTINATION_X, destination.x);
            output.putDouble(TAG_DESTINATION_Y, destination.y);
            output.putDouble(TAG_DESTINATION_Z, destination.z);
        }
        output.putBoolean(TAG_FRIENDLY, friendlyOnly);
        output.putBoolean(TAG_ORIGIN, origin);
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource damageSource, float damage) {
        return false;
    }
}
