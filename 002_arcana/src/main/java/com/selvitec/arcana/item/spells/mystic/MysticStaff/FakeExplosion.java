package com.selvitec.arcana.item.spells.mystic.MysticStaff;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.ServerExplosion;
import net.minecraft.world.phys.Vec3;

/**
 * An explosion that never goes off by itself: spells that break blocks describe what they break
 * with it, so the explosion events (and protections listening to them) see those blocks.
 */
public class FakeExplosion extends ServerExplosion {
    /** The blocks to break are handed to the explosion events beside it, not kept here. */
    public FakeExplosion(ServerLevel level, Player player, Vec3 center, int radius, List<BlockPos> affected) {
        super(level, player, null, null, center, radius, false, Explosion.BlockInteraction.KEEP);
    }
}
