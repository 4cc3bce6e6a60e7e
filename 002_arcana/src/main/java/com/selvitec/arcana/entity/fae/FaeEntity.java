package com.selvitec.arcana.entity.fae;

import com.selvitec.arcana.dataattachments.arcana.IArcana;
import com.selvitec.arcana.entity.ModEntities;
import com.selvitec.arcana.item.ModItems;
import com.selvitec.arcana.networking.FaeNoisePacket;
import com.selvitec.arcana.networking.PacketHandler;
import com.selvitec.arcana.sounds.ModSounds;
import com.selvitec.arcana.util.Utils;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/**
 * A fae: a tiny glowing spirit that drifts through the air near players who can see the fae (fay
 * sight). It only shows to eyes that can see it (RenderUtils draws it for fay sight or when it is
 * Reverted), chimes now and then to the players nearby, fades away after a while, and leaves fae
 * essence when it is struck down. Players whose arcana allows fae spawning meet them now and then
 * ({@link #trySpawnNear}).
 */
public class FaeEntity extends PathfinderMob {

    /** Ticks a fae stays before it fades. */
    public static final int LIFETIME = 2400;
    /** One in this many ticks a fae chimes. */
    public static final int CHIME_CHANCE = 200;
    /** One in this many player ticks a fae appears near a player who allows it. */
    public static final int SPAWN_CHANCE = 6000;
    /** At most this many fae near one player. */
    public static final int MAX_NEARBY = 3;

    private static final String TAG_AGE = "selvitec_FAE_AGE";
    private static final String TAG_COLOR = "selvitec_FAE_COLOR";

    public int faeAge = 0;
    /** Hue of this fae's glow, 0-1; chosen when it appears. */
    public float hue;
    private Vec3 drift = Vec3.ZERO;

    public FaeEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        this.setNoGravity(true);
        this.hue = level.getRandom().nextFloat();
    }

    public static AttributeSupplier.Builder registerAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 2.0)
                .add(Attributes.FLYING_SPEED, 0.4)
                .add(Attributes.MOVEMENT_SPEED, 0.2);
    }

    /** The glow as red, green, blue (0-1), from the fae's hue. */
    public float[] getColor() {
        float h = (hue % 1f + 1f) % 1f * 6f;
        int sector = (int) h;
        float f = h - sector;
        float q = 1f - f;
        return switch (sector) {
            case 0 -> new float[] {1f, f, 0.5f};
            case 1 -> new float[] {q, 1f, 0.5f};
            case 2 -> new float[] {0.5f, 1f, f};
            case 3 -> new float[] {0.5f, q, 1f};
            case 4 -> new float[] {f, 0.5f, 1f};
            default -> new float[] {1f, 0.5f, q};
        };
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide()) {
            return;
        }
        faeAge++;
        if (faeAge > LIFETIME) {
            discard();
            return;
        }
        // Drift: a slowly changing random heading, pulled back up when close to the ground.
        if (drift == Vec3.ZERO || random.nextInt(40) == 0) {
            drift = new Vec3(random.nextDouble() - 0.5, (random.nextDouble() - 0.5) * 0.5, random.nextDouble() - 0.5)
                    .normalize().scale(0.05 + random.nextDouble() * 0.05);
        }
        Vec3 motion = getDeltaMovement().scale(0.8).add(drift.scale(0.2));
        if (!level().getBlockState(blockPosition().below()).isAir()) {
            motion = motion.add(0, 0.02, 0);
        }
        setDeltaMovement(motion);
        if (random.nextInt(CHIME_CHANCE) == 0) {
            chime();
        }
    }

    /** A chime the players around hear (when they have fae noise on). */
    public void chime() {
        SoundEvent[] chimes = {ModSounds.FAE_CHIME_1.get(), ModSounds.FAE_CHIME_2.get(), ModSounds.FAE_CHIME_3.get(), ModSounds.FAE_CHIME_4.get()};
        SoundEvent sound = chimes[random.nextInt(chimes.length)];
        BlockPos pos = blockPosition();
        PacketHandler.sendTracking(this, new FaeNoisePacket(pos.getX(), pos.getY(), pos.getZ(), sound, SoundSource.NEUTRAL, 0.6f, 0.8f + random.nextFloat() * 0.4f));
    }

    @Override
    public void die(DamageSource source) {
        super.die(source);
        if (level() instanceof ServerLevel && source.getEntity() instanceof Player) {
            level().addFreshEntity(new ItemEntity(level(), getX(), getY(), getZ(), new ItemStack(ModItems.faeEssence.get())));
        }
    }

    @Override
    public boolean causeFallDamage(double fallDistance, float multiplier, DamageSource source) {
        return false;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        this.faeAge = input.getIntOr(TAG_AGE, 0);
        this.hue = input.getFloatOr(TAG_COLOR, hue);
    }

    @Override
    public void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putInt(TAG_AGE, faeAge);
        output.putFloat(TAG_COLOR, hue);
    }

    /**
     * Now and then lets a fae appear a few blocks from a player whose arcana allows fae spawning,
     * unless enough are already around. Called from the player tick on the server.
     */
    public static void trySpawnNear(ServerPlayer player) {
        if (player.getRandom().nextInt(SPAWN_CHANCE) != 0) {
            return;
        }
        IArcana arcana = Utils.getPlayerArcana(player);
        if (arcana == null || !arcana.getFaeSpawn()) {
            return;
        }
        Level level = player.level();
        if (level.getEntitiesOfClass(FaeEntity.class, player.getBoundingBox().inflate(16)).size() >= MAX_NEARBY) {
            return;
        }
        FaeEntity fae = new FaeEntity(ModEntities.FAE.get(), level);
        double angle = player.getRandom().nextDouble() * Math.PI * 2;
        double dist = 3 + player.getRandom().nextDouble() * 5;
        fae.setPos(player.getX() + Math.cos(angle) * dist, player.getY() + 1.5 + player.getRandom().nextDouble() * 2, player.getZ() + Math.sin(angle) * dist);
        level.addFreshEntity(fae);
    }
}
