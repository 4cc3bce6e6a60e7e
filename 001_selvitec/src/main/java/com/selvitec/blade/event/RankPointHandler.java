/*
 * Registers one after-damage hook that moves rank points: the damaged entity loses some, and a
 * living entity behind the damage source earns some from that source.
 */
package com.selvitec.blade.event;

import com.selvitec.blade.attach.BladeAttachments;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class RankPointHandler {

    private RankPointHandler() {
    }

    public static void register() {
        ServerLivingEntityEvents.AFTER_DAMAGE.register((entity, source, baseDamageTaken, damageTaken, blocked) -> {
            long capacity = BladeAttachments.rank(entity).getUnitCapacity();

            // The loss is one unit capacity, negated, whatever the damage amount taken.
            BladeAttachments.rank(entity).addRankPoint(entity, -capacity);

            Entity sourceEntity = source.getEntity();
            if (sourceEntity instanceof LivingEntity) BladeAttachments.rank(sourceEntity).addRankPoint(source);
        });
    }
}
