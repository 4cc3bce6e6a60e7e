package com.selvitec.arcana.entity.arcane_circle;

import com.selvitec.arcana.entity.ModEntities;
import com.selvitec.arcana.item.spells.mystic.MysticStaff.MysticStaff;

import java.util.UUID;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * The great circle of the bursting mana staff. It hangs before its caster while they charge the
 * staff; once fired it shows the beam of the shot for a moment and fades.
 */
public class MysticStaffArcaneCircleEntity extends ArcaneCircleEntity {
    /** Ticks the fired beam stays in sight. */
    public static final int BEAM_TICKS = 20;
    /** How far before the caster's eyes the circle hangs. */
    private static final double DISTANCE = 2.0;

    private static final EntityDataAccessor<Boolean> HAS_BEAM = SynchedEntityData.defineId(MysticStaffArcaneCircleEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Float> BEAM_OFFSET = SynchedEntityData.defineId(MysticStaffArcaneCircleEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> BEAM_LENGTH = SynchedEntityData.defineId(MysticStaffArcaneCircleEntity.class, EntityDataSerializers.FLOAT);

    /** The life at which the beam was fired. */
    private int firedAt;

    public MysticStaffArcaneCircleEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    public MysticStaffArcaneCircleEntity(Level level, Player caster, float r, float g, float b, float a, float r2, float g2, float b2, float a2) {
        this(ModEntities.EXPLOSION_ARCANE_CIRCLE.get(), level);
        setCasterUUID(caster.getUUID());
        setColor(r, g, b, a, r2, g2, b2, a2);
        followCaster(caster);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(HAS_BEAM, false);
        builder.define(BEAM_OFFSET, 0f);
        builder.define(BEAM_LENGTH, 0f);
    }

    public boolean hasBeam() {
        return entityData.get(HAS_BEAM);
    }

    public float getBeamOffset() {
        return entityData.get(BEAM_OFFSET);
    }

    public float getBeamLength() {
        return entityData.get(BEAM_LENGTH);
    }

    /** Shows the shot's beam, from {@code offset} to {@code length} blocks along the circle's axis. */
    public void fire(float offset, float length) {
        entityData.set(HAS_BEAM, true);
        entityData.set(BEAM_OFFSET, offset);
        entityData.set(BEAM_LENGTH, length);
        firedAt = getLife();
    }

    /** Hangs before the caster's eyes, facing the way they look. */
    public void followCaster(Player caster) {
        Vec3 pos = caster.getEyePosition().add(caster.getLookAngle().scale(DISTANCE));
        setPos(pos.x, pos.y, pos.z);
        yRotO = getYRot();
        setRotationYaw(180 - caster.getYRot());
        setRotationPitch(90 - caster.getXRot());
        setYRot(getRotationYaw());
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide()) {
            return;
        }
        if (hasBeam()) {
            if (getLife() - firedAt > BEAM_TICKS) {
                discard();
            }
            return;
        }
        UUID casterUUID = getCasterUUID();
        Player caster = casterUUID == null ? null : level().getPlayerByUUID(casterUUID);
        // An unfired circle lasts only while its caster charges the staff.
        if (caster == null || !caster.isAlive() || !(caster.getUseItem().getItem() instanceof MysticStaff)) {
            discard();
        } else {
            followCaster(caster);
        }
    }
}
