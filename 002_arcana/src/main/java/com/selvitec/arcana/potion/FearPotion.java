/*
 * Makes pathfinding mobs flee from a player holding the Kingsbrand. fearPlayerTick stamps that
 * player's UUID as the fear person on each qualifying mob nearby and applies FEAR.
 * fearLivingUpdate then steers each feared mob away from that player, and fearLivingSetAttack
 * drops any target a feared mob takes. The fear person stored in the mob's ILivingArcana links the
 * player side to the mob side.
 */
package com.selvitec.arcana.potion;

import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.dataattachments.livingarcana.ILivingArcana;
import com.selvitec.arcana.item.ModItems;
import com.selvitec.arcana.item.kingsbrand.Kingsbrand;
import com.selvitec.arcana.util.EffectUtil;
import com.selvitec.arcana.util.Utils;

import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class FearPotion extends ScrollPotion {

    protected FearPotion() {
        super(ModEffects.getColorNumber(255, 255, 240));
    }

    /**
     * Runs only on the server, and does nothing unless the mob has FEAR, a recorded fear person,
     * and that player is found in the same level.
     */
    public static void fearLivingUpdate(LivingEntity entity) {
        if (entity instanceof PathfinderMob && !entity.level().isClientSide()) {
            ILivingArcana arcana = Utils.getLivingArcana(entity);
            if (arcana != null) {
                if (EffectUtil.hasBuff(entity, ModEffects.FEAR.getDelegate())) {
                    if (arcana.getFearPerson() != null) {
                        Player player = entity.level().getPlayerByUUID(arcana.getFearPerson());
                        if (player != null) {
                            Vec3 runThisWay = entity.position().subtract(player.position());
                            var creature = (PathfinderMob)entity;
                            // The goal is three blocks further along the player-to-mob direction,
                            // plus up to 0.2 of random jitter per axis; e.g. a mob at x=10 with
                            // the player at x=5 on the same y and z aims near x=13.
                            Vec3 go = creature.position().add(runThisWay.normalize().scale(3.0))
                                    .add(entity.getRandom().nextFloat() * 0.2,
                                            entity.getRandom().nextFloat() * 0.2,
                                            entity.getRandom().nextFloat() * 0.2);
                            // Target and last attacker are cleared so the mob holds no one to
                            // attack while the move control drives it to the goal at speed
                            // modifier 1.75.
                            creature.setTarget(null);
                            creature.setLastHurtByMob(null);
                            creature.getMoveControl().setWantedPosition(go.x, go.y, go.z, 1.75);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns whether the entity is feared on either side, but only on the server is a non-null
     * target actually cleared from a Mob.
     */
    public static boolean fearLivingSetAttack(LivingEntity entity, LivingEntity target) {
        if (!entity.level().isClientSide() && entity instanceof Mob) {
            if(EffectUtil.hasBuff(entity, ModEffects.FEAR.getDelegate()) && target != null) {
                ((Mob)entity).setTarget(null);
                entity.setLastHurtByMob(null);
            }
        }
        return EffectUtil.hasBuff(entity, ModEffects.FEAR.getDelegate());
    }

    public static void fearPlayerTick(Player player) {
        if(player.getMainHandItem().getItem() == ModItems.kingsbrand.get()){
            int radius = MTConfig.POWER_CONSOLIDATION_FEAR_RADIUS;
            // The box spans the configured radius horizontally and four blocks vertically, with
            // both corners snapped to block centres.
            AABB aabb = new AABB(Vec3.atCenterOf(Utils.toBlockPos(player.position().add(-radius, -4, -radius))),
                    Vec3.atCenterOf(Utils.toBlockPos(player.position().add(radius, 4, radius))));
            List<PathfinderMob> pathfinders = player.level().getEntitiesOfClass(PathfinderMob.class, aabb);
            for(PathfinderMob entity : pathfinders) {
                if (Kingsbrand.specialTarget(entity)) {
                    ILivingArcana arcana = Utils.getLivingArcana(entity);
                    if(arcana != null) {
                        arcana.setFearPerson(player.getUUID());
                        EffectUtil.buff(entity, ModEffects.FEAR.getDelegate(), false, 100);
                    }
                }
            }
        }
    }

}
