package com.selvitec.creature.geomancy;

import com.selvitec.creature.CreatureEffects;
import com.selvitec.creature.effect.EarthEffectEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A boulder torn out of the ground: it rises from where it was raised and can be stood on.
 */
public class BoulderEntity extends EarthEffectEntity {
    /** Ticks since it began to rise; drives its rise animation. */
    public int risingTick;
    /** A per-boulder offset, so boulders raised together do not bob in step. */
    public float animationOffset;
    /** The ground block it was torn from. */
    protected BlockPos origin = BlockPos.ZERO;

    public BoulderEntity(EntityType<? extends BoulderEntity> type, Level level) {
        super(type, level);
        animationOffset = random.nextFloat() * 8F;
    }

    public BoulderEntity(EntityType<? extends BoulderEntity> type, Level level, LivingEntity caster,
                         BlockState block, BlockPos origin, Tier tier) {
        super(type, level, caster, block);
        this.origin = origin;
        setTier(tier);
        animationOffset = random.nextFloat() * 8F;
    }

    /** Edge length of the boulder for each tier, in blocks. */
    public static float sizeOf(Tier tier) {
        return switch (tier) {
            case NONE, SMALL -> 1F;
            case MEDIUM -> 2F;
            case LARGE -> 3F;
            case HUGE -> 4F;
        };
    }

    @Override
    public void tick() {
        super.tick();
        if (risingTick == 0 && level().isClientSide()) {
            CreatureEffects.get().boulderRise(this);
        }
        risingTick++;
        setBoundingBox(makeBoundingBox(position()));
    }

    @Override
    protected AABB makeBoundingBox(Vec3 pos) {
        double half = sizeOf(getTier()) / 2.0;
        return new AABB(pos.x - half, pos.y, pos.z - half, pos.x + half, pos.y + half * 2, pos.z + half);
    }

    @Override
    public boolean canBeCollidedWith(Entity other) {
        return true;
    }
}
