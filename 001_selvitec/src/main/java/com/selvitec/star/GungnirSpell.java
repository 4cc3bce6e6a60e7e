package com.selvitec.star;

import com.selvitec.registry.SelvitecBlocks;
import com.selvitec.registry.SelvitecDamageTypes;
import com.selvitec.spell.ActiveSpell;
import com.selvitec.spell.SpellUtil;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A spear that drives a scorched, fissured field into the ground around the
 * target, leaves a spire standing at its centre, and throws everything past
 * the rim outward.
 */
public final class GungnirSpell extends ActiveSpell {
    /**
     * Radius of the carved field, in blocks.
     */
    public static final double RADIUS = 400;

    /**
     * Radius of the central crater.
     */
    public static final double CRATER_R = 88;

    /**
     * Depth of the crater at its centre, below the driven floor.
     */
    public static final double CRATER_DEPTH = 108;

    /**
     * How far the field is driven below ground at its centre.
     */
    public static final double DRIVEN = 20.0;

    /**
     * How many fissures radiate out across the field.
     */
    public static final int FISSURES = 14;

    /**
     * How deep a fissure cuts along its centre line.
     */
    public static final double FISSURE_DEPTH = 7;

    /**
     * How far the blast reaches, as a multiple of {@link #RADIUS}.
     */
    public static final double BLAST_REACH = 2.5;

    /**
     * Width of the band inside the rim where the floor climbs back up.
     */
    public static final double RAMP = 36;

    /**
     * Radius of the octagonal spire left standing at the target.
     */
    public static final double SPIRE_R = 6.5;

    /**
     * How far the fins reach from the spire's axis at their widest.
     */
    public static final double FIN_SPAN = 20;

    /**
     * How many blocks down from the build limit the fins run.
     */
    public static final int FIN_HEIGHT = 60;

    private static final int CHUNKS_PER_TICK = 36;

    /**
     * Carved out past the rim so the edge is always covered.
     */
    private static final double MARGIN = 12;

    public static final int ARMED = 5, PRESS = 7, MARK = 9, EVAC = 31;

    public static final int ENTRY = 290;
    /**
     * IMPACT is tick 322.
     */
    public static final int IMPACT = ENTRY + 32;
    public static final int SWEEP = 36;
    public static final int DURATION = 480;

    public static final double SKY_AIM = 260;
    public static final double REACH = 420;

    /**
     * How far the shock front has spread at tick {@code t}.
     */
    public static double front(double t) {
        // The exponent 0.6 makes the front fast at first, then slower. At IMPACT + 9 it is 400 ×
        // 0.25^0.6 ≈ 174 blocks, and at IMPACT + SWEEP (358) it reaches RADIUS.
        return t <= IMPACT ? 0 : RADIUS * Math.pow((t - IMPACT) / SWEEP, 0.6);
    }

    /**
     * The tick at which the front reaches a given distance.
     */
    public static double reachedAt(double distance) {
        // The inverse of front(). reachedAt(400) = 358, and negative distances give IMPACT.
        return IMPACT + SWEEP * Math.pow(Math.max(distance, 0) / RADIUS, 1 / 0.6);
    }

    /**
     * Chunk the loading ticket is held around.
     */
    private final ChunkPos ticketAt;

    /**
     * The block level just below the target.
     */
    private final int ground;

    /**
     * Seeded phases that roughen the rim and offset the fissures.
     */
    private final double[] rimPhase = new double[3];

    private boolean ticketHeld = true;
    private Carving carving;

    public GungnirSpell(ServerPlayer caster, Vec3 target, long seed) {
        super(StarSkill.GUNGNIR, caster, caster.position(), target, seed, false);
        // The ticket is centred on the target's chunk.
        this.ticketAt = ChunkPos.containing(BlockPos.containing(target));
        // The block level just under the target's feet.
        this.ground = Mth.floor(target.y) - 1;

        for (int i = 0; i < rimPhase.length; i++) {
            // Shifts of 0, 11 and 22 bits each give a phase from 0 to 6.282, close to one full
            // turn.
            rimPhase[i] = Math.floorMod(seed >> (i * 11), 6283L) / 1000.0;
        }

        level.getChunkSource().addTicketWithRadius(
                StarEngine.STRIKE_TICKET, ticketAt, TICKET_RADIUS);
    }

    /**
     * Distance to the rim at this angle: {@link #RADIUS} plus three seeded
     * ripples.
     */
    private double rim(double angle) {
        // The ripples add at most ±12.4, so the rim lies between 387.6 and 412.4.
        return RADIUS
                + 6 * Math.sin(angle * 3 + rimPhase[0])
                + 4 * Math.sin(angle * 7 + rimPhase[1])
                + 2.4 * Math.sin(angle * 13 + rimPhase[2]);
    }

    /**
     * Whether this column belongs to the spire.
     */
    private boolean spire(int x, int z) {
        // Measured from the centre of the target's block rather than the exact target, so the
        // spire sits on whole blocks.
        double dx = x + 0.5 - (Mth.floor(target.x) + 0.5);
        double dz = z + 0.5 - (Mth.floor(target.z) + 0.5);
        return octagon(dx, dz) <= SPIRE_R;
    }

    /**
     * Octagonal distance from the centre.
     */
    private static double octagon(double dx, double dz) {
        double ax = Math.abs(dx);
        double az = Math.abs(dz);
        // 0.7071 ≈ 1/√2 cuts the square's corners into an octagon.
        return Math.max(Math.max(ax, az), (ax + az) * 0.7071);
    }

    /**
     * The floor height of this column, or {@link Integer#MIN_VALUE} to leave
     * the column as it was.
     */
    private int floor(int x, int z) {
        if (spire(x, z)) {
            // Spire columns are left to spireBlocks().
            return Integer.MIN_VALUE;
        }
        double dx = x + 0.5 - target.x;
        double dz = z + 0.5 - target.z;
        double d = Math.sqrt(dx * dx + dz * dz);
        double edge = rim(Math.atan2(dz, dx));
        if (d > edge) {
            return Integer.MIN_VALUE;
        }

        double y = ground;

        // The driven bowl, shallowing out toward the ramp.
        double inner = Math.max(edge - RAMP, CRATER_R + 1);
        double k = Math.min(d / inner, 1);
        // The full 20 blocks at the centre, easing to 0 at inner.
        y -= DRIVEN * (1 - Math.pow(k, 1.6));

        // The fissures.
        y -= fissure(dx, dz, d) * FISSURE_DEPTH;

        // And the crater, in the middle.
        if (d < CRATER_R) {
            double s = d / CRATER_R;
            // 108 deeper at the centre and 0 at CRATER_R. The centre floor is ground − 128, since
            // no fissure runs there.
            y -= CRATER_DEPTH * (1 - s * s) * (1 - (s * s) * 0.35);
        }

        // The climb back up inside the rim.
        double rise = d - (edge - RAMP);
        if (rise > 0) {
            // The climb reaches 36 × 1.1 = 39.6 blocks up at the rim.
            y += rise * rise / RAMP * 1.1;
        }
        // Never lower than two blocks above the world's bottom.
        return Math.max(Mth.floor(y), level.getMinY() + 2);
    }

    /**
     * How strongly one of the {@link #FISSURES} runs through this point, from
     * 0 to 1. None inside the crater or near the rim.
     */
    private double fissure(double dx, double dz, double d) {
        // Fissures run only between 70.4 and 368 blocks out.
        if (d < CRATER_R * 0.8 || d > RADIUS * 0.92) {
            return 0;
        }
        double a = Math.atan2(dz, dx);
        double best = 0;
        for (int i = 0; i < FISSURES; i++) {
            // Fourteen evenly spaced angles, each nudged by one of the three seeded phases.
            double ai = (i / (double) FISSURES) * Math.PI * 2
                    + rimPhase[i % rimPhase.length] * 0.3;
            // angular wander, so the lines are not perfectly straight
            double wander = Math.sin(d * 0.03 + i * 1.7) * 0.05
                    + Math.sin(d * 0.011 + i) * 0.04;
            // IEEEremainder wraps the angle gap into [−π, π]. Multiplying by d turns it into a
            // distance across in blocks.
            double off = Math.abs(Math.IEEEremainder(a - ai - wander, Math.PI * 2)) * d;
            // Thinner toward the rim.
            double w = 3.2 * (1 - d / RADIUS * 0.7);
            if (off < w) {
                best = Math.max(best, 1 - off / w);
            }
        }
        return best;
    }

    /**
     * What the cut leaves at the face, or null to keep what was there.
     * Fluids and the spire's own blocks are always kept.
     */
    private BlockState scorched(int x, int y, int z, BlockState was) {
        if (!was.getFluidState().isEmpty()
                || was.is(SelvitecBlocks.GUNGNIR_HULL) || was.is(SelvitecBlocks.GUNGNIR_SEAM)) {
            return null;
        }

        double d = Math.hypot(x + 0.5 - target.x, z + 0.5 - target.z);
        // Fissures are lined by their own depth, not by distance.
        double f = fissure(x + 0.5 - target.x, z + 0.5 - target.z, d);
        if (f > 0.35) {
            return (f > 0.7 || hash(x * 3, z * 5) >= 0.5)
                    ? Blocks.MAGMA_BLOCK.defaultBlockState()
                    : Blocks.BLACKSTONE.defaultBlockState();
        }

        double roll = hash(x, z);
        // roughened so the bands are not a sequence of rings.
        double jitter = (hash(z * 7 + 3, x * 13 - 5) - 0.5) * 24;
        // Halved, so the limits 10, 44, 100 and 170 fall near 20, 88, 200 and 340 blocks out. 88
        // is CRATER_R.
        double r = (d + jitter) * 0.5;

        if (r < 10) {
            return (roll < 0.5 ? Blocks.MAGMA_BLOCK
                    : roll < 0.8 ? Blocks.OBSIDIAN : Blocks.BLACKSTONE)
                    .defaultBlockState();
        }
        if (r < 44) {
            return (roll < 0.34 ? Blocks.BLACKSTONE
                    : roll < 0.58 ? Blocks.BASALT
                    : roll < 0.7 ? Blocks.MAGMA_BLOCK
                    : roll < 0.8 ? Blocks.OBSIDIAN : Blocks.COBBLED_DEEPSLATE)
                    .defaultBlockState();
        }
        if (r < 100) {
            return (roll < 0.3 ? Blocks.COARSE_DIRT
                    : roll < 0.45 ? Blocks.BLACKSTONE
                    : roll < 0.65 ? Blocks.GRAVEL
                    : roll < 0.73 ? Blocks.BASALT
                    : roll < 0.86 ? Blocks.TUFF
                    : roll < 0.88 ? Blocks.MAGMA_BLOCK : Blocks.COBBLED_DEEPSLATE)
                    .defaultBlockState();
        }
        if (r < 170) {
            return roll < 0.35 ? Blocks.COARSE_DIRT.defaultBlockState()
                    : roll < 0.5 ? Blocks.GRAVEL.defaultBlockState()
                    : roll < 0.7 ? Blocks.DIRT.defaultBlockState()
                    : null;
        }
        // Past that, 60% of faces are kept as they were.
        return roll < 0.4 ? Blocks.COARSE_DIRT.defaultBlockState() : null;
    }

    private double hash(int x, int z) {
        return StarHash.unit(seed, x, z);
    }

    /**
     * The spire and its fins: hull, with seam on the shell's bands and
     * diagonals, the cap, and the fins' edges.
     */
    private Map<BlockPos, BlockState> spireBlocks() {
        BlockState hull = SelvitecBlocks.GUNGNIR_HULL.defaultBlockState();
        BlockState seam = SelvitecBlocks.GUNGNIR_SEAM.defaultBlockState();
        Map<BlockPos, BlockState> out = new HashMap<>();
        int cx = Mth.floor(target.x);
        int cz = Mth.floor(target.z);
        int bottom = level.getMinY();
        int top = level.getMaxY();
        // 21, one block past the widest fin.
        int reach = Mth.ceil(FIN_SPAN) + 1;

        // From the bottom of the world to the build limit.
        for (int y = bottom; y <= top; y++) {
            int fromTop = top - y;
            // A seam band every 24 blocks, counted from the ground.
            int phase = Math.floorMod(y - ground, 24);
            // Bands are two blocks thick above the ground and one block thick at or below it.
            boolean band = phase == 0 || (phase == 1 && y > ground);
            for (int dx = -reach; dx <= reach; dx++) {
                for (int dz = -reach; dz <= reach; dz++) {
                    double o = octagon(dx, dz);
                    BlockPos at = new BlockPos(cx + dx, y, cz + dz);
                    if (o <= SPIRE_R) {
                        boolean shell = o > SPIRE_R - 1;
                        // The cross section's diagonals carry a seam stripe.
                        boolean stripe = shell && Math.abs(dx) == Math.abs(dz) && dx != 0;
                        // The cap is only on the top layer, within half the spire's radius.
                        boolean cap = fromTop == 0 && o <= SPIRE_R * 0.5;
                        out.put(at, (shell && (stripe || band)) || cap ? seam : hull);
                        continue;
                    }
                    // The fins: on the two axes only, widening toward the top.
                    if (fromTop < FIN_HEIGHT && (dx == 0 || dz == 0)) {
                        // k runs from 0 at FIN_HEIGHT below the top to 1 at the top.
                        double k = 1 - fromTop / (double) FIN_HEIGHT;
                        double span = SPIRE_R + (FIN_SPAN - SPIRE_R) * Math.pow(k, 0.7);
                        // On an axis this equals the distance from the centre.
                        double r = Math.abs(dx) + Math.abs(dz);
                        if (r <= span) {
                            out.put(at, r > span - 1 || fromTop == 0 ? seam : hull);
                        }
                    }
                }
            }
        }
        return out;
    }

    @Override
    protected void onTick(int t) {
        if (t == IMPACT) {
            this.carving = Carving.flatten(level, target, RADIUS + MARGIN,
                    this::floor, this::scorched, null)
                    .perTick(CHUNKS_PER_TICK)
                    .named("Gungnir");
            // First pass near the centre.
            carving.tick(DRIVEN + 2);
            // The spire is placed before the carving spreads.
            Carving.paint(level, spireBlocks());
        }

        // The carving follows the front.
        double front = front(t);
        if (carving != null && !carving.done()) {
            // The carving stays 10 blocks behind the front, up to the full carved radius of 412.
            carving.tick(Math.max(0, Math.min(front - 10, RADIUS + MARGIN)));
        }

        // Everything inside the front is hit, every other tick.
        if (t >= IMPACT && t <= IMPACT + 48 && (t - IMPACT) % 2 == 0) {
            double reach = Math.min(front, 404);
            burn(reach, (t - IMPACT) % 10 == 0);
        }

        // Past the rim the front throws entities outward instead.
        if (t > IMPACT && front > RADIUS && front(t - 1) < RADIUS * BLAST_REACH) {
            blast(Math.max(front(t - 1), RADIUS),
                    Math.min(front, RADIUS * BLAST_REACH));
        }

        // The chunks are released once the sweep is over and the carving is done.
        if (ticketHeld && t > IMPACT + SWEEP
                && carving != null && carving.done()) {
            releaseTicket();
        }
    }

    /**
     * Hits every entity within {@code front} of the target, above the crater
     * floor.
     */
    private void burn(double front, boolean loose) {
        if (front <= 0.5) {
            return;
        }
        AABB zone = new AABB(
                target.x - front, level.getMinY() - 64, target.z - front,
                target.x + front, level.getMaxY() + 64, target.z + front);
        for (Entity entity : level.getEntities((Entity) null, zone,
                e -> Math.hypot(e.getX() - target.x, e.getZ() - target.z)
                        <= front + e.getBbWidth() * 0.5
                        && e.getY() > ground - DRIVEN - CRATER_DEPTH - 8)) {
            StarEngine.hit(level, entity, caster, loose);
        }
    }

    /**
     * Pushes entities between {@code from} and {@code to} outward and up,
     * harder the nearer they are, and hurts the caster and those the spell
     * affects.
     */
    private void blast(double from, double to) {
        AABB zone = new AABB(
                target.x - to, level.getMinY(), target.z - to,
                target.x + to, level.getMaxY(), target.z + to);
        for (Entity e : level.getEntities((Entity) null, zone, candidate -> {
            double distance = Math.hypot(candidate.getX() - target.x, candidate.getZ() - target.z);
            return distance > from && distance <= to;
        })) {
            if (e instanceof Player player && (player.isCreative() || player.isSpectator())
                    || Erasure.immune(e)) {
                continue;
            }
            double d = Math.hypot(e.getX() - target.x, e.getZ() - target.z);
            // k is 1 at the rim and 0 at 1000 blocks. At 700, k = 0.5 gives a push of 2.6 out and
            // 1.2 up, and 10.5 damage.
            double k = 1 - (d - RADIUS) / (RADIUS * (BLAST_REACH - 1));
            Vec3 out = new Vec3(e.getX() - target.x, 0, e.getZ() - target.z)
                    .normalize();
            e.setDeltaMovement(e.getDeltaMovement()
                    .add(out.scale(1.2 + 2.8 * k))
                    .add(0, 0.6 + 1.2 * k, 0));
            // Marked so the new velocity is sent to clients.
            e.needsSync = true;
            if (e instanceof LivingEntity living
                    && (living == caster || SpellUtil.affects(living, caster))) {
                // The caster is hurt too, with no attacker.
                SpellUtil.hurt(level, living, living == caster ? null : caster,
                        SelvitecDamageTypes.ORBITAL_STRIKE, (float) (4 + 26 * k * k));
            }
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

    /**
     * 29 chunks, or 464 blocks, which covers the 412-block carving.
     */
    private static final int TICKET_RADIUS = (int) Math.ceil(28.25);
}
