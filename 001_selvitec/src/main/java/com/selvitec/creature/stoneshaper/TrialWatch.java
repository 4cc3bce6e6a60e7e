package com.selvitec.creature.stoneshaper;

import com.selvitec.creature.geomancy.RisingPillarEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Keeps an eye on a trial: the challenger must climb, not fly or teleport, and stay near the
 * pillar; and the column above the Stoneshaper must be clear for the pillar to rise.
 */
public class TrialWatch {
    /** A jump of more than this in one tick is a teleport. */
    static final double TELEPORT = 8;
    /** Straying further than this from the pillar leaves the trial. */
    static final double LEASH = 32;
    /** Half-width of the column the pillar rises through. */
    static final int COLUMN_RADIUS = 1;

    private Vec3 lastPosition;
    private String cheat;

    public TrialWatch() {
    }

    /** Forgets what it saw, for a new trial. */
    public void reset() {
        lastPosition = null;
        cheat = null;
    }

    /** Looks at the challenger this tick, and fails the trial on the first cheat seen. */
    public void check(StoneshaperEntity boss, Player player, RisingPillarEntity pillar) {
        if (cheat != null) return;
        Vec3 now = player.position();
        if (lastPosition != null && now.distanceToSqr(lastPosition) > TELEPORT * TELEPORT) {
            cheat = "teleport";
        } else if (player.getAbilities().flying || player.isFallFlying()) {
            cheat = "flying";
        } else if (pillar != null && now.subtract(pillar.position()).horizontalDistanceSqr() > LEASH * LEASH) {
            cheat = "left";
        }
        lastPosition = now;
        if (cheat != null) boss.playerCheated();
    }

    /** Why the trial was failed, or null while nobody cheated. */
    public String cheat() {
        return cheat;
    }

    /** Whether anything solid stands in the column at {@code height} above {@code pos}. */
    public static boolean isObstructed(ServerLevel level, BlockPos pos, int height) {
        return obstructed(level, pos, height);
    }

    /** Whether anything solid stands in the column anywhere from 1 to {@code height} above. */
    public static boolean isColumnObstructed(Level level, BlockPos pos, int height) {
        for (int h = 1; h <= height; h++) {
            if (obstructed(level, pos, h)) return true;
        }
        return false;
    }

    /** Collects up to {@code max} blocks that obstruct the column, lowest first. */
    public static void obstructionMarks(Level level, BlockPos pos, int height, List<BlockPos> out, int max) {
        for (int h = 1; h <= height && out.size() < max; h++) {
            for (int dx = -COLUMN_RADIUS; dx <= COLUMN_RADIUS && out.size() < max; dx++) {
                for (int dz = -COLUMN_RADIUS; dz <= COLUMN_RADIUS && out.size() < max; dz++) {
                    BlockPos at = pos.offset(dx, h, dz);
                    if (blocks(level.getBlockState(at))) out.add(at);
                }
            }
        }
    }

    private static boolean obstructed(Level level, BlockPos pos, int height) {
        for (int dx = -COLUMN_RADIUS; dx <= COLUMN_RADIUS; dx++) {
            for (int dz = -COLUMN_RADIUS; dz <= COLUMN_RADIUS; dz++) {
                if (blocks(level.getBlockState(pos.offset(dx, height, dz)))) return true;
            }
        }
        return false;
    }

    /** Air, plants and the like give way to the pillar; solid blocks do not. */
    private static boolean blocks(BlockState state) {
        return !state.isAir() && !state.canBeReplaced() && state.blocksMotion();
    }
}
