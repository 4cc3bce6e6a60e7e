/*
 * Builds a blast from throwable data and runs it in three steps that must stay in order: the blast
 * collects the blocks it will break while the world is untouched, then damages the entities around
 * it, then breaks the collected blocks with drops. Because blocks are removed last, the
 * line-of-sight check during damage still sees every block the blast is about to destroy. Every
 * field is fixed at construction. The class also serves as the Explosion argument passed to the
 * vanilla damage calculator and to each entity's ignore check. damageAt repeats the per-entity
 * damage formula without needing a level.
 */
package com.selvitec.ultrafast.explosion;

import com.selvitec.ultrafast.throwable.ExplodeThrowableData;

import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.ExplosionDamageCalculator;
import net.minecraft.world.level.ServerExplosion;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A configurable blast - vanilla {@link net.minecraft.world.level.ExplosionDamageCalculator} lookups and
 * {@link ServerExplosion#getSeenPercent(Vec3, Entity)} LoS.
 *
 * <p><b>Mechanism:</b>
 * <ol>
 *   <li>{@link #collectBlocks} runs the vanilla 16³ ray-march to the destroy set, skipped under
 *       {@link BlockInteraction#KEEP}.</li>
 *   <li>{@link #hurtEntities} damages every entity in a padded AABB that doesn't ignore the explosion,
 *       weighted by {@code (1 − dist/(2r)) · seenPct}.</li>
 *   <li>Finally, destroys the collected blocks with drops via
 *       {@link net.minecraft.server.level.ServerLevel#destroyBlock(BlockPos, boolean, Entity)}.</li>
 * </ol>
 *
 * <p>{@link #damageAt} is the same falloff as a pure function, usable without a live level.
 */
public final class GrenadeExplosion implements Explosion {

    /**
     * Runs an explosion from an entity and returns how many entities were hurt.
     */
    public static int detonate(final ServerLevel level, final Entity source, final Vec3 center,
                               final ExplodeThrowableData.ExplodeData data) {
        // Under KEEP, run never collects blocks, so nothing is broken and the explosion only hurts
        // entities.
        final BlockInteraction interaction = data.isDestroyBlocks() ? BlockInteraction.DESTROY : BlockInteraction.KEEP;
        final GrenadeExplosion explosion = new GrenadeExplosion(level, source, center, data.getRadius(), interaction);
        return explosion.run(data.getDamage(), data.getDestroyMultiplier());
    }

    /** The explosion damage falloff over distance and line-of-sight fraction. */
    public static double damageAt(final double damage, final float radius, final double distance, final double seen) {
        // Worked example: damage 10, radius 2, distance 2 and seen 1 give a diameter of 4 and a
        // rate of 0.5, so dp is 0.5 and the result is (0.25 + 0.5) · 10 / 2 = 3.75. At distance 0
        // with seen 1, dp is 1 and the result is exactly the damage.
        final double diameter = radius * 2;
        final double rate = distance / diameter;
        if (rate > 1.0) {
            return 0.0;
        }
        final double dp = (1.0 - rate) * Math.max(seen, 0.01);
        return ((dp * dp) + dp) * damage / 2.0;
    }

    private final ServerLevel level;
    private final Entity source;
    private final Vec3 center;
    private final float radius;
    private final BlockInteraction interaction;
    /**
     * Supplies the vanilla resistance and should-explode checks, with this blast as their
     * Explosion argument.
     */
    private final ExplosionDamageCalculator calculator = new ExplosionDamageCalculator();

    public GrenadeExplosion(final ServerLevel level, final Entity source, final Vec3 center, final float radius,
                            final BlockInteraction interaction) {
        this.level = level;
        this.source = source;
        this.center = center;
        this.radius = radius;
        this.interaction = interaction;
    }

    int run(final double damage, final float destroyMultiplier) {
        // A set, because neighbouring rays often cross the same block and each position should be
        // destroyed only once.
        final Set<BlockPos> blocks = new HashSet<>();
        if (interaction == BlockInteraction.DESTROY) {
            collectBlocks(destroyMultiplier, blocks);
        }
        // Runs after block collection and before any block is removed.
        final int hurt = hurtEntities(damage);
        for (final BlockPos pos : blocks) {
            level.destroyBlock(pos, true, source);
        }
        return hurt;
    }

    /**
     * The whole 16³ shell ray-march, loop-for-loop, collecting every block the blast breaks.
     */
    private void collectBlocks(final float destroyMultiplier, final Set<BlockPos> out) {
        for (int ix = 0; ix < 16; ix++) {
            for (int iy = 0; iy < 16; iy++) {
                for (int iz = 0; iz < 16; iz++) {
                    // Keeps only the outer shell of the 16³ grid, which leaves 4096 − 2744 = 1352
                    // ray directions.
                    if (ix != 0 && ix != 15 && iy != 0 && iy != 15 && iz != 0 && iz != 15) {
                        continue;
                    }
                    // Maps the index 0..15 onto −1..1, so 0 gives −1.0 and 15 gives 1.0; the three
                    // components are then normalised to a unit vector.
                    double dirX = ix / 15.0F * 2.0F - 1.0F;
                    double dirY = iy / 15.0F * 2.0F - 1.0F;
                    double dirZ = iz / 15.0F * 2.0F - 1.0F;
                    final double len = Math.sqrt(dirX * dirX + dirY * dirY + dirZ * dirZ);
                    dirX /= len;
                    dirY /= len;
                    dirZ /= len;
                    // Each ray gets its own random strength. For radius 4 and multiplier 1, the
                    // ray starts with power between 1.6 and 2.8.
                    float power = radius * (0.4F + level.getRandom().nextFloat() * 0.3F) * destroyMultiplier;
                    double x = center.x;
                    double y = center.y;
                    double z = center.z;
                    while (power > 0.0F) {
                        final BlockPos pos = BlockPos.containing(x, y, z);
                        // A ray that leaves the world's height range stops immediately.
                        if (!level.isInWorldBounds(pos)) {
                            break;
                        }
                        final BlockState state = level.getBlockState(pos);
                        final FluidState fluid = level.getFluidState(pos);
                        final Optional<Float> resistance = calculator.getBlockExplosionResistance(this, level, pos, state, fluid);
                        if (resistance.isPresent()) {
                            // Each block and fluid drains the ray by (resistance + 1) · 0.3, so
                            // tougher blocks shorten the ray sooner.
                            power -= (resistance.get() + 1.0F) * 0.3F;
                        }
                        if (power > 0.0F && calculator.shouldBlockExplode(this, level, pos, state, power)) {
                            out.add(pos);
                        }
                        // Each step moves the ray 0.3 blocks along its direction and costs a
                        // further 0.225 power.
                        x += dirX * 0.3F;
                        y += dirY * 0.3F;
                        z += dirZ * 0.3F;
                        power -= 0.22500001F;
                    }
                }
            }
        }
    }

    private int hurtEntities(final double damage) {
        final double diameter = radius * 2;
        // The search box reaches one block past the full diameter on each axis and is floored to
        // whole blocks.
        final int x0 = Mth.floor(center.x - diameter - 1);
        final int x1 = Mth.floor(center.x + diameter + 1);
        final int y0 = Mth.floor(center.y - diameter - 1);
        final int y1 = Mth.floor(center.y + diameter + 1);
        final int z0 = Mth.floor(center.z - diameter - 1);
        final int z1 = Mth.floor(center.z + diameter + 1);
        // The source entity is left out of the query, so the grenade never hurts itself.
        final List<Entity> list = level.getEntities(source, new AABB(x0, y0, z0, x1, y1, z1), entity -> true);
        final DamageSource cause = Explosion.getDefaultDamageSource(level, source);

        int hurt = 0;
        for (final Entity entity : list) {
            if (entity.ignoreExplosion(this)) {
                continue;
            }
            // Uses the entity's position for the falloff; anything farther than the diameter is
            // skipped.
            final double distanceRate = Math.sqrt(entity.distanceToSqr(center)) / diameter;
            if (distanceRate > 1.0) {
                continue;
            }
            final double xDistance = entity.getX() - center.x;
            // Primed TNT is measured from its base, every other entity from eye height; this
            // vector is only used to skip entities sitting exactly at the centre.
            final double yDistance = (entity instanceof PrimedTnt ? entity.getY() : entity.getEyeY()) - center.y;
            final double zDistance = entity.getZ() - center.z;
            final double distance = Math.sqrt(xDistance * xDistance + yDistance * yDistance + zDistance * zDistance);
            if (distance == 0.0) {
                continue;
            }
            // the line-of-sight fraction never drops below 0.01, so fully covered entities still take some damage
            final double seen = Mth.clamp(ServerExplosion.getSeenPercent(center, entity), 0.01, Double.POSITIVE_INFINITY);
            final double damagePercent = (1.0 - distanceRate) * seen;
            // The same curve as damageAt: (p² + p) · damage / 2.
            final double damageFinal = (damagePercent * damagePercent + damagePercent) * damage / 2.0;
            // The count goes up whenever hurtServer is called, whatever that call returns.
            entity.hurtServer(level, cause, (float) damageFinal);
            hurt++;
        }
        return hurt;
    }

    @Override
    public ServerLevel level() {
        return level;
    }

    @Override
    public BlockInteraction getBlockInteraction() {
        return interaction;
    }

    @Override
    public LivingEntity getIndirectSourceEntity() {
        // Resolves the living entity behind the source, which the vanilla helper derives from the
        // source itself.
        return Explosion.getIndirectSourceEntity(source);
    }

    @Override
    public Entity getDirectSourceEntity() {
        return source;
    }

    @Override
    public float radius() {
        return radius;
    }

    @Override
    public Vec3 center() {
        return center;
    }

    @Override
    public boolean canTriggerBlocks() {
        return true;
    }

    @Override
    public boolean shouldAffectBlocklikeEntities() {
        return true;
    }
}
