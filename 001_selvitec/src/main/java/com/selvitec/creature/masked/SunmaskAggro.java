package com.selvitec.creature.masked;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

/** Aggression toward sunmasks. */
public final class SunmaskAggro {
    private SunmaskAggro() {}

    /**
     * Marks the player as misbehaved for nearby sunmasks whose home lies within 30 blocks
     * of the player and which aren't already targeting a player.
     */
    public static void aggroSunmask(Player player) {
        // Creative and spectator players never provoke sunmasks.
        if (player.isCreative() || player.isSpectator()) return;
        // The 50-block box only narrows the search; the 30-block home check decides.
        AABB box = player.getBoundingBox().inflate(50);
        for (SunmaskEntity sunmask : player.level().getEntitiesOfClass(SunmaskEntity.class, box)) {
            // A sunmask already targeting a player keeps that target.
            if (sunmask.getTarget() != null && sunmask.getTarget() instanceof Player) continue;
            // Distance is measured to the sunmask's home, not to the sunmask.
            if (!(player.blockPosition().distSqr(sunmask.getHomePosition()) < 30 * 30)) continue;
            if (sunmask.canAttack(player)) sunmask.setMisbehavedPlayerId(player.getUUID());
        }
    }
}
