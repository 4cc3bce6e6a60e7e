/*
 * Shared helpers for spells. They decide which entities a spell hits, apply damage and brief
 * protection to the caster, check world rules and how hard a block is, and send particles and
 * packets to players. The affects filter is the single targeting rule: it is used directly for
 * crosshair picking and through livingAround for area effects.
 */
package com.selvitec.spell;

import com.selvitec.network.SelvitecNetwork;
import com.selvitec.registry.SelvitecDamageTypes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** 技能共用的小工具。 */
public final class SpellUtil {

    /** 数据包广播半径（格）。 */
    public static final double BROADCAST_RANGE = 512.0;

    private SpellUtil() {
    }

    /**
     * 会不会被波及：活着的生物、不是盔甲架、不是旁观者；有施法者时再排除施法者自己、
     * 与施法者同乘的实体，以及施法者拥有的宠物。*/
    public static boolean affects(Entity candidate, ServerPlayer caster) {
        // Dead creatures are excluded, so a spell never hits the same corpse twice as it dies.
        if (!(candidate instanceof LivingEntity living) || !living.isAlive()) return false;
        if (candidate instanceof ArmorStand || candidate.isSpectator()) return false;
        // A null caster skips the self, shared-vehicle and pet checks, so every other living,
        // non-spectator creature counts.
        if (caster != null) {
            if (candidate == caster || candidate.isPassengerOfSameVehicle(caster)) return false;
            if (candidate instanceof OwnableEntity ownable
                    && ownable.getOwnerReference() != null
                    && caster.getUUID().equals(ownable.getOwnerReference().getUUID())) return false;
        }
        return true;
    }

    /** 以施法者为来源、按给定伤害类型造成伤害。 */
    public static void hurt(ServerLevel level, LivingEntity victim, ServerPlayer caster,
                            ResourceKey<DamageType> type, float amount) {
        // The damage source is built with the caster as its attacker, so kills and aggro go to the
        // player.
        victim.hurtServer(level, SelvitecDamageTypes.create(level, type, caster), amount);
    }

    /** 半径内会被波及的生物：类型过滤 + 距离判定。 */
    public static List<LivingEntity> livingAround(ServerLevel level, Vec3 center, double radius,
                                                  ServerPlayer caster) {
        // 先按外接盒子查候选，再按球形距离筛。
        AABB box = AABB.ofSize(center, radius * 2, radius * 2, radius * 2);
        // The box is a cube with sides of 2r, and this keeps only the sphere inside it. With r = 3
        // the limit is 9, so a creature at the box corner (3, 3, 3), about 5.2 away, is dropped.
        // Distance is measured to the entity's feet position.
        double limit = radius * radius;
        List<LivingEntity> found = new ArrayList<>();
        for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, box, e -> affects(e, caster))) {
            if (entity.position().distanceToSqr(center) <= limit) found.add(entity);
        }
        return found;
    }

    /** 给施法者两秒的抗性 V 与防火。 */
    public static void ward(ServerPlayer caster) {
        // 40 ticks is two seconds at 20 ticks per second. Amplifier 4 is level V of Resistance,
        // which cancels most incoming damage. The particles are hidden but the icon is shown.
        caster.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, 40, 4, true, false, true));
        caster.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 40, 0, true, false, true));
    }

    /** 生物破坏规则是否开启。 */
    public static boolean griefing(ServerLevel level) {
        return level.getGameRules().get(GameRules.MOB_GRIEFING);
    }

    /**
     * 该不该动这格：不是空气、不是方块实体、硬度不为负且低于 60。
     */
    public static boolean breakable(ServerLevel level, BlockPos pos, BlockState state) {
        if (state.isAir() || state.hasBlockEntity()) return false;
        float hardness = state.getDestroySpeed(level, pos);
        // Negative hardness marks unbreakable blocks. The 60 cap keeps very hard blocks out too.
        // Block entities are rejected above, so their contents are never touched.
        return hardness >= 0.0F && hardness < 60.0F;
    }

    public static int surfaceY(ServerLevel level, int x, int z) {
        // Returns the first Y above the top motion-blocking, non-leaf block, i.e. the height a
        // thing would stand at.
        return level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
    }

    public static DustParticleOptions dust(int rgb, float scale) {
        // The colour is a packed 0xRRGGBB integer.
        return new DustParticleOptions(rgb, scale);
    }

    /**
     * 向该世界的每个玩家逐一发送粒子，强制远距离显示。
     */
    public static void particles(ServerLevel level, ParticleOptions particle,
                                 double x, double y, double z, int count,
                                 double xDist, double yDist, double zDist, double speed) {
        for (ServerPlayer player : level.players())
        {
            // Both flags are true: one lifts the client particle limit, and the other shows the
            // particles even when the player's particle setting is reduced.
            level.sendParticles(player, particle, true, true, x, y, z, count, xDist, yDist, zDist, speed);
        }
    }

    /** 向中心点 BROADCAST_RANGE 格内的玩家发送数据包。 */
    public static void broadcast(ServerLevel level, Vec3 center, CustomPacketPayload packet) {
        for (ServerPlayer viewer : level.players()) {
            // Compares squared distances (512² = 262144) to avoid a square root. Only players in
            // this world are considered.
            if (viewer.distanceToSqr(center) <= BROADCAST_RANGE * BROADCAST_RANGE) {
                SelvitecNetwork.sendToClient(viewer, packet);
            }
        }
    }
}
