package com.selvitec.client.creature.colossus;

import com.selvitec.creature.CreatureEffects;
import com.selvitec.creature.colossus.ForgeboundColossusEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * The dust the Forgebound Colossus raises: a burst where its axe strikes the ground, and puffs
 * under its feet as it stomps.
 */
public final class ColossusEffects {
    private ColossusEffects() {}

    /** The burst of an overhead slam, two blocks ahead of the colossus. */
    public static CreatureEffects.ColossusDust overheadImpact(ForgeboundColossusEntity colossus) {
        Vec3 at = colossus.position().add(Vec3.directionFromRotation(0, colossus.yBodyRot).scale(2));
        burst(colossus.level(), at, 40, 0.4, colossus.getRandom());
        return new Dust(at);
    }

    /** Puffs of dust under the stamping foot, on the ticks its foot comes down. */
    public static void stomp(ForgeboundColossusEntity colossus, int tick) {
        if (tick != 10 && tick != 20) return;
        burst(colossus.level(), colossus.position(), 20, 0.2, colossus.getRandom());
    }

    private static void burst(Level level, Vec3 at, int count, double speed, RandomSource random) {
        BlockState ground = level.getBlockState(BlockPos.containing(at.x, at.y - 0.5, at.z));
        if (ground.isAir()) return;
        BlockParticleOption dust = new BlockParticleOption(ParticleTypes.BLOCK, ground);
        for (int i = 0; i < count; i++) {
            float angle = random.nextFloat() * Mth.TWO_PI;
            double v = speed * (0.5 + random.nextDouble());
            level.addParticle(dust, at.x, at.y + 0.1, at.z, Mth.cos(angle) * v, random.nextDouble() * speed, Mth.sin(angle) * v);
        }
    }

    /** Where a slam's dust settles. */
    private record Dust(Vec3 at) implements CreatureEffects.ColossusDust {
    }
}
