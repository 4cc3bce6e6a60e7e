// Stand-in for Minecraft's ServerExplosion: here only how much of an entity a blast centre can see.
package net.minecraft.world.level;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class ServerExplosion implements Explosion {
    private ServerExplosion() {
        this(null, null, null, null, Vec3.ZERO, 0.0F, false, BlockInteraction.KEEP);
    }

    private final net.minecraft.server.level.ServerLevel level;
    private final Entity source;
    private final net.minecraft.world.damagesource.DamageSource damageSource;
    private final ExplosionDamageCalculator damageCalculator;
    private final Vec3 center;
    private final float radius;
    private final boolean fire;
    private final BlockInteraction blockInteraction;

    /** A blast of the radius at the centre; a null source or damage calculator takes the defaults. */
    public ServerExplosion(net.minecraft.server.level.ServerLevel level, Entity source, net.minecraft.world.damagesource.DamageSource damageSource,
            ExplosionDamageCalculator damageCalculator, Vec3 center, float radius, boolean fire, BlockInteraction blockInteraction) {
        this.level = level;
        this.source = source;
        this.damageSource = damageSource != null || level == null ? damageSource : Explosion.getDefaultDamageSource(level, source);
        this.damageCalculator = damageCalculator != null ? damageCalculator : new ExplosionDamageCalculator();
        this.center = center;
        this.radius = radius;
        this.fire = fire;
        this.blockInteraction = blockInteraction;
    }

    @Override
    public net.minecraft.server.level.ServerLevel level() {
        return level;
    }

    @Override
    public BlockInteraction getBlockInteraction() {
        return blockInteraction;
    }

    @Override
    public net.minecraft.world.entity.LivingEntity getIndirectSourceEntity() {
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
        return blockInteraction == BlockInteraction.TRIGGER_BLOCK;
    }

    @Override
    public boolean shouldAffectBlocklikeEntities() {
        return blockInteraction != BlockInteraction.KEEP;
    }

    public boolean isSmall() {
        return radius < 2.0F || blockInteraction == BlockInteraction.KEEP;
    }

    /** The blocks within the radius the blast is strong enough to break (none when it keeps blocks). */
    protected java.util.List<net.minecraft.core.BlockPos> calculateExplodedPositions() {
        java.util.List<net.minecraft.core.BlockPos> out = new java.util.ArrayList<>();
        if (blockInteraction == BlockInteraction.KEEP) {
            return out;
        }
        // The game's explosion casts rays out from the centre, each weakened by the blocks it
        // passes; here every block in the sphere is rolled on its own, so a block behind a hard
        // wall can still break.
        int r = (int) Math.ceil(radius);
        net.minecraft.core.BlockPos c = net.minecraft.core.BlockPos.containing(center);
        for (int x = -r; x <= r; x++) {
            for (int y = -r; y <= r; y++) {
                for (int z = -r; z <= r; z++) {
                    net.minecraft.core.BlockPos p = c.offset(x, y, z);
                    if (Vec3.atCenterOf(p).distanceTo(center) > radius) {
                        continue;
                    }
                    net.minecraft.world.level.block.state.BlockState state = level.getBlockState(p);
                    if (state.isAir()) {
                        continue;
                    }
                    float power = radius * (0.7F + level.getRandom().nextFloat() * 0.6F) - (float) Vec3.atCenterOf(p).distanceTo(center);
                    float resist = damageCalculator.getBlockExplosionResistance(this, level, p, state, state.getFluidState()).orElse(0.0F);
                    power -= (resist + 0.3F) * 0.3F;
                    if (power > 0.0F && damageCalculator.shouldBlockExplode(this, level, p, state, power)) {
                        out.add(p);
                    }
                }
            }
        }
        return out;
    }

    /** Hurts and pushes the entities within twice the radius, by distance and how much of them the centre sees. */
    protected void hurtEntities() {
        double reach = radius * 2.0;
        net.minecraft.world.phys.AABB box = new net.minecraft.world.phys.AABB(center, center).inflate(reach);
        // The damage calculator is not asked about entities here; the game's lets it decide
        // whether each entity is hurt, how much, and how far it is pushed.
        for (Entity e : level.getEntities(source, box)) {
            double dist = Math.sqrt(e.distanceToSqr(center)) / reach;
            if (dist > 1.0) {
                continue;
            }
            double impact = (1.0 - dist) * getSeenPercent(center, e);
            float damage = (float) ((impact * impact + impact) / 2.0 * 7.0 * reach + 1.0);
            e.hurtServer(level, damageSource, damage);
            Vec3 push = e.position().subtract(center);
            if (push.lengthSqr() > 1.0E-6) {
                e.setDeltaMovement(e.getDeltaMovement().add(push.normalize().scale(impact)));
            }
        }
    }

    /** Breaks the blocks, hurts the entities; returns how many blocks went. */
    public int explode() {
        java.util.List<net.minecraft.core.BlockPos> blocks = calculateExplodedPositions();
        hurtEntities();
        // Blocks are only removed: they drop nothing, react to nothing, and no fire is lit even
        // when fire is set, all of which the game's explosion does.
        for (net.minecraft.core.BlockPos p : blocks) {
            level.removeBlock(p, false);
        }
        return blocks.size();
    }

    /** The share of sample points over the entity's box with a clear line to the centre. */
    public static float getSeenPercent(Vec3 center, Entity entity) {
        AABB bb = entity.getBoundingBox();
        double sx = 1.0 / ((bb.maxX - bb.minX) * 2.0 + 1.0);
        double sy = 1.0 / ((bb.maxY - bb.minY) * 2.0 + 1.0);
        double sz = 1.0 / ((bb.maxZ - bb.minZ) * 2.0 + 1.0);
        double ox = (1.0 - Math.floor(1.0 / sx) * sx) / 2.0;
        double oz = (1.0 - Math.floor(1.0 / sz) * sz) / 2.0;
        int seen = 0;
        int total = 0;
        for (double x = 0.0; x <= 1.0; x += sx) {
            for (double y = 0.0; y <= 1.0; y += sy) {
                for (double z = 0.0; z <= 1.0; z += sz) {
                    Vec3 p = new Vec3(Mth.lerp(x, bb.minX, bb.maxX) + ox, Mth.lerp(y, bb.minY, bb.maxY), Mth.lerp(z, bb.minZ, bb.maxZ) + oz);
                    HitResult hit = entity.level().clip(new ClipContext(p, center, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity));
                    if (hit.getType() == HitResult.Type.MISS) seen++;
                    total++;
                }
            }
        }
        return total == 0 ? 0.0F : (float) seen / total;
    }
}
