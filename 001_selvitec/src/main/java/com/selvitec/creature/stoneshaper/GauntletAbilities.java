package com.selvitec.creature.stoneshaper;

import com.geckolib.animatable.GeoItem;
import com.selvitec.creature.SelvitecCreatures;
import com.selvitec.creature.effect.CameraShakeEntity;
import com.selvitec.creature.effect.EarthBlocks;
import com.selvitec.creature.effect.EarthEffectEntity;
import com.selvitec.creature.geomancy.BoulderProjectileEntity;
import com.selvitec.registry.SelvitecItems;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Per-player state for the gauntlet's charge, roll, tunnel and slam abilities. A player holds at
 * most one Mode at a time. A slam is kept separately in SLAMS and is ticked independently, so it
 * can run alongside a mode.
 */
public final class GauntletAbilities {

    /** Charge ticks at which a throw launches medium / large / huge boulders. */
    public static final int CHARGE_MEDIUM_AT = 26 / 2;
    /**
     * With integer division the thresholds are 13, 21 and 29 ticks, and the self-throw below fires
     * at 49.
     */
    public static final int CHARGE_LARGE_AT = 42 / 2;
    public static final int CHARGE_HUGE_AT = 58 / 2;
    /** Charge ticks at which the charge launches a huge boulder by itself. */
    public static final int CHARGE_THROWS_HUGE_AT = 99 / 2;

    /** 6 blocks. */
    private static final double CHARGE_REACH_SQUARED = 6.0 * 6.0;
    /** How long it takes to slow the player. */
    private static final int CHARGE_SLOW_AFTER = 4 / 2;
    /** How long the slowness effect lasts. */
    private static final int CHARGE_SLOW_TICKS = 6 / 2;
    /** How long a charge must last before the player is turned toward the block. */
    private static final int CHARGE_FACING_AFTER = 4 / 2;

    /**
     * After halving these are 2 startup ticks, 21 recovery ticks, a 1.5 blocks per tick drop, 10
     * damage, a 5.2 block horizontal reach and a 2.0 block minimum fall.
     */
    private static final int SLAM_STARTUP = 4 / 2;
    private static final int SLAM_RECOVERY = 42 / 2;
    private static final double SLAM_SPEED = 3.0 / 2;
    private static final float SLAM_DAMAGE = 20f / 2;
    private static final double SLAM_RADIUS_XZ = 10.4 / 2;
    private static final double SLAM_RADIUS_Y = 2.0;
    /** The fall distance below which a slam can't be started. */
    private static final float SLAM_MIN_FALL = 4.0f / 2;

    /** Use duration, long enough to be effectively unlimited. */
    public static final int USE_DURATION = 72000;
    /**
     * A new Slam starts at 0, which is PHASE_STARTUP. Phase 2, set in tickSlam, is the recovery.
     */
    private static final int PHASE_STARTUP = 0;
    private static final int PHASE_ACTIVE = 1;

    private enum Mode { CHARGE, ROLL, TUNNEL }
    private static final class Charge {
        final BlockPos pos;
        final BlockState block;
        int ticks;
        boolean fired;
        Charge(BlockPos pos, BlockState block) { this.pos = pos; this.block = block; }
    }
    private static final class Slam { int phase; int ticks; }

    /**
     * Weak keys let the state of a Player object that is no longer referenced be dropped.
     */
    private static final Map<Player, Mode> MODES = new WeakHashMap<>();
    private static final Map<Player, Charge> CHARGES = new WeakHashMap<>();
    private static final Map<Player, Slam> SLAMS = new WeakHashMap<>();

    private GauntletAbilities() {}

    /**
     * Which boulder tier a charge of {@code ticks} produces.
     */
    public static EarthEffectEntity.Tier boulderTier(int ticks) {
        if (ticks >= CHARGE_HUGE_AT) return EarthEffectEntity.Tier.HUGE;
        if (ticks >= CHARGE_LARGE_AT) return EarthEffectEntity.Tier.LARGE;
        if (ticks >= CHARGE_MEDIUM_AT) return EarthEffectEntity.Tier.MEDIUM;
        return EarthEffectEntity.Tier.SMALL;
    }

    /**
     * The charge's current tick count, or -1 if not charging.
     */
    public static int chargeTicks(Player player) {
        Charge charge = CHARGES.get(player);
        return charge == null ? -1 : charge.ticks;
    }

    public static void beginCharge(Player player, InteractionHand hand, BlockPos pos, BlockState block) {
        // Stores an immutable copy in case the caller passes a mutable position. This replaces any
        // earlier charge for the player.
        CHARGES.put(player, new Charge(pos.immutable(), block));
        MODES.put(player, Mode.CHARGE);
        player.startUsingItem(hand);
    }

    private static void chargeTick(ServerLevel level, Player player) {
        Charge charge = CHARGES.get(player);
        if (charge == null || charge.fired) return;
        charge.ticks++;
        // Slowness lasts 3 ticks and is added again only once it is gone, so from tick 3 the
        // player stays slowed. A slowness from elsewhere is never replaced.
        if (charge.ticks > CHARGE_SLOW_AFTER && !player.hasEffect(MobEffects.SLOWNESS)) {
            player.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, CHARGE_SLOW_TICKS, 0, false, false));
        }
        // At 49 ticks this throws a HUGE boulder. throwBoulder clears the charge and mode first,
        // so a later release finds nothing and throws no second one.
        if (charge.ticks >= CHARGE_THROWS_HUGE_AT) {
            // full charge: the throw fires on its own
            throwBoulder(level, player, player.getUseItem(), charge, EarthEffectEntity.Tier.HUGE);
            player.stopUsingItem();
        }
    }

    /**
     * Called on release: throws the boulder if the charge is below the huge tier
     * and still within reach, plain abandon otherwise.
     */
    static void releaseCharge(ServerLevel level, Player player, ItemStack stack) {
        Charge charge = CHARGES.remove(player);
        MODES.remove(player);
        // A release at 29 ticks or later throws nothing, so only the self-throw produces a HUGE
        // boulder. A missing or already fired charge also throws nothing.
        if (charge == null || charge.fired || charge.ticks >= CHARGE_HUGE_AT) return;
        // Distance runs from the player's position to the block's minimum corner, compared squared
        // against 36.
        if (player.distanceToSqr(charge.pos.getX(), charge.pos.getY(), charge.pos.getZ())
                >= CHARGE_REACH_SQUARED) return;
        throwBoulder(level, player, stack, charge, boulderTier(charge.ticks));
    }

    private static void throwBoulder(ServerLevel level, Player player, ItemStack stack,
            Charge charge, EarthEffectEntity.Tier tier) {
        // State is cleared before the wear check. A gauntlet too worn to pay still ends the
        // charge, with no boulder.
        charge.fired = true;
        CHARGES.remove(player);
        MODES.remove(player);
        if (!PlayerEarthActions.wear(player, stack, QuarryGauntletItem.BOULDER_WEAR)) return;

        BoulderProjectileEntity boulder = new BoulderProjectileEntity(SelvitecCreatures.BOULDER_PROJECTILE,
                level, player, EarthBlocks.raisedBlock(level, charge.block), charge.pos, tier);
        // Spawns centred on the block's column, two blocks above it.
        boulder.setPos(charge.pos.getX() + 0.5, charge.pos.getY() + 2.0, charge.pos.getZ() + 0.5);
        boulder.activate();
        level.addFreshEntity(boulder);

        // Charges of 2 ticks or less leave the player's facing unchanged.
        if (charge.ticks > CHARGE_FACING_AFTER) faceTarget(player, charge.pos);
    }

    /** Faces the player toward the block. */
    static void faceTarget(Player player, BlockPos target) {
        Vec3 eyes = player.getEyePosition(1.0f);
        // The vector runs from the block to the eyes. With yaw 0 along +Z and positive pitch
        // looking down, the +90 yaw offset and the unnegated pitch turn the player toward the
        // block.
        Vec3 toEyes = eyes.subtract(target.getX() + 0.5, target.getY() + 0.5, target.getZ() + 0.5).normalize();
        float yaw = (float) Math.atan2(toEyes.z, toEyes.x);
        float pitch = (float) Math.asin(toEyes.y);
        player.setYRot((float) (yaw * 180f / Math.PI + 90));
        player.setXRot((float) (pitch * 180f / Math.PI));
    }

    public static boolean canRoll(Player player) {
        return player.isSprinting() && player.getMainHandItem().isEmpty();
    }

    public static void beginRoll(Player player, InteractionHand hand) {
        MODES.put(player, Mode.ROLL);
        player.startUsingItem(hand);
    }

    private static void rollTick(Player player) {
        // Velocity is overwritten every tick with the horizontal part of the unit look vector.
        // Looking 60 degrees up or down therefore rolls at 0.5 blocks per tick.
        player.setDeltaMovement(player.getViewVector(1.0f).normalize().multiply(1.0, 0, 1.0));
    }

    public static boolean canSlam(Player player) {
        // Requires a fall of more than 2 blocks.
        return player.isCrouching() && !player.onGround() && player.fallDistance > SLAM_MIN_FALL
                && player.getMainHandItem().isEmpty();
    }

    public static void beginSlam(Player player) {
        SLAMS.put(player, new Slam());
    }

    public static boolean isSlamming(Player player) {
        return SLAMS.containsKey(player);
    }

    /** The slam's server half: startup, then move straight down until the ground. */
    public static void tickSlam(ServerLevel level, Player player) {
        Slam slam = SLAMS.get(player);
        if (slam == null) return;
        if (slam.phase == PHASE_STARTUP) {
            if (++slam.ticks >= SLAM_STARTUP) {
                slam.phase = PHASE_ACTIVE;
                slam.ticks = 0;
            }
        } else if (slam.phase == PHASE_ACTIVE) {
            // Velocity is overwritten every tick, so nothing else steers or slows the drop.
            player.setDeltaMovement(0, -SLAM_SPEED, 0);
            if (player.onGround()) {
                land(level, player);
                slam.phase = 2;
                slam.ticks = 0;
            }
        } else {
            // hold still for the recovery, then control returns to the player
            player.setDeltaMovement(Vec3.ZERO);
            if (++slam.ticks >= SLAM_RECOVERY) SLAMS.remove(player);
        }
    }

    private static void land(ServerLevel level, Player player) {
        // The player's box is widened by 5.2 blocks on each horizontal side and by 2 up and down.
        // Every living entity it meets, other than the player, is hurt.
        AABB area = player.getBoundingBox().inflate(SLAM_RADIUS_XZ, SLAM_RADIUS_Y, SLAM_RADIUS_XZ);
        for (LivingEntity living : level.getEntitiesOfClass(LivingEntity.class, area)) {
            if (living == player) continue;
            living.hurt(player.damageSources().mobAttack(player), SLAM_DAMAGE);
        }
        CameraShakeEntity.cameraShake(level, player.position(), 90 / 2, 0.09F, 40 / 2, 40 / 2);
        BlockState beneath = level.getBlockState(player.blockPosition().below());
        double x = player.getX();
        double y = player.getY();
        double z = player.getZ();
        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, beneath), x, y + 0.1, z,
                100 / 2, 2.9, 0.0, 2.9, 0.38);
        level.sendParticles(ParticleTypes.POOF, x, y, z, 100 / 2, 2.5, 0.0, 2.5, 0.08);
        level.playSound(null, x, y, z, SoundEvents.GENERIC_EXPLODE, SoundSource.PLAYERS, 1.5F, 1.0F);
        StoneshaperSignals.sendNear(level, player, 1);
    }

    /**
     * Tunneling needs a gauntlet in the main hand with enough durability left
     * for at least one more tick of wear.
     */
    public static boolean canTunnel(Player player) {
        ItemStack stack = player.getMainHandItem();
        // The gauntlet must take one more 5 point wear without reaching max damage. With max 100,
        // damage 94 passes (99) and 95 does not.
        return stack.is(SelvitecItems.QUARRY_GAUNTLET)
                && stack.getDamageValue() + GauntletTunnel.WEAR < stack.getMaxDamage();
    }

    public static void beginTunnel(Player player, InteractionHand hand) {
        MODES.put(player, Mode.TUNNEL);
        GauntletTunnel.begin(player);
        player.startUsingItem(hand);
    }

    public static void endTunnel(Player player) {
        MODES.remove(player);
        GauntletTunnel.end(player);
    }

    public static boolean isTunnelling(Player player) {
        return MODES.get(player) == Mode.TUNNEL;
    }

    public static boolean isUnderground(Player player) {
        return GauntletTunnel.isUnderground(player);
    }

    /**
     * Plays the gauntlet's attack animation on swing, server side only. Skipped
     * while the gauntlet is in use or an ability is active.
     */
    public static void onSwing(LivingEntity entity, InteractionHand hand) {
        if (!(entity.level() instanceof ServerLevel level)) return;
        ItemStack stack = entity.getItemInHand(hand);
        // This is a reference comparison: the animation is skipped only when this exact stack is
        // the one in use.
        if (!stack.is(SelvitecItems.QUARRY_GAUNTLET) || entity.getUseItem() == stack) return;
        if (entity instanceof Player player && (MODES.containsKey(player) || SLAMS.containsKey(player))) return;
        ((QuarryGauntletItem) stack.getItem()).triggerAnim(entity, GeoItem.getOrAssignId(stack, level),
                "controller", "attack");
    }

    /** Mends one point of wear on every gauntlet in the main inventory and the offhand. */
    private static void mendWear(Player player) {
        Inventory inventory = player.getInventory();
        // Slots 0 to 35 are the hotbar and main inventory, and 40 is the offhand. Armor slots are
        // not mended.
        for (int slot = 0; slot < 36; slot++) {
            mendOne(inventory.getItem(slot));
        }
        mendOne(inventory.getItem(40));
    }

    private static void mendOne(ItemStack stack) {
        if (stack.is(SelvitecItems.QUARRY_GAUNTLET) && stack.getDamageValue() > 0) {
            stack.setDamageValue(stack.getDamageValue() - 1);
        }
    }

    /** Advances whatever is in progress for this player by one tick. */
    public static void serverTick(ServerLevel level, Player player) {
        // The isEmpty checks skip the lookups when no player has anything active.
        if (!MODES.isEmpty()) {
            Mode mode = MODES.get(player);
            if (mode == Mode.CHARGE) {
                chargeTick(level, player);
            } else if (mode == Mode.ROLL) {
                if (player.isUsingItem()) rollTick(player);
                else MODES.remove(player);
            } else if (mode == Mode.TUNNEL) {
                if (!GauntletTunnel.tick(level, player)) endTunnel(player);
            }
        }
        if (!SLAMS.isEmpty()) tickSlam(level, player);
        // One point per gauntlet is mended every tick except while tunnelling, which wears 5
        // points a tick.
        if (MODES.get(player) != Mode.TUNNEL) mendWear(player);
    }

    /** Call from releaseUsing; finishes whichever mode is active. */
    public static void release(Level level, Player player, ItemStack stack) {
        Mode mode = MODES.get(player);
        // A charge resolves only on a ServerLevel. On any other level the CHARGE mode is left in
        // place.
        if (mode == Mode.CHARGE && level instanceof ServerLevel server) {
            releaseCharge(server, player, stack);
        } else if (mode == Mode.ROLL) {
            MODES.remove(player);
        } else if (mode == Mode.TUNNEL) {
            endTunnel(player);
        }
    }
}
