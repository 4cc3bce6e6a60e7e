package com.selvitec.client.creature;

import com.selvitec.creature.AnimatedSelvitecCreature;
import com.selvitec.creature.anim.CreatureAnimation;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

/**
 * Per-frame state passed from the mob's entity data to its renderer. Adds the
 * {@link CreatureAnimation} state on top of vanilla's LivingEntityRenderState.
 */
public class CreatureRenderState extends LivingEntityRenderState {
    public CreatureAnimation animation;
    public int animationTick;
    public int frame;
    /**
     * Fraction of the current tick elapsed at render time, from 0 to 1, used to interpolate
     * between the previous and current tick values.
     */
    public float partialTick;
    public float limbSwing;
    public float limbSwingAmount;
    public float netHeadYaw;
    public float headPitch;
    public AnimatedSelvitecCreature creature;
    public boolean frozen;
}
