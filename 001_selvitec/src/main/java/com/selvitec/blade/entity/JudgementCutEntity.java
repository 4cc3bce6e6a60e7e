package com.selvitec.blade.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * A judgement cut: a sphere of cuts that lingers at a point and strikes everything inside it
 * every few ticks until it fades.
 */
public class JudgementCutEntity extends SlashEffectEntity {
    /** Ticks between two strikes on one target. */
    static final int INTERVAL = 4;

    public JudgementCutEntity(EntityType<? extends JudgementCutEntity> type, Level level) {
        super(type, level);
        setLifetime(20);
        setDamageRatio(0.5F);
    }

    @Override
    protected int hitInterval() {
        return INTERVAL;
    }
}
