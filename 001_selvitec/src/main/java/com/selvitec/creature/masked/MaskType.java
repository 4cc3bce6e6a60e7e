package com.selvitec.creature.masked;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;

/**
 * The six sunmasks: each names its items and loot, gives its wearer an effect and sizes the
 * masked person wearing it.
 */
public enum MaskType {
    FURY("fury", MobEffects.STRENGTH, 0.7F, 2.0F),
    FEAR("fear", MobEffects.SPEED, 0.6F, 1.7F),
    RAGE("rage", MobEffects.HASTE, 0.6F, 1.7F),
    BLISS("bliss", MobEffects.REGENERATION, 0.6F, 1.7F),
    MISERY("misery", MobEffects.RESISTANCE, 0.6F, 1.7F),
    FAITH("faith", MobEffects.FIRE_RESISTANCE, 0.6F, 1.7F);

    /** Used in ids: sunmask_of_&lt;name&gt;, entities/sunmask_&lt;name&gt;. */
    public final String name;
    public final Holder<MobEffect> potion;
    public final float entityWidth;
    public final float entityHeight;

    MaskType(String name, Holder<MobEffect> potion, float entityWidth, float entityHeight) {
        this.name = name;
        this.potion = potion;
        this.entityWidth = entityWidth;
        this.entityHeight = entityHeight;
    }
}
