/*
 * Groups static helpers for block-breaking passes, potion effects, gaze geometry, guarded block
 * replacement, enchantment lookups, dimension identifiers and string blacklists. The block paths
 * (tryFakeExplosion, tryChangeBlockState) act only on the server, obtain a fake player when no
 * caster is usable, and consult unchangableBlock before altering a block. The explosion overloads
 * funnel into one core method that posts the platform explosion events and then hands each
 * affected position to a caller-supplied callback. The blacklist checks treat an entry as either a
 * full registry name or a bare namespace.
 */
package com.selvitec.arcana.util;

import com.selvitec.arcana.SelvitecArcanaMod;
import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.entity.butterfly.SafeFakePlayer;
import com.selvitec.arcana.item.spells.mystic.MysticStaff.FakeExplosion;
import com.selvitec.arcana.platform.event.BreakBlockEvent;
import com.selvitec.arcana.platform.event.EventHooks;
import com.selvitec.arcana.platform.event.NeoForge;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.NonNull;

public class EffectUtil {
    /**
     * Shared identifier of the spell scroll texture, built from the "selvitec" namespace.
     */
    public static Identifier effectIcon = Identifier.fromNamespaceAndPath("selvitec", "textures/items/spell_scroll.png");
    /**
     * Cached default air state so callers can pass it to tryChangeBlockState to clear a block.
     */
    public static BlockState AIR = Blocks.AIR.defaultBlockState();
    /**
     * Public mutable flag; in this class it is only ever set to true, in the debug branch of
     * tryChangeBlockState just before a cancelled break event is posted again.
     */
    public static boolean DO_CANCEL_STACK_TRACE = false;

    /**
     * True while the entity stands on ground, glides with an elytra, or is submerged, so any one
     * of the three conditions is enough.
     */
    public static boolean noMoreSoaring(LivingEntity player){
        return player.onGround() || player.isFallFlying() || player.isUnderWater();
    }

    /**
     * Per-block callback for tryFakeExplosion, given the current state, the target entity, the
     * drop flag and the position; returning true means the block was changed and counts toward the
     * limit.
     */
    @FunctionalInterface
    public interface ExplodeFunction<T, U, V, W, X> {
        X apply(T state, U entity, V condition, W pos);
    }

    /**
     * Casts the target's level to ServerLevel, so the target must be in a server level or the cast
     * fails.
     */
    public static FakeExplosion createFakeExplosion(Entity target, Player player, Vec3 location, List<BlockPos> affected){
        return new FakeExplosion((ServerLevel) target.level(), player, location, 10, affected);
    }

    /**
     * Posts the explosion-start event, then always posts the detonate event with the entity and
     * position lists even when start was cancelled; blocks are visited only if start was not
     * cancelled. A limit of -1 means unlimited, and only positions for which fn returns true are
     * counted: with limit 3, the loop stops after the third changed block, and air or unchangeable
     * blocks in between do not use up the budget. Nothing happens on the client.
     */
    public static void tryFakeExplosion(FakeExplosion explosion, List<BlockPos> affected, @NonNull Entity target, Player caster, boolean drop,
                                        ArrayList<Entity> entities, Vec3 location, int limit, ExplodeFunction<BlockState, Entity, Boolean, BlockPos, Boolean> fn){
        if(!target.level().isClientSide()) {
            if(caster == null)
                SafeFakePlayer.createFakePlayerIfNull((ServerLevel) target.level());
            boolean canceled = EventHooks.onExplosionStart(target.level(), explosion);
            EventHooks.onExplosionDetonate(target.level(), explosion, entities, affected);
            int cnt = 0;
            if (!canceled) {
                for (BlockPos p : affected) {
                    if (cnt >= limit && limit > -1)
                        break;
                    // The state is read fresh for each position, so earlier callbacks that changed
                    // neighbouring blocks are seen by later ones.
                    BlockState bs = target.level().getBlockState(p);
                    boolean changed = fn.apply(bs, target, drop,p);
                    if(changed)
                        cnt++;
                }
            }
        }
    }

    /**
     * Default callback with no limit: removes every block that is neither air nor in
     * unchangableBlock's fixed set, dropping its loot first (including block entity contents) when
     * drop is true.
     */
    public static void tryFakeExplosion(FakeExplosion explosion, List<BlockPos> affected, @NonNull Entity target, Player caster, String name, boolean drop,
                                        ArrayList<Entity> entities){
        tryFakeExplosion(explosion, affected, target, caster, drop, entities, target.position(), -1, (bs, e, d, p) -> {
            if (!EffectUtil.unchangableBlock(bs.getBlock()) && !bs.isAir()) {
                if (d)
                    Block.dropResources(bs, e.level(), p, e.level().getBlockEntity(p));
                e.level().removeBlock(p, false);
                return true;
            }
            return false;
        });
    }

    /**
     * Builds the FakeExplosion from caster.position(), so caster must be non-null here even though
     * the core method tolerates a null caster.
     */
    public static void tryFakeExplosion(List<BlockPos> affected, @NonNull Entity target, Player caster, boolean drop,
                                        ArrayList<Entity> entities, Vec3 pos, int limit, ExplodeFunction<BlockState, Entity, Boolean, BlockPos, Boolean> fn){
        tryFakeExplosion(createFakeExplosion(target, caster, caster.position(), affected), affected, target, caster, drop, entities, pos, limit, fn);
    }

    public static void buff(LivingEntity player, Holder<MobEffect> potion, boolean additiveBuff, int ticks){
        buff(player, potion, additiveBuff, ticks, true, 0);
    }

    /**
     * With additiveBuff, the remaining duration of an active effect is added to the new one:
     * asking for 100 ticks while 40 remain gives 140. Without it the requested ticks are used
     * alone; level is the amplifier, and ambient is always false.
     */
    public static void buff(LivingEntity player, Holder<MobEffect> potion, boolean additiveBuff, int ticks, boolean showparticles, int level){
        int time = ticks;
        if(additiveBuff && player.hasEffect(potion)) {
            MobEffectInstance effect = player.getEffect(potion);
            if (effect != null && effect.getDuration() > 0)
                time += effect.getDuration();
        }
        player.addEffect(new MobEffectInstance(potion, time, level, false, showparticles));
    }

    public static void buff(LivingEntity player, Holder<MobEffect> potion, boolean additiveBuff, int ticks, boolean showparticles){
        buff(player, potion, additiveBuff, ticks, showparticles, 0);
    }

    /**
     * A null entity is treated as having no effect rather than failing.
     */
    public static boolean hasBuff(LivingEntity e, Holder<MobEffect> potion){
        return e != null && e.hasEffect(potion);
    }

    public static void debuff(LivingEntity e, Holder<MobEffect> potion){
        if(hasBuff(e, potion))
            e.removeEffect(potion);
    }

    /**
     * Measures the distance from vicPos to the infinite line through the binder's eyes along its
     * look vector; since the look vector has unit length, the divisor in pointToLineDistance is 1.
     * Inside range, without facingRequired it delegates to isLookingAtMe(victim, binder). With
     * facingRequired it instead asks whether the two yaws differ by more than 90 and less than 270
     * degrees.
     */
    public static boolean inRange(LivingEntity victim, LivingEntity binder, Vec3 vicPos, int range, boolean facingRequired){
        Vec3 look = binder.getLookAngle();
        Vec3 eyes = binder.getEyePosition(1);

        if(pointToLineDistance(vicPos, eyes, look.add(eyes)) < range){
            if(!facingRequired)
                return isLookingAtMe(victim, binder);

            // Java's float remainder keeps the sign, hence the +360 fix-up: yaws 160 and 0 differ
            // by 160 and pass, while yaws -200 and 0 give -200, then 160, and also pass.
            float facing = victim.getYRot() - binder.getYRot();
            facing = facing % 360.0F;
            if(facing < 0)
                facing += 360;

            return facing > 90 && facing < 270;
        }
        return false;
    }

    public static boolean isLookingAtMe(LivingEntity me, LivingEntity player){
        return isLookingAtMe(me, player, 0);
    }

    /**
     * Tests whether me lies within the half-plane in front of player, narrowed by limit degrees on
     * each side. atan2 measures 0 along +X and 90 along +Z, while yaw 0 faces +Z, so the open
     * interval (yaw+limit, yaw+180-limit) is centred on the facing direction. Example with limit 0
     * and yaw 0: a target one block toward +Z gives angle 90, which lies in (0, 180), so the
     * result is true.
     */
    public static boolean isLookingAtMe(Entity me, LivingEntity player, int limit){
        Vec3 mv = me.position();
        // 57.2958 is degrees per radian, turning atan2's radians into degrees.
        float angleToMe = (float) Math.atan2(mv.z - player.getZ(), mv.x - player.getX()) * 57.2958F;
        float yaw = player.getYRot();
        yaw = yaw % 360;
        angleToMe = angleToMe % 360;
        if(yaw < 0)
            yaw += 360;
        if(angleToMe < 0)
            angleToMe += 360;
        float boundUpper = (yaw + 90 + 90 - limit) % 360;
        float boundLower = (yaw + limit) % 360;
        if(boundLower < 0)
            boundLower += 360;
        if(boundUpper < 0)
            boundUpper += 360;
        if(angleToMe < boundUpper && angleToMe > boundLower)
            return true;
        else if (boundUpper < boundLower) {
            return angleToMe < boundUpper || angleToMe > boundLower;
        }
        return false;
    }

    /**
     * Same duration stacking as the other buff overloads, but it uses the short MobEffectInstance
     * constructor, so particle and ambient flags keep their library defaults.
     */
    public static void buff(LivingEntity player, Holder<MobEffect> potion, boolean additiveBuff, int ticks, int amplifier){
        int time = ticks;
        if(additiveBuff && player.hasEffect(potion)) {
            MobEffectInstance effect = player.getEffect(potion);
            if (effect != null && effect.getDuration() > 0)
                time += effect.getDuration();
        }
        player.addEffect(new MobEffectInstance(potion, time, amplifier));
    }

    /**
     * Returns 0 both when the effect is absent and when it is present at amplifier 0, so callers
     * cannot tell those cases apart.
     */
    public static int getBuffLevel(LivingEntity e, Holder<MobEffect> potion){
        MobEffectInstance effect = e.getEffect(potion);
        if(effect != null)
            return effect.getAmplifier();
       return 0;
    }

    /**
     * Length of the cross product of the line direction with the offset to the point, divided by
     * the line segment's length. This is the perpendicular distance to the infinite line; line1
     * and line2 must differ, or the division is by zero.
     */
    public static double pointToLineDistance(Vec3 point, Vec3 line1, Vec3 line2) {
        double crossLength = line2.subtract(line1).cross(line1.subtract(point)).length();
        return crossLength / line2.distanceTo(line1);
    }

    /**
     * Returns the raw cross product whose length is the numerator of pointToLineDistance, not a
     * point on the line.
     */
    public static Vec3 pointToCenter(Vec3 point, Vec3 line1, Vec3 line2){
        return line2.subtract(line1).cross(line1.subtract(point));
    }

    public static int getEffectDuration(LivingEntity e, Holder<MobEffect> potion){

        MobEffectInstance effect = e.getEffect(potion);
        if(effect != null)
            return effect.getDuration();
        return 0;
    }

    /**
     * Derives the uuid from the player, so the full overload always swaps a non-null player for
     * the fake player registered under that uuid.
     */
    public static void tryChangeBlockState(boolean killTE, BlockPos pos, BlockState newstate, Level world, Player player){
        tryChangeBlockState(killTE, pos, newstate, world,player, player == null ? null : player.getUUID());
    }

    /**
     * Order of guards: server only, then the fixed unchangeable set, then refusal to touch a block
     * entity unless killTE is true. Next it resolves the acting player (fake player for a uuid,
     * otherwise a fallback fake player) and posts a BreakBlockEvent. The block becomes newstate
     * only when that event is not cancelled; every other path returns false.
     */
    public static boolean tryChangeBlockState(boolean killTE, BlockPos pos, BlockState newstate, Level world, Player player, UUID uuid){
        if(world != null && !world.isClientSide()) {
            BlockState state = world.getBlockState(pos);

            if (MTConfig.SEVENFOLD_BLOOM_KILL_DEBUG) {
                SelvitecArcanaMod.logger.debug("This log happens before we start doing anything.");
                SelvitecArcanaMod.logger.debug("More info for debugging.");

                SelvitecArcanaMod.logger.debug("player:" + player);

                SelvitecArcanaMod.logger.debug("uuid:" + uuid);

                SelvitecArcanaMod.logger.debug("block pos:" + pos);

                SelvitecArcanaMod.logger.debug("world.getBlockState?" + state);

                SelvitecArcanaMod.logger.debug("unchangable?" + unchangableBlock(state.getBlock()));

                SelvitecArcanaMod.logger.debug("world.getBlockEntity?" + world.getBlockEntity(pos));
            }

            //blocks that must never be changed
            if (unchangableBlock(state.getBlock())) {
                return false;
            }
            if(!killTE && world.getBlockEntity(pos) != null)
                return false;
            // A supplied uuid takes precedence, replacing any player argument with a fake player
            // named "faker" under that uuid.
            if (uuid != null) {
                player = SafeFakePlayer.createFakePlayerIfNotExists((ServerLevel) world, "faker", uuid);
            }
            if (player == null) {
                player = SafeFakePlayer.createFakePlayerIfNull((ServerLevel) world);
                if (MTConfig.SEVENFOLD_BLOOM_KILL_DEBUG) {
                    SelvitecArcanaMod.logger.debug("Created a fake player!");
                }
            }
            if (pos != null && world != null && player != null && state != null) {
                BreakBlockEvent event = new BreakBlockEvent(world, pos, state, player);
                NeoForge.EVENT_BUS.post(event);
                // setBlockAndUpdate notifies neighbours and clients; a cancelled event leaves the
                // world untouched.
                if (!event.isCanceled()) {
                    if (MTConfig.SEVENFOLD_BLOOM_KILL_DEBUG) {
                        SelvitecArcanaMod.logger.debug("Trying to create lake blocks now!!");
                    }
                    world.setBlockAndUpdate(pos, newstate);
                    return true;
                } else {
                    if (MTConfig.SEVENFOLD_BLOOM_KILL_DEBUG) {
                        SelvitecArcanaMod.logger.debug("Block changes are failing because the block break event is being cancelled.");
                        SelvitecArcanaMod.logger.debug("More info for debugging.");

                        SelvitecArcanaMod.logger.debug("player:" + player);

                        SelvitecArcanaMod.logger.debug("uuid:" + uuid);

                        SelvitecArcanaMod.logger.debug("block pos:" + pos);
                        // Debug only: raises the shared flag and posts an identical event again;
                        // the retry's outcome is not checked and the method still returns false.
                        DO_CANCEL_STACK_TRACE = true;
                        BreakBlockEvent retryEvent = new BreakBlockEvent(world, pos, state, player);
                        NeoForge.EVENT_BUS.post(retryEvent);
                    }
                }
            }
        }
        return false;
    }

    public static boolean unchangableBlock(Block b){
        return unchangableBlock(b, List.of());
    }

    /**
     * Rebuilds the set on every call from the four fixed blocks (end gateway, bedrock, end portal,
     * end portal frame) plus extra; an empty extra list leaves just those four.
     */
    public static boolean unchangableBlock(Block b, List<Block> extra){
        Block[] blocks = new Block[]{Blocks.END_GATEWAY, Blocks.BEDROCK, Blocks.END_PORTAL, Blocks.END_PORTAL_FRAME};
        HashSet<Block> set = new HashSet<>(extra);
        set.addAll(Arrays.asList(blocks));
        return set.contains(b);
    }

    /**
     * orElseThrow throws when the key is not registered in this level's enchantment registry.
     */
    public static Holder<Enchantment> toHolder(ResourceKey<Enchantment> r, Level level){
        return level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).get(r).orElseThrow();
    }

    public static int getEnchantmentLevel(ItemStack s, Holder<Enchantment> e){
        return EnchantmentHelper.getItemEnchantmentLevel(e, s);
    }

    public static boolean hasEnchantment(ItemStack s, Holder<Enchantment> e){
        return getEnchantmentLevel(s, e) > 0;
    }

    public static void addEnchantment(ItemStack s, Holder<Enchantment> e, int value){
        s.enchant(e, value);
    }

    public static boolean hasEnchantment(ItemStack s, ResourceKey<Enchantment> e, Level level){
        return hasEnchantment(s, toHolder(e, level));
    }

    public static void addEnchantment(ItemStack s, ResourceKey<Enchantment> e, int value, Level level){
        addEnchantment(s, toHolder(e, level), value);
    }

    /**
     * Uses the integer corner, not the centre: BlockPos (1, 2, 3) becomes (1.0, 2.0, 3.0).
     */
    public static Vec3 fromBlockPos(BlockPos pos){
        return new Vec3(pos.getX(), pos.getY(), pos.getZ());
    }

    /**
     * Returns whatever the server holds for that dimension key, which is null when no such level
     * is loaded.
     */
    public static ServerLevel getNewDimensionByName(ServerLevel world, Identifier key){
        return world.getServer().getLevel(ResourceKey.create(Registries.DIMENSION, key));
    }

    public static Identifier getDimension(Level w){
        return w.dimension().identifier();
    }

    public static Identifier getOverworld(){
        return Level.OVERWORLD.identifier();
    }

    public static boolean compareDimensions(Identifier r1, Identifier r2){
        return r1.equals(r2);
    }

    /**
     * 0.017453292 is pi/180 and 57.29578 below is its inverse.
     */
    public static float toRad(float degrees){
        return degrees * 0.017453292F;
    }

    public static float toDegrees(float rad){
        return rad * 57.29578F;
    }

    /**
     * Matches on either the full registry name or just its namespace, so listing a namespace
     * blacklists every entity under it. A null or empty list, or an entity without a registry key,
     * gives false.
     */
    public static boolean inEntityBlacklist(Entity e, List<? extends String> z) {
        boolean ret = false;
        if (e != null && e.getType() != null && Utils.getRegistryKey(e, e.level()) != null && z != null && z.size() > 0) {
            String s = Utils.getRegistryName(e);
            HashSet<String> set = new HashSet<>(z);
            ret = set.contains(s) || set.contains(Utils.getRegistryKey(e, e.level()).getNamespace());
        }
        return ret;
    }

    public static boolean inGenericBlacklist(String e, List<? extends String> z) {
        boolean ret = false;
        if (e != null && z != null && z.size() > 0) {
            HashSet<String> set = new HashSet<>(z);
            ret = set.contains(e);
        }
        return ret;
    }

    /**
     * Same name-or-namespace rule as inEntityBlacklist; an item with no registry name is never
     * blacklisted.
     */
    public static boolean inItemBlacklist(Item e, List<? extends String> z, Level level) {
        boolean ret = false;
        if (e != null && Utils.getRegistryName(e, level) != null && z != null && z.size() > 0) {
            HashSet<String> set = new HashSet<>(z);
            String s = Utils.getRegistryName(e, level);

            ret = set.contains(s) || set.contains(Utils.getRegistryKey(e, level).getNamespace());
        }
        return ret;
    }

    public static boolean inEnchantBlacklist(Holder<Enchantment> e, List<? extends String> z) {
        boolean ret = false;
        if (e != null && Utils.holderToKey(e) != null && z != null && z.size() > 0) {
            String s = Utils.holderToName(e);

            HashSet<String> set = new HashSet<>(z);
            ret = set.contains(s) || set.contains(Utils.holderToKey(e).getNamespace());
        }
        return ret;
    }

    /**
     * Unlike the other checks, the registry name and key are not null-checked before use; an empty
     * list returns false.
     */
    public static boolean inBlockBlacklist(Block b, List<? extends String> z, Level level) {
        boolean ret = false;
        if (b != null && z != null && !z.isEmpty()) {
            String s = Utils.getRegistryName(b, level);
            HashSet<String> set = new HashSet<>(z);
            ret = set.contains(s) || set.contains(Utils.getRegistryKey(b, level).getNamespace());
        }
        return ret;
    }

    public static void magicAttack(LivingEntity living, float d, LivingEntity caster){
        genericAttack(living, d, living.damageSources().magic(), caster);
    }

    /**
     * A player caster is recorded as the last attacker for 100 ticks before the damage is applied,
     * so the attribution is already in place if this hit kills.
     */
    public static void genericAttack(LivingEntity living, float d, DamageSource source, LivingEntity caster){
        if(caster instanceof Player)
            living.setLastHurtByPlayer((Player) caster, 100);
        living.hurt(source, d);
    }
}
