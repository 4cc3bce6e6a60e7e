package com.selvitec.star;

import com.selvitec.spell.ActiveSpell;
import com.selvitec.spell.SpellUtil;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A beam that clears the area around the target, carves a column of
 * {@link #RADIUS} and hits everything inside it until the beam collapses.
 *
 * <p>The carving goes through {@link Carving}, and the damage through
 * {@link StarEngine#hit}.
 */
public final class OrbitalRailgunSpell extends ActiveSpell {
    /**
     * Radius of the beam and of the carved column, in blocks.
     */
    public static final double RADIUS = 200;

    /**
     * Radius cleared around the target before impact.
     */
    static final double EVAC_ZONE = RADIUS + 3;

    /**
     * How long the clearing holds, in ticks.
     */
    static final int EVAC_HOLD = 495;

    /**
     * 14 chunks, or 224 blocks, which covers the 203-block clearing.
     */
    private static final int TICKET_RADIUS = (int) Math.ceil(13.5);

    private final ChunkPos ticketAt;
    private BlockPos spared;
    private boolean ticketHeld = true;

    private Carving carving;

    /* Phasing, in ticks since the cast. */
    public static final int ARMED = 5, PRESS = 7, MARK = 9, EVAC = 31;
    /**
     * The beam fires.
     */
    public static final int FIRE = 314;
    /**
     * IMPACT is 352, COLLAPSE 462, GONE 486 and DURATION 526.
     */
    public static final int IMPACT = FIRE + 38;
    /**
     * The beam starts to narrow.
     */
    public static final int COLLAPSE = IMPACT + 110;
    public static final int GONE = COLLAPSE + 24;

    public static final int DURATION = GONE + 40;

    public static final double SKY_AIM = 260, REACH = 420;

    public OrbitalRailgunSpell(ServerPlayer caster, Vec3 target, long seed) {
        super(StarSkill.THE_SHOOTING_STAR, caster, caster.position(), target, seed, false);

        this.ticketAt = ChunkPos.containing(BlockPos.containing(target));
        level.getChunkSource().addTicketWithRadius(
                StarEngine.STRIKE_TICKET, ticketAt, TICKET_RADIUS);
    }

    /**
     * Radius of the beam at tick {@code t}: full from impact until the
     * collapse, then narrowing to nothing.
     */
    public static double beamRadius(double t) {
        if (t < IMPACT) {
            return 0;
        }
        if (t < COLLAPSE) {
            return RADIUS;
        }
        // 24 ticks is GONE − COLLAPSE, so the radius reaches 0 exactly at GONE. At 474, 0.5^1.6 ≈
        // 0.33 gives about 66 blocks.
        double k = Mth.clamp((t - COLLAPSE) / 24.0, 0, 1);
        return RADIUS * Math.pow(1 - k, 1.6);
    }

    @Override
    protected void onTick(int t) {
        if (caster != null && t % 10 == 0) {
            SpellUtil.ward(caster);
        }

        if (t == EVAC && caster != null) {
            // spared stays null when there is no caster at EVAC, and null is what Carving then
            // gets.
            spared = StarEngine.clear(caster, target, EVAC_ZONE, EVAC_HOLD);
        }

        if (t == IMPACT) {
            this.carving = new Carving(level, target, RADIUS, spared);
        }
        if (carving != null && !carving.done()) {
            carving.tick();
        }

        // Everything inside the beam is hit, every other tick.
        if (t >= IMPACT && t < GONE && (t - IMPACT) % 2 == 0) {
            // Only even ticks after impact. Every tenth tick is passed as loose.
            burn(beamRadius(t), (t - IMPACT) % 10 == 0);
        }

        // Held only until the carving finishes, once impact has passed.
        if (ticketHeld && t > IMPACT
                && (carving == null || carving.done())) {
            releaseTicket();
        }
    }

    /**
     * Hits every entity within {@code radius} of the target, at any height.
     */
    private void burn(double radius, boolean loose) {
        if (radius <= 0.5) {
            return;
        }
        AABB column = new AABB(
                target.x - radius, level.getMinY() - 64, target.z - radius,
                target.x + radius, level.getMaxY() + 64, target.z + radius);
        // The comparison is done on squares, so no square root is needed per entity.
        double r2 = radius * radius;
        for (Entity entity : level.getEntities((Entity) null, column,
                e -> Mth.square(e.getX() - target.x) + Mth.square(e.getZ() - target.z) <= r2)) {
            StarEngine.hit(level, entity, caster, loose);
        }
    }

    private void releaseTicket() {
        if (ticketHeld) {
            ticketHeld = false;
            level.getChunkSource().removeTicketWithRadius(
                    StarEngine.STRIKE_TICKET, ticketAt, TICKET_RADIUS);
        }
    }

    @Override
    protected void onEnd() {
        if (carving != null) {
            carving.finish();
        }
        releaseTicket();
    }
}
