/*
 * Advances every running spell once per server tick and runs each finished one's end hook before
 * dropping it. Spells started while that loop runs wait in a pending list and join the active list
 * once the loop is done, so they first advance on the next tick. The file also works out where a
 * player is aiming on the ground: the creature under the crosshair first, then where the look ray
 * lands, then a point straight ahead, each pulled down to the ground below.
 */
package com.selvitec.spell;

import com.selvitec.SelvitecMaxMod;
import com.selvitec.magic.Skill;
import com.selvitec.star.Carving;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.SectionPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * 所有在跑的法术都在这里按帧推进：tick 返回结束就调用 onEnd 并移出。
 * 推进中途新起的法术先进待加队列，本帧推进完再并入。
 */
public final class SpellEngine {

    /**
     * Spells advanced by tick(); entries leave only through the iterator in tick() or through
     * clear().
     */
    private static final List<ActiveSpell> ACTIVE = new ArrayList<>();
    /**
     * Spells started during tick(); they are moved into ACTIVE after the loop so the list being
     * walked never changes.
     */
    private static final List<ActiveSpell> PENDING = new ArrayList<>();
    /**
     * True only inside the tick() loop, which is what sends start() to PENDING.
     */
    private static boolean ticking;

    private SpellEngine() {
    }

    public static void tick(MinecraftServer server) {
        ticking = true;
        for (Iterator<ActiveSpell> it = ACTIVE.iterator(); it.hasNext(); ) {
            ActiveSpell spell = it.next();
            boolean finished;
            try {
                // A spell that throws counts as finished, so it still gets its end hook and is
                // removed instead of failing again every tick.
                finished = spell.tick();
            } catch (RuntimeException e) {
                SelvitecMaxMod.LOGGER.error("Spell {} failed", spell.skill.id(), e);
                finished = true;
            }
            if (finished) {
                end(spell);
                it.remove();
            }
        }
        ticking = false;
        // The merge must come after ticking is reset, or a spell started from here on would land
        // in PENDING and wait an extra tick.
        ACTIVE.addAll(PENDING);
        PENDING.clear();
        Carving.tickPending();
        Evacuation.tick(server);
    }

    /**
     * Swallows failures from onEnd so that one bad spell cannot stop the loop in tick() or clear()
     * from ending the rest.
     */
    private static void end(ActiveSpell spell) {
        try {
            spell.onEnd();
        } catch (RuntimeException e) {
            SelvitecMaxMod.LOGGER.error("Spell {} failed while ending", spell.skill.id(), e);
        }
    }

    /** 结束并清空所有法术与撤离状态。 */
    public static void clear() {
        // 结束各法术期间让刻字处于停止状态。
        Carving.stopping(true);
        // Only ACTIVE spells get their end hook; pending ones are dropped without it.
        ACTIVE.forEach(SpellEngine::end);
        Carving.stopping(false);
        ACTIVE.clear();
        PENDING.clear();
        Evacuation.clear();
    }

    /** 起一条技能。推进中途起的先放进待加队列——不在推进时改动表。 */
    public static void start(ActiveSpell spell) {
        (ticking ? PENDING : ACTIVE).add(spell);
        spell.announce();
    }

    /** 取消该世界里除 keep 以外的所有法术。 */
    public static void cancelAllIn(ServerLevel level, ActiveSpell keep) {
        for (List<ActiveSpell> pool : List.of(ACTIVE, PENDING)) {
            for (ActiveSpell spell : pool) {
                // Only flags the spell. It ends and leaves the list when its own tick() reports
                // finished. Worlds are compared by identity.
                if (spell != keep && spell.level == level) spell.cancel();
            }
        }
    }

    /** 在跑与待加的法术总数。 */
    public static int activeCount() {
        return ACTIVE.size() + PENDING.size();
    }

    /** 这个施法者是否已有一条这个技能还在念。 */
    public static boolean running(Skill skill, UUID caster) {
        for (List<ActiveSpell> pool : List.of(ACTIVE, PENDING)) {
            for (ActiveSpell spell : pool) {
                // Skills are compared by identity, so the same Skill instance must be used to find
                // a match.
                if (spell.skill == skill && spell.casterId.equals(caster)) return true;
            }
        }
        return false;
    }

    // ---- 地面瞄准 ----

    /**
     * 瞄准的地面点：优先准星上的生物，其次射线落点；落不到任何东西时退成
     * 「前方水平投影 + 向下找地面」。*/
    public static Vec3 aimGround(ServerPlayer player, double range, double fallback) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        var hit = player.pick(range, 1.0F, false);
        Vec3 reach = hit.getType() == HitResult.Type.MISS ? eye.add(look.scale(range)) : hit.getLocation();
        LivingEntity creature = crosshairCreature(player, range);
        Vec3 base;
        if (creature != null) {
            base = creature.position();
        } else if (hit.getType() != HitResult.Type.MISS) {
            // Steps 0.05 back along the look ray so a hit on a block face lands in the air in
            // front of it. A hit on the west face at x = 10.0 looking east becomes x = 9.95, which
            // floors to the open column 9 and not the block at 10.
            base = reach.subtract(look.scale(0.05));
        } else if (look.y < 0) {
            base = reach;
        } else {
            Vec3 flat = new Vec3(look.x, 0, look.z);
            // Looking almost straight up leaves a horizontal part shorter than 0.01, which cannot
            // be normalized safely, so the aim falls back to the +Z direction.
            flat = flat.lengthSqr() < 1.0E-4 ? new Vec3(0, 0, 1) : flat.normalize();
            // 朝上看且没命中时，从世界最高处向下找地面。
            base = eye.add(flat.scale(fallback)).with(Direction.Axis.Y, player.level().getMaxY());
        }
        return new Vec3(base.x, groundBelow(player.level(), base), base.z);
    }

    /** 准星正瞄的生物，没有就是空。 */
    public static LivingEntity crosshairCreature(ServerPlayer player, double range) {
        Vec3 eye = player.getEyePosition();
        var hit = player.pick(range, 1.0F, false);
        Vec3 reach = hit.getType() == HitResult.Type.MISS ? eye.add(player.getLookAngle().scale(range)) : hit.getLocation();
        // The ray ends at the block hit, so creatures behind a wall are not found. The search box
        // is the player's box stretched along the ray and grown by 1.
        EntityHitResult found = ProjectileUtil.getEntityHitResult(player, eye, reach,
                player.getBoundingBox().expandTowards(reach.subtract(eye)).inflate(1),
                entity -> SpellUtil.affects(entity, player), eye.distanceToSqr(reach));
        return found != null && found.getEntity() instanceof LivingEntity living ? living : null;
    }

    private static int groundBelow(ServerLevel level, Vec3 point) {
        int x = Mth.floor(point.x);
        int z = Mth.floor(point.z);
        int seek = Mth.floor(point.y);
        // 以区块高度图为上限起步，再逐格向下找到高度图意义上的实心方块。
        LevelChunk chunk = level.getChunk(
                SectionPos.blockToSectionCoord(x),
                SectionPos.blockToSectionCoord(z));
        Heightmap.Types column = Heightmap.Types.MOTION_BLOCKING_NO_LEAVES;
        // Starts at the lower of the point's own height and the column's heightmap height plus
        // one. A point below the surface, such as one in a cave, searches from there and does not
        // jump to the surface.
        int y = Math.min(seek, chunk.getHeight(column, x & 15, z & 15) + 1);
        var cursor = new BlockPos.MutableBlockPos();
        while (y > level.getMinY()
                && !column.isOpaque().test(chunk.getBlockState(cursor.set(x, y - 1, z)))) y--;
        return y;
    }
}
