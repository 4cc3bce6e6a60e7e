/*
 * Handles the peaceful-garden spell and its effect. Casting finds the caster's familiar in
 * SummonFamiliarSpellEffect.familiarMap and, if it is alive and its chunk can be obtained, calls
 * activateGarden on it. Each living update pacifies a mob carrying PEACEFUL_GARDEN by clearing its
 * targets and stopping attack goals. Three query methods report true when an attack, an explosion
 * or incoming damage involves an entity with that effect; their callers decide what that result
 * does. The two garden overloads differ: the Player one activates the familiar, the LivingEntity
 * one pacifies.
 */
package com.selvitec.arcana.effects.familiar;

import com.selvitec.arcana.entity.FamiliarEntity;
import com.selvitec.arcana.platform.event.LivingIncomingDamageEvent;
import com.selvitec.arcana.potion.ModEffects;
import com.selvitec.arcana.util.EffectUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.SwellGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;

public class FamiliarsGardenEffect {
    public static boolean familiarGarden(Player caster) {
        // The client returns false. garden repeats the check, so both entry points act only on the
        // server.
        if(!caster.level().isClientSide()) {
            return garden(caster);
        }
        return false;
    }
    public static boolean garden(Player caster) {
        if(!caster.level().isClientSide()) {
            HashMap<UUID, FamiliarEntity> map = SummonFamiliarSpellEffect.familiarMap;

            // The map lives only in memory and is filled by summoning. No entry, a null entry or a
            // dead familiar all yield false.
            if (map.containsKey(caster.getUUID())) {
                FamiliarEntity familiar = map.get(caster.getUUID());
                if(familiar != null && familiar.isAlive()) {
                    ChunkPos chunk = ChunkPos.containing(familiar.blockPosition());
                    ServerLevel ws = (ServerLevel)caster.level();
                    // Passing true asks the chunk source to load the chunk. A null result makes
                    // the cast fail.
                    if (ws.getChunkSource().getChunk(chunk.x(), chunk.z(), true) != null) {
                        familiar.activateGarden();
                    } else {
                        return false;
                    }
                    return true;
                }
            }
        }
        return false;
    }
    public static void familiarsGardenLivingUpdate(LivingEntity target) {
        if(EffectUtil.hasBuff(target, ModEffects.PEACEFUL_GARDEN.getDelegate())) {
            // The static type here is LivingEntity, so this resolves to the pacifying overload,
            // even when the entity is a Player.
            garden(target);
        }
    }
    public static void garden(LivingEntity target) {
        // Only a Mob has a target and a goal selector; other living entities are left alone.
        if(target instanceof Mob) {
            ((Mob) target).setTarget(null);
            ((Mob) target).setLastHurtByMob(null);
            ((Mob) target).goalSelector.getAvailableGoals().forEach((goal)-> {
                if(goal.getGoal() instanceof NearestAttackableTargetGoal) {
                    goal.getGoal().stop();
                }
                if(goal.getGoal() instanceof SwellGoal) {
                    goal.getGoal().stop();
                }
                // Stops any other goal whose class name suggests attacking
                if(goal.getGoal().getClass().toString().toLowerCase(Locale.ENGLISH).contains("attack")) {
                    goal.getGoal().stop();
                }
            });
        }
    }

    public static boolean familiarsGardenAttackEntity(Entity target, Player player) {
        boolean ret = false;
        if(target instanceof LivingEntity) {
            // True when either the target or the attacking player carries the effect. A non-living
            // target always gives false.
            if(EffectUtil.hasBuff((LivingEntity) target, ModEffects.PEACEFUL_GARDEN.getDelegate()) ||
                    EffectUtil.hasBuff(player, ModEffects.PEACEFUL_GARDEN.getDelegate())) {
                ret = true;
            }
        }
        return ret;
    }

    public static boolean familiarsGardenExplosion(LivingEntity e) {
        boolean ret = false;
        if(e != null) {
            if (EffectUtil.hasBuff(e, ModEffects.PEACEFUL_GARDEN.getDelegate())) {
                ret = true;
            }
        }
        return ret;
    }
    /**
     * The attacker is the source's responsible entity, so the shooter of a projectile counts. A
     * null source gives false.
     */
    public static boolean familiarsGardenLivingDamage(LivingIncomingDamageEvent event) {
        boolean ret = false;
        DamageSource src = event.getSource();
        if(src != null) {
            Entity attacker = src.getEntity();
            LivingEntity target = event.getEntity();
            if (attacker instanceof LivingEntity) {
                if (EffectUtil.hasBuff((LivingEntity) attacker, ModEffects.PEACEFUL_GARDEN.getDelegate())) {
                    ret = true;
                }
            }
            if (target != null) {
                if (EffectUtil.hasBuff(target, ModEffects.PEACEFUL_GARDEN.getDelegate())) {
                    ret = true;
                }
            }
        }
        return ret;
    }
}
