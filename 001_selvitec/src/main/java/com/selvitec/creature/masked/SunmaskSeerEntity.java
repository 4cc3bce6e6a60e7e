package com.selvitec.creature.masked;

import com.selvitec.creature.ability.AbilityType;
import com.selvitec.creature.ability.UseAbilityGoal;
import com.selvitec.creature.sunchieftain.SunChieftainEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * The tribe's seer, in the mask of faith: it fights no one, but follows the hurt among the masked
 * and their chieftain, heals them, and teleports to a safer spot first when it can.
 */
public class SunmaskSeerEntity extends MaskedPersonEntity {
    public boolean hasTriedOrSucceededTeleport;
    public Vec3 teleportDestination;
    public int teleportAttempts;

    public SunmaskSeerEntity(EntityType<? extends SunmaskSeerEntity> type, Level level) {
        super(type, level);
        setMaskType(MaskType.FAITH);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return MaskedPersonEntity.createAttributes().add(Attributes.MAX_HEALTH, 12.0);
    }

    @Override
    protected boolean canHoldVaryingWeapons() {
        return false;
    }

    @Override
    protected void registerGoals() {
        super.registerGoals();
        goalSelector.addGoal(1, new UseAbilityGoal<>(this, MaskedAbilities.TELEPORT));
        goalSelector.addGoal(2, new SeerTeleportToSafeSpotGoal(this));
        goalSelector.addGoal(2, new SeerAvoidProjectilesGoal(this));
        goalSelector.addGoal(3, new HealGoal());
    }

    /** Its target is whom it heals: a hurt masked person or chieftain. */
    @Override
    protected void registerTargetGoals() {
        targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 0, true, false,
                (target, level) -> canHeal(target)));
    }

    /** A living ally below full health. */
    public boolean canHeal(LivingEntity entity) {
        return entity != this && entity.isAlive() && entity.getHealth() < entity.getMaxHealth()
                && (entity instanceof MaskedPersonEntity || entity instanceof SunChieftainEntity);
    }

    @Override
    public void tick() {
        super.tick();
        // A healed target is let go, so the seer looks for the next one, and may first teleport
        // again for it.
        if (!level().isClientSide() && getTarget() != null && !canHeal(getTarget())) {
            setTarget(null);
            hasTriedOrSucceededTeleport = false;
        }
    }

    @Override
    public AbilityType<?, ?>[] getAbilities() {
        return new AbilityType[]{MaskedAbilities.HURT, MaskedAbilities.DIE, MaskedAbilities.HEAL, MaskedAbilities.TELEPORT};
    }

    /** Walks within reach of its charge and heals it. */
    private final class HealGoal extends Goal {
        @Override
        public boolean canUse() {
            LivingEntity target = getTarget();
            return target != null && canHeal(target) && getActiveAbility() == null;
        }

        @Override
        public void tick() {
            LivingEntity target = getTarget();
            if (target == null) return;
            // Its stream reaches far: it heals from a distance, since closer than 11 blocks it
            // first teleports away to a safe spot (see SeerTeleportToSafeSpotGoal).
            if (distanceToSqr(target) > 16 * 16) {
                getNavigation().moveTo(target, 0.8);
            } else {
                getNavigation().stop();
                sendAbilityMessage(MaskedAbilities.HEAL);
            }
        }
    }
}
