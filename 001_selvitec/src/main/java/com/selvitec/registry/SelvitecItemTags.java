/*
 * Declares tag keys for items and entity types; which entries belong to each tag comes from tag
 * data loaded by the game, not from this class.
 */
package com.selvitec.registry;

import com.selvitec.SelvitecMaxMod;

import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;

/**
 * Item and entity type tags used by Selvitec.
 */
public final class SelvitecItemTags {

    private SelvitecItemTags() {
    }

    /**
     * Bound to the id needs_netherite_tool, not to a name that matches the field.
     */
    public static final TagKey<Item> TUNGSTEN_HARVESTERS = TagKey.create(
            Registries.ITEM, SelvitecMaxMod.id("needs_netherite_tool"));

    public static final TagKey<EntityType<?>> ERASURE_IMMUNE = TagKey.create(
            Registries.ENTITY_TYPE, SelvitecMaxMod.id("erasure_immune"));

    public static final TagKey<Item> CORVUS_SOULS = TagKey.create(
            Registries.ITEM, SelvitecMaxMod.id("corvus_souls"));

}
