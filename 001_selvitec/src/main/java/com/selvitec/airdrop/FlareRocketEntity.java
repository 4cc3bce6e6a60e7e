package com.selvitec.airdrop;

import com.selvitec.SelvitecMaxMod;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/**
 * The rocket flare: flies in a straight line for its grade's flight ticks, then spawns
 * one falling supply crate at its position if the world's crate cap allows it.
 * <p>
 * A refused crate still removes the rocket. {@link #crateRequests()} counts the crates
 * spawned via flare in this session; it is not saved. Age and grade are saved.
 */
public class FlareRocketEntity extends Entity {
    /**
     * Static, so it counts across every level. Never saved and never reset here.
     */
    private static int crateRequests;

    private int age;
    private int grade = 1;
    /**
     * Flight ticks and velocity are not saved. A rocket read back from a save keeps these
     * defaults: the tier-1 length and zero velocity. It sits still until it expires.
     */
    private int flightTicks = AirdropRules.FLARE_FLIGHT_TICKS[0];
    // Per-tick velocity along the firing look.
    private Vec3 velocity = Vec3.ZERO;

    public FlareRocketEntity(EntityType<? extends Entity> type, Level level) {
        super(type, level);
        this.noPhysics = true; // no collision — straight line
    }

    /** Flare crates spawned this session. */
    public static int crateRequests() {
        return crateRequests;
    }

    public int grade() {
        return grade;
    }

    public void setGrade(int grade) {
        // Grade is clamped. Flight ticks passed to setFlight are used as given.
        this.grade = AirdropRules.clampGrade(grade);
    }

    /** Server-side: the flight length in ticks and the per-tick velocity. */
    public void setFlight(int flightTicks, Vec3 perTickVelocity) {
        this.flightTicks = flightTicks;
        this.velocity = perTickVelocity;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false;
    }

    @Override
    public void tick() {
        super.tick();
        // Movement, particles and expiry all run only on the server.
        if (!(level() instanceof ServerLevel serverLevel)) return;
        age++;
        // The rocket moves before the age check, so the crate drops after exactly flightTicks
        // steps.
        setPos(getX() + velocity.x, getY() + velocity.y, getZ() + velocity.z);
        serverLevel.sendParticles(
                ParticleTypes.FLAME, getX(), getY(), getZ(), 4, 0.04, 0.04, 0.04, 0.01);
        // End of flight: the crate drops from the rocket's current position.
        if (age >= flightTicks) {
            expireNow(serverLevel);
        }
    }

    /**
     * End-of-flight behavior: spawn the crate if the cap allows it, then remove self.
     * Only spawned crates are counted.
     */
    public void expireNow(ServerLevel level) {
        // The cap is checked again here. The launcher's earlier check reserves no slot, and other
        // crates may appear during the flight.
        if (DropCaps.mayAddCrate(SupplyDropCommands.liveCrates(level))) {
            AirdropCrateEntity crate = AirdropEntities.SUPPLY_CRATE_FALL.create(
                    level, EntitySpawnReason.COMMAND);
            crate.setPos(getX(), getY(), getZ());
            crate.setGrade(grade);
            level.addFreshEntity(crate);
            crateRequests++;
        } else {
            SelvitecMaxMod.LOGGER.info("SELVITEC-AIRDROP flare crate refused: world at its cap");
        }
        // Reached on both branches, so a refused crate still ends the rocket.
        remove(Entity.RemovalReason.DISCARDED);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        // Only age and grade are read; the flight fields keep their defaults.
        age = input.getIntOr("age", 0);
        grade = AirdropRules.clampGrade(input.getIntOr("grade", 1));
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putInt("age", age);
        output.putInt("grade", grade);
    }
}
