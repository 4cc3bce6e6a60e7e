/*
 * Registers three per-entity data attachments with Fabric's AttachmentRegistry and offers static
 * accessors for them. Each accessor calls getAttachedOrCreate, so the first read on an entity
 * builds a default through the type's initializer and later reads return that same instance.
 */
package com.selvitec.blade.attach;

import com.selvitec.SelvitecMaxMod;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.world.entity.Entity;

public final class BladeAttachments {
    private BladeAttachments() {}

    public static final AttachmentType<InputState> INPUT = AttachmentRegistry.create(
        SelvitecMaxMod.id("blade_input"),
        b -> b.initializer(InputState::new)
    );

    /**
     * RANK alone is declared persistent with a codec, so it is saved with the entity; INPUT and
     * MOB_EFFECT are rebuilt from their initializers after a reload.
     */
    public static final AttachmentType<ConcentrationRank> RANK = AttachmentRegistry.create(
        SelvitecMaxMod.id("blade_rank"),
        b -> b.persistent(ConcentrationRank.CODEC).initializer(ConcentrationRank::new)
    );

    public static final AttachmentType<MobEffectState> MOB_EFFECT = AttachmentRegistry.create(
        SelvitecMaxMod.id("blade_mob_effect"),
        b -> b.initializer(MobEffectState::new)
    );

    /**
     * The body is empty: calling it only loads the class, which runs the static create calls above
     * and so registers all three types.
     */
    public static void init() {}




    public static InputState input(Entity e) { return e.getAttachedOrCreate(INPUT); }
    public static ConcentrationRank rank(Entity e) { return e.getAttachedOrCreate(RANK); }
    public static MobEffectState mobEffect(Entity e) { return e.getAttachedOrCreate(MOB_EFFECT); }
}
