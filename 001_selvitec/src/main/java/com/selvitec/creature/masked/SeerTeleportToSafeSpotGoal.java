/*
 * Decides when a seer should teleport and picks the destination. canUse requires the seer to be
 * active, not already teleporting, and to have a target it can heal; it then samples up to 50
 * random spots and writes a match into seer.teleportDestination. start activates the TELEPORT
 * ability. The spot rules relax as seer.teleportAttempts grows over failed searches. Once
 * hasTriedOrSucceededTeleport is set, a seer 11 blocks or more from its target no longer runs the
 * goal.
 */
package com.selvitec.creature.masked;

import com.selvitec.creature.sunchieftain.SunChieftainEntity;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class SeerTeleportToSafeSpotGoal extends Goal {
    private static final int SEARCHES = 50;

    private final SunmaskSeerEntity seer;

    public SeerTeleportToSafeSpotGoal(SunmaskSeerEntity seer) {
        this.seer = seer;
        setFlags(EnumSet.of(Goal.Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        if (!seer.active || seer.getActiveAbilityType() == MaskedAbilities.TELEPORT) return false;
        LivingEntity target = seer.getTarget();
        if (target == null || !seer.canHeal(target)) return false;

        // Within 11 blocks of the target the goal may run again after earlier tries; farther away
        // it runs only if no teleport has been tried yet.
        boolean nearTarget = seer.distanceToSqr(target) < 11 * 11;
        if (!nearTarget && seer.hasTriedOrSucceededTeleport) return false;

        return findTeleportLocation();
    }

    @Override
    public void start() {
        // Setting the flag here blocks another run while the seer is 11 or more blocks from its
        // target.
        seer.hasTriedOrSucceededTeleport = true;
        seer.activateAbility(MaskedAbilities.TELEPORT);
    }

    @Override
    public boolean canContinueToUse() {
        return false;
    }

    private boolean findTeleportLocation() {
        int centreX;
        int centreY;
        int centreZ;

        // Sampling is centred on the home if one is set, else on the target, else on the seer
        // itself.
        if (seer.hasHome()) {
            centreX = Mth.floor(seer.getHomePosition().getX());
            centreY = Mth.floor(seer.getHomePosition().getY());
            centreZ = Mth.floor(seer.getHomePosition().getZ());
        } else if (seer.getTarget() != null) {
            centreX = Mth.floor(seer.getTarget().getX());
            centreY = Mth.floor(seer.getTarget().getY());
            centreZ = Mth.floor(seer.getTarget().getZ());
        } else {
            centreX = Mth.floor(seer.getX());
            centreY = Mth.floor(seer.getY());
            centreZ = Mth.floor(seer.getZ());
        }

        Level level = seer.level();
        boolean foundPosition = false;
        for (int l = 0; l < SEARCHES; l++) {
            // Raising a uniform [0,1) value to the power 1.35 skews the radius toward the centre
            // and keeps it under 25 blocks. For example, 0.5 gives about 0.39 × 25 ≈ 9.8 blocks.
            double radius = Math.pow(seer.getRandom().nextFloat(), 1.35) * 25;
            double angle = seer.getRandom().nextFloat() * Math.PI * 2;
            int x = centreX + (int) (Math.cos(angle) * radius);
            // The vertical offset is 0..15 times -1, 0 or 1. At least a third of samples keep the
            // centre height; the rest move up or down by up to 15 blocks.
            int y = centreY + Mth.nextInt(seer.getRandom(), 0, 15) * Mth.nextInt(seer.getRandom(), -1, 1);
            int z = centreZ + (int) (Math.sin(angle) * radius);

            BlockPos pos = new BlockPos(x, y, z);
            Vec3 newPos = new Vec3(x, y, z);
            // Shifting the current box by this offset gives the box the seer would occupy with its
            // feet at the sample point.
            Vec3 offset = newPos.subtract(seer.position());
            AABB newBox = seer.getBoundingBox().move(offset);

            if (testBlock(pos, newBox) && level.getEntitiesOfClass(SunChieftainEntity.class, newBox.inflate(7)).isEmpty()) {
                // Every candidate that has a floor, has room and has no sun chieftain within 7
                // blocks overwrites the destination. A relaxed fallback therefore uses the last
                // such candidate.
                seer.teleportDestination = newPos;

                // The fallback tiers work like this. After 3 failed searches, any chieftain-free
                // standing spot is enough. After 2, the spot must also keep 5 blocks from other
                // seers. After 1, it must also be away from living players and liquid. Only a spot
                // passing all checks returns at once.
                if (seer.teleportAttempts >= 3) {
                    foundPosition = true;
                }

                if (level.getEntitiesOfClass(SunmaskSeerEntity.class, newBox.inflate(5)).isEmpty()) {
                    if (seer.teleportAttempts >= 2) {
                        foundPosition = true;
                    }

                    if (!level.hasNearbyAlivePlayer(x, y, z, 5) && !level.containsAnyLiquid(newBox)) {
                        if (seer.teleportAttempts >= 1) {
                            foundPosition = true;
                        }

                        LivingEntity target = seer.getTarget();
                        // If the target is not a mob that has its own target, there is no line of
                        // sight to hide from, so the spot is accepted.
                        if (!(target instanceof Mob mob) || mob.getTarget() == null) {
                            return true;
                        }

                        if (!canEntityBeSeenFromLocation(mob.getTarget(), newPos)) {
                            return true;
                        }
                    }
                }
            }
        }

        // This is reached only when no sample returned early. The counter is not reset here; once
        // it exceeds 3, a seer 11 or more blocks from its target stops trying.
        seer.teleportAttempts++;
        if (seer.teleportAttempts > 3) {
            seer.hasTriedOrSucceededTeleport = true;
        }

        return foundPosition;
    }

    private boolean canEntityBeSeenFromLocation(Entity entity, Vec3 location) {
        // The ray runs from the seer's eye height at the candidate spot to the entity's eyes. Only
        // blocks with collision shapes can block it; fluids are ignored.
        Vec3 from = new Vec3(location.x(), location.y() + seer.getEyeHeight(), location.z());
        Vec3 to = new Vec3(entity.getX(), entity.getEyeY(), entity.getZ());
        return seer.level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, seer))
                .getType() != HitResult.Type.BLOCK;
    }

    private boolean testBlock(BlockPos pos, AABB box) {
        Level level = seer.level();
        // Samples in unloaded chunks are rejected before any block is read.
        if (!level.hasChunkAt(pos)) {
            return false;
        }

        BlockPos below = pos.below();
        BlockState state = level.getBlockState(below);
        // The spot needs a solid block under the feet and a collision-free box.
        return state.isSolid() && level.noCollision(box);
    }
}
