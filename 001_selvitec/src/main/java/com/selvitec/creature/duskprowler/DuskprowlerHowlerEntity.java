/*
 * Each tick after the base duskprowler tick, the howler checks whether it is in night form with a
 * target and has not howled yet. The first time all three hold on the server, it howls and spawns
 * PACK duskprowlers around itself, each aimed at the howler's target. The howled flag is saved
 * with the entity, so a howler calls its pack at most once, even across reloads.
 */
package com.selvitec.creature.duskprowler;

import com.selvitec.creature.SelvitecCreatures;
import com.selvitec.registry.SelvitecSounds;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * The howler that leads a duskprowler pack: the first night it hunts, it howls and its pack
 * answers out of the dark.
 */
public class DuskprowlerHowlerEntity extends AbstractDuskprowler {
    /** Duskprowlers answering the howl. */
    static final int PACK = 2;

    /**
     * Set on the first howl and never cleared, so the pack is not called again on later ticks.
     */
    private boolean howled;

    public DuskprowlerHowlerEntity(EntityType<? extends DuskprowlerHowlerEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return AbstractDuskprowler.createAttributes().add(Attributes.MAX_HEALTH, 32.0);
    }

    @Override
    public boolean isHowler() {
        return true;
    }

    @Override
    public void tick() {
        super.tick();
        // The flag is set before spawning, so this block runs once. The pattern match also
        // supplies the server level that create and addFreshEntity need.
        if (!howled && getNightForm() && getTarget() != null && level() instanceof ServerLevel level) {
            howled = true;
            playSound(SelvitecSounds.DUSKPROWLER_HOWL, 3F, 1F);
            for (int i = 0; i < PACK; i++) {
                DuskprowlerEntity member = SelvitecCreatures.DUSKPROWLER.create(level, EntitySpawnReason.REINFORCEMENT);
                // If create gives null, that member is skipped and the pack comes up short instead
                // of failing.
                if (member == null) continue;
                // Members appear at the howler's height, offset on X and Z by Gaussian noise
                // scaled by 3 blocks, and facing the howler's heading.
                member.snapTo(getX() + random.nextGaussian() * 3, getY(), getZ() + random.nextGaussian() * 3, getYRot(), 0);
                member.setTarget(getTarget());
                level.addFreshEntity(member);
            }
        }
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putBoolean("howled", howled);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // A missing key reads as false, so a howler saved without it can still howl.
        howled = input.getBooleanOr("howled", false);
    }
}
