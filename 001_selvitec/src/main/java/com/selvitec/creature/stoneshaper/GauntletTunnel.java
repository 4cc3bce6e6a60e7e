/*
 * Runs the gauntlet's tunneling move for each player, keeping per-player state in a weak map.
 * begin must come first: it creates the state and hops a grounded player upward. After that, tick
 * is called once per server tick while tunneling, and returning false makes the caller end the
 * tunnel. The player counts as underground only while TunnelingBlockEntity markers spawned by dig
 * overlap them, so digging drives the underground flag. Rising or falling edges of that flag play
 * sounds, send signals, switch animations and, on surfacing, boost the player out with debris. end
 * removes the state.
 */
package com.selvitec.creature.stoneshaper;

import com.geckolib.animatable.GeoItem;
import com.selvitec.creature.SelvitecCreatures;
import com.selvitec.creature.effect.EarthBlocks;
import com.selvitec.creature.effect.FallingBlockEffectEntity;
import com.selvitec.registry.SelvitecItems;
import com.selvitec.registry.SelvitecSounds;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.phys.Vec3;

/**
 * Gauntlet tunneling: while the gauntlet is held in use, the player bores
 * through shapeable blocks along the look direction, hurts mobs close by, and
 * bursts out with a spray of debris when surfacing.
 */
final class GauntletTunnel {

    /**
     * Per-tick movement speed while underground, which also sets how far ahead dig reaches.
     */
    static final double SPEED = 0.3;
    /** Wear taken per tick of tunneling. */
    static final int WEAR = 5;
    /** Damage dealt to nearby mobs each tick underground. */
    static final float HURT = 3.0F;
    /**
     * Mobs are first gathered from the player's box grown by this much, then kept only within this
     * straight-line distance.
     */
    static final double HURT_REACH = 4 / 2.0;
    /**
     * Radius of the sphere of blocks dig carves around the player's mid-height; its square is used
     * for the per-block test.
     */
    private static final double DIG_RADIUS = 4 / 2.0;
    private static final double DIG_RADIUS_SQUARED = DIG_RADIUS * DIG_RADIUS;
    /** Downward acceleration applied above ground. */
    private static final double GRAVITY = 0.07;
    /**
     * Caps downward speed above ground; for example -1.25 minus 0.07 gives -1.32, which is clamped
     * to -1.3.
     */
    private static final double FALL_LIMIT = -1.3;
    /** Ticks above ground before we can dig down again. */
    private static final int GROUND_TIME = 5;
    /**
     * Number of debris blocks thrown on surfacing, and the duration handed to each one.
     */
    private static final int BURST_COUNT = 6;
    private static final int BURST_DURATION = 80;
    /**
     * More underground ticks than this give the tenfold exit boost instead of the smaller one.
     */
    private static final int LONG_TUNNEL = 10;

    /**
     * Reusable type filters for getEntities; ANY accepts every entity the type test lets through.
     */
    private static final EntityTypeTest<Entity, TunnelingBlockEntity> TUNNEL_TEST = EntityTypeTest.forClass(TunnelingBlockEntity.class);
    private static final EntityTypeTest<Entity, LivingEntity> LIVING_TEST = EntityTypeTest.forClass(LivingEntity.class);
    private static final Predicate<Entity> ANY = entity -> true;

    /** Per-player tunneling state. */
    static final class Tunnel {
        /**
         * Ticks since begin; the first tick is allowed even while standing on the ground.
         */
        int ticks;
        boolean underground;
        /**
         * The previous tick's underground flag, compared with the current one to detect entering
         * and surfacing.
         */
        boolean prevUnderground;
        int timeUnderground;
        int timeAboveGround;
        /**
         * The block most recently carved by dig, used as the debris block; dirt is the fallback if
         * nothing was dug.
         */
        BlockState justDug = Blocks.DIRT.defaultBlockState();
        /**
         * Scratch position and lists reused every tick to avoid allocations; the lists are cleared
         * around each query.
         */
        final BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        final List<TunnelingBlockEntity> markers = new ArrayList<>();
        final List<LivingEntity> nearby = new ArrayList<>();
    }

    /**
     * Weak keys let a player's state be dropped once nothing else holds that player.
     */
    private static final Map<Player, Tunnel> TUNNELS = new WeakHashMap<>();

    private GauntletTunnel() {}

    static void begin(Player player) {
        TUNNELS.put(player, new Tunnel());
        // The hop gets the player airborne, because tick ends the tunnel on the ground unless it
        // is the first tick or the player is underground.
        if (player.onGround()) player.push(0, 0.8, 0);
    }

    static void end(Player player) {
        // Removing the state first means only the call that actually removed it plays the idle
        // animation.
        if (TUNNELS.remove(player) != null) trigger(player, "idle");
    }

    static boolean isUnderground(Player player) {
        Tunnel tunnel = TUNNELS.get(player);
        return tunnel != null && tunnel.underground;
    }

    /** Advances the tunnel; returns false when it should end. */
    static boolean tick(ServerLevel level, Player player) {
        Tunnel tunnel = TUNNELS.get(player);
        if (tunnel == null) return false;
        ItemStack stack = player.getMainHandItem();
        boolean usingGauntlet = stack.is(SelvitecItems.QUARRY_GAUNTLET);
        tunnel.ticks++;

        // stop once the item is released, the gauntlet leaves the main hand,
        // or the player is back on the ground above it
        boolean keep = player.isUsingItem()
                && usingGauntlet
                && (tunnel.ticks <= 1 || !player.onGround() || tunnel.underground);
        // Ends the tunnel when the use is released, the gauntlet leaves the main hand, or the
        // player lands after the first tick while not underground.
        if (!keep) return false;

        Vec3 look = player.getLookAngle();
        // Refreshed before movement and before the dig test, so both use this tick's marker
        // overlap.
        tunnel.underground = queryUnderground(level, player, tunnel);

        if (tunnel.underground) {
            tunnel.timeUnderground++;
            if (usingGauntlet && wear(player, stack)) {
                player.setDeltaMovement(look.normalize().scale(SPEED));
            } else {
                // When the gauntlet is too worn, horizontal look is scaled by 0.3 against a
                // vertical of 1, so the player drifts mostly upward at the same speed.
                Vec3 up = new Vec3(look.x * SPEED, 1.0, look.z * SPEED);
                player.setDeltaMovement(up.normalize().scale(SPEED));
            }
            hurtNearby(player, tunnel);
        } else {
            tunnel.timeAboveGround++;
            Vec3 motion = player.getDeltaMovement();
            Vec3 fall = motion.subtract(0, GRAVITY, 0);
            if (fall.y < FALL_LIMIT) fall = new Vec3(fall.x, FALL_LIMIT, fall.z);
            player.setDeltaMovement(fall);
        }

        // && binds tighter than ||, so digging happens in two cases: underground after more than
        // five ticks above ground while continuing or looking down, or, after the first tick,
        // whenever the player looks down with enough durability left.
        if (tunnel.underground && (tunnel.prevUnderground || look.y < 0)
                && tunnel.timeAboveGround > GROUND_TIME
                || (tunnel.ticks > 1 && usingGauntlet && look.y < 0
                && stack.getDamageValue() + WEAR < stack.getMaxDamage())) {
            dig(level, player, tunnel);
        }

        RandomSource random = player.getRandom();
        // Entering the ground resets the underground timer, then plays a sound, sends signal 2 and
        // opens the gauntlet.
        if (!tunnel.prevUnderground && tunnel.underground) {
            tunnel.timeUnderground = 0;
            player.playSound(random.nextBoolean()
                            ? SelvitecSounds.GEOMANCY_BREAK_MEDIUM
                            : SelvitecSounds.GEOMANCY_BREAK_MEDIUM_3,
                    1.0F, 0.9F + random.nextFloat() * 0.1F);
            StoneshaperSignals.sendNear(level, player, 2);
            trigger(player, "open");
        }
        // On surfacing, a velocity of 0.3 after 12 ticks underground becomes 3.0, while a shorter
        // tunnel scales it by 3 horizontally and 7 vertically.
        if (tunnel.prevUnderground && !tunnel.underground) {
            tunnel.timeAboveGround = 0;
            player.playSound(SelvitecSounds.GEOMANCY_BREAK_MEDIUM, 1.0F,
                    0.9F + random.nextFloat() * 0.1F);
            Vec3 motion = player.getDeltaMovement();
            // a long enough tunnel carries you out on a burst of speed
            if (tunnel.timeUnderground > LONG_TUNNEL) {
                player.setDeltaMovement(motion.scale(10.0));
            } else {
                player.setDeltaMovement(motion.multiply(3.0, 7.0, 3.0));
            }
            burst(level, player, tunnel);
            StoneshaperSignals.sendNear(level, player, 3);
            trigger(player, "idle");
        }
        // Updated last, so both edge checks above compare against the previous tick.
        tunnel.prevUnderground = tunnel.underground;
        return true;
    }

    /** True if tunneling blocks overlap the player's box, meaning underground. */
    private static boolean queryUnderground(ServerLevel level, Player player,
                                            Tunnel tunnel) {
        tunnel.markers.clear();
        // The box is grown by 0.3, so markers just beside the player also count.
        level.getEntities(TUNNEL_TEST, player.getBoundingBox().inflate(0.3), ANY, tunnel.markers);
        boolean found = !tunnel.markers.isEmpty();
        tunnel.markers.clear();
        return found;
    }

    /** Wears the gauntlet; false if it is too worn to take more. */
    private static boolean wear(Player player, ItemStack stack) {
        // For example, with a maximum of 100, damage 94 passes (94 + 5 < 100) but damage 95 fails,
        // so tunneling stops before the item reaches its maximum.
        if (stack.getDamageValue() + WEAR < stack.getMaxDamage()) {
            stack.hurtAndBreak(WEAR, player, EquipmentSlot.MAINHAND);
            return true;
        }
        return false;
    }

    private static void hurtNearby(Player player, Tunnel tunnel) {
        tunnel.nearby.clear();
        player.level().getEntities(LIVING_TEST, player.getBoundingBox().inflate(HURT_REACH), ANY, tunnel.nearby);
        // Built lazily, so it is created once per tick and only when something is hit.
        DamageSource source = null;
        for (int k = 0; k < tunnel.nearby.size(); k++) {
            LivingEntity living = tunnel.nearby.get(k);
            if (living != player && player.distanceTo(living) <= HURT_REACH) {
                if (source == null) source = player.damageSources().playerAttack(player);
                living.hurt(source, HURT);
            }
        }
        tunnel.nearby.clear();
    }

    /** Bores the spherical path ahead (limited to shapeable, non-bedrock blocks) as air. */
    private static void dig(ServerLevel level, Player player, Tunnel tunnel) {
        double cx = player.getX();
        // The sphere is centred at the player's mid-height rather than at their feet.
        double cy = player.getY() + player.getBbHeight() / 2.0F;
        double cz = player.getZ();
        Vec3 motion = player.getDeltaMovement();
        Vec3 unit = motion.normalize();
        // The number of passes grows with speed; at 0.3 the limit is 1.2, so i takes the values 0
        // and 1, carving the sphere at its current place and one block further along the motion.
        double steps = motion.length() * 4;
        // Integer bounds of the cube enclosing the sphere; the distance test below trims its
        // corners.
        int x0 = (int) Math.floor(cx - DIG_RADIUS);
        int x1 = (int) Math.floor(cx + DIG_RADIUS);
        int y0 = (int) Math.floor(cy - DIG_RADIUS);
        int y1 = (int) Math.floor(cy + DIG_RADIUS);
        int z0 = (int) Math.floor(cz - DIG_RADIUS);
        int z1 = (int) Math.floor(cz + DIG_RADIUS);
        for (int i = 0; i < steps; i++) {
            for (int x = x0; x <= x1; x++) {
                for (int y = y0; y <= y1; y++) {
                    for (int z = z0; z <= z1; z++) {
                        double dx = x + 0.5 - cx;
                        double dy = y + 0.5 - cy;
                        double dz = z + 0.5 - cz;
                        if (dx * dx + dy * dy + dz * dz > DIG_RADIUS_SQUARED) continue;
                        int bx = (int) (x + unit.x * i);
                        int by = (int) (y + unit.y * i);
                        int bz = (int) (z + unit.z * i);
                        tunnel.at.set(bx, by, bz);
                        BlockState state = level.getBlockState(tunnel.at);
                        // Only shapeable blocks are replaced, and bedrock is skipped even if it
                        // counts as shapeable.
                        if (!EarthBlocks.isShapeable(state) || state.is(Blocks.BEDROCK)) continue;
                        tunnel.justDug = state;
                        // Each carved block becomes a tunneling entity set to air, and
                        // queryUnderground detects these entities.
                        level.addFreshEntity(new TunnelingBlockEntity(SelvitecCreatures.TUNNELING_BLOCK, level,
                                new BlockPos(bx, by, bz), Blocks.AIR.defaultBlockState(),
                                15, false, false));
                    }
                }
            }
        }
    }

    /** Throws debris of the last dug block up around the player when surfacing. */
    private static void burst(ServerLevel level, Player player, Tunnel tunnel) {
        RandomSource random = player.getRandom();
        for (int i = 0; i < BURST_COUNT; i++) {
            FallingBlockEffectEntity block = new FallingBlockEffectEntity(
                    SelvitecCreatures.FALLING_BLOCK_EFFECT, level, BURST_DURATION, tunnel.justDug);
            block.setPos(player.getX(), player.getY() + 1, player.getZ());
            // Debris gets a random horizontal speed in [-0.4, 0.4) and an upward speed in [0.4,
            // 1.2).
            block.setDeltaMovement(
                    random.nextFloat() * 0.8F - 0.4F,
                    0.4F + random.nextFloat() * 0.8F,
                    random.nextFloat() * 0.8F - 0.4F);
            level.addFreshEntity(block);
        }
    }

    /**
     * Triggers the gauntlet controller animation by name.
     */
    static void trigger(Player player, String name) {
        // Animations are triggered only on the server, and only if the main hand still holds the
        // gauntlet.
        if (!(player.level() instanceof ServerLevel level)) return;
        ItemStack stack = player.getMainHandItem();
        if (!stack.is(SelvitecItems.QUARRY_GAUNTLET)) return;
        ((QuarryGauntletItem) stack.getItem()).triggerAnim(player, GeoItem.getOrAssignId(stack, level), "controller", name);
    }
}
