/*
 * Holds one recorded swing as plain public fields and converts it to and from saved data through
 * CODEC. On load the codec decodes the eight named fields and passes them, in declaration order,
 * to the private constructor. On save it reads each field back through its getter.
 */
package com.selvitec.arcana.entity.butterfly;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * Stored data for a HIT butterfly: the swing it repeats, with what the player held, where they
 * stood and faced, how charged the swing was and the effects they had.
 */
public class SerializableHit {
    public ItemStack stack;
    public ItemStack offstack;
    public Vec3 initialPosition;
    public Vec3 knockback;
    public List<MobEffectInstance> effects;
    public float cooled;
    public float rotyaw;
    public float rotpit;

    /** The field names are part of saved entity data. */
    public static final Codec<SerializableHit> CODEC = RecordCodecBuilder.create(instance ->
            instance.group(
                            ItemStack.OPTIONAL_CODEC.fieldOf("stack").forGetter(h -> h.stack),
                            ItemStack.OPTIONAL_CODEC.fieldOf("offstack").forGetter(h -> h.offstack),
                            Vec3.CODEC.fieldOf("initialPosition").forGetter(h -> h.initialPosition),
                            Vec3.CODEC.fieldOf("knockback").forGetter(h -> h.knockback),
                            MobEffectInstance.CODEC.listOf().fieldOf("effects").forGetter(h -> h.effects),
                            Codec.FLOAT.fieldOf("cooled").forGetter(h -> h.cooled),
                            Codec.FLOAT.fieldOf("rotyaw").forGetter(h -> h.rotyaw),
                            Codec.FLOAT.fieldOf("rotpit").forGetter(h -> h.rotpit))
                    .apply(instance, SerializableHit::new));

    /**
     * Leaves every object field null and the floats at 0. Whoever fills in a hit must set stack,
     * offstack, both vectors and effects before it is encoded, because the codec reads each of
     * them as a required field.
     */
    public SerializableHit() {
    }

    /**
     * Only CODEC calls this, with the decoded values.
     */
    private SerializableHit(ItemStack stack, ItemStack offstack, Vec3 initialPosition, Vec3 knockback, List<MobEffectInstance> effects,
            float cooled, float rotyaw, float rotpit) {
        this.stack = stack;
        this.offstack = offstack;
        this.initialPosition = initialPosition;
        this.knockback = knockback;
        // The effects are copied into a new ArrayList, so the stored list can be added to or
        // cleared whatever kind of list the decoder returned.
        this.effects = new ArrayList<>(effects);
        this.cooled = cooled;
        this.rotyaw = rotyaw;
        this.rotpit = rotpit;
    }
}
