/*
 * Collects default attribute suppliers per living entity type; listeners call put, and whoever
 * posted the event reads the finished map from getEntries afterwards.
 */
package com.selvitec.arcana.platform.event;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;

/** Builds the entity-type → default-attributes map. */
public class EntityAttributeCreationEvent extends Event
{
    /**
     * LinkedHashMap keeps insertion order; putting the same type twice keeps its first position
     * but the later supplier replaces the earlier one.
     */
    private final Map<EntityType<? extends LivingEntity>, AttributeSupplier> entries = new LinkedHashMap<>();

    public void put(EntityType<? extends LivingEntity> type, AttributeSupplier attributes)
    {
        entries.put(type, attributes);
    }

    public Map<EntityType<? extends LivingEntity>, AttributeSupplier> getEntries()
    {
        return entries;
    }
}
