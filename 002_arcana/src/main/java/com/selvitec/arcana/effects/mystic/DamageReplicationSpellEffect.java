/*
 * Links a player to a chosen living target so that damage and new mob effects the player takes on
 * the server are repeated on that target. damageReplication stores the target's UUID in the
 * caster's arcana data. findTarget resolves that UUID later, first as a player anywhere in the
 * level and otherwise by scanning living entities in a cube around the player. The damage and
 * effect-added handlers both use that lookup, and the death handler clears the dying player's
 * link. Each handler keeps a per-thread set of entity UUIDs it is currently handling, so a
 * replication that re-enters the same handler for an entity already in that set stops instead of
 * looping.
 */
package com.selvitec.arcana.effects.mystic;

import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.dataattachments.arcana.IArcana;
import com.selvitec.arcana.item.pactbreaker.ProbabilityAlterRandom;
import com.selvitec.arcana.platform.event.LivingIncomingDamageEvent;
import com.selvitec.arcana.platform.event.MobEffectEvent;
import com.selvitec.arcana.potion.ProbabilityAlterPotion;
import com.selvitec.arcana.util.EffectUtil;
import com.selvitec.arcana.util.Utils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

public class DamageReplicationSpellEffect {
    /**
     * findTarget uses half of this as the cube's half-width, with integer division; for example a
     * range of 64 searches 32 blocks each way from the player.
     */
    public static int range = MTConfig.GLOBAL_LOOK_RANGE;
    
    /**
     * Damage and effects use separate sets, so copying an effect never blocks copying damage on
     * the same entity, or the reverse.
     */
    private static final ThreadLocal<Set<UUID>> DAMAGE_REPLICATION_CHAIN = ThreadLocal.withInitial(HashSet::new);
    private static final ThreadLocal<Set<UUID>> EFFECT_REPLICATION_CHAIN = ThreadLocal.withInitial(HashSet::new);

    public static boolean damageReplication(Player user) {
    	// Only a LivingEntity result is stored. The method returns false when nothing living is
    	// selected or the player has no arcana data.
    	Entity target = Utils.selectEntityNearCursor(user, MTConfig.GLOBAL_LOOK_RANGE, user.level(), candidate -> {return Utils.getPredicate(Utils.ARCANA_SELECTION.SCROLL_DAMAGE_REPLICATION, candidate, user);}, Utils.nearAllowed(Utils.ARCANA_SELECTION.SCROLL_DAMAGE_REPLICATION));
        if (target instanceof LivingEntity) {
        	IArcana arcana = Utils.getPlayerArcana(user);
        	if (arcana != null) {
        		// Any earlier link is replaced, so a player has at most one replication target.
        		arcana.setDamageReplicationTarget(target.getUUID());
        		return true;
        	}
        }
        return false;
    }
    public static void damageReplicationLivingDamage(LivingIncomingDamageEvent event) {
        //Mark the target to suffer the same damage.
        Entity entity = event.getEntity();
        if (!entity.level().isClientSide()) {
            Set<UUID> chain = DAMAGE_REPLICATION_CHAIN.get();
            // add returns false when this entity is already being handled on this thread, which
            // means a replication has led back to it, so the handler stops here.
            if (!chain.add(entity.getUUID())) {
                return;
            }
            try {
                Entity target = findTarget(entity);
                // With A linked to B and B linked to A, hurting A puts A in the chain and hurts B.
                // B's handler puts B in the chain, finds A already there and skips it, so the
                // damage crosses over only once.
                if (target instanceof LivingEntity && !chain.contains(target.getUUID())) {
                    target.hurt(event.getSource(), event.getAmount()); //does not recursively trigger
                }
            } finally {
                // The finally block removes the entry even if hurt throws. The ThreadLocal itself
                // is dropped once the chain is empty.
                chain.remove(entity.getUUID());
                if (chain.isEmpty()) {
                    DAMAGE_REPLICATION_CHAIN.remove();
                }
            }
        }
    }
    /**
     * Returns null on the client, for non-players, when there is no arcana data or no link, and
     * when the linked UUID matches neither a player in the level nor a living entity inside the
     * range cube.
     */
    public static Entity findTarget(Entity entity) {
    	Entity target = null;
    	if (!entity.level().isClientSide() && entity instanceof Player) {
        	Player player = (Player)entity;
        	IArcana arcana = Utils.getPlayerArcana(player);
    		if (arcana != null) {
    			UUID enemy = arcana.getDamageReplicationTarget();
    			if (enemy != null) {
		        	// A linked player is found at any distance in the same level, while a linked
		        	// non-player is only found inside the range cube.
		        	Player enemyplayer = player.level().getPlayerByUUID(enemy);
        			if (enemyplayer == null) {
    					//check nearby living entities
    					List<LivingEntity> lst = player.level().getEntitiesOfClass(LivingEntity.class, new AABB(player.getX()-range/2,player.getY()-range/2,player.getZ()-range/2,player.getX()+range/2,player.getY()+range/2,player.getZ()+range/2));
    					// Stops at the first entity whose UUID matches the stored one.
    					for (int i = 0; i < lst.size(); ++i) {
        					if (enemy.equals(lst.get(i).getUUID())) {
            					target = lst.get(i);
            					break;
        					}
        				}
        			}
        			else {
        				target = enemyplayer;
        			}
        		}
        	}
        }
    	return target;
    }
    /**
     * Only the dying player's own link is cleared. A player whose target dies keeps the link, and
     * findTarget then returns null while that entity cannot be found.
     */
    public static void damageReplicationLivingDeath(Entity entity) {
    	//clear the marked target on death.
    	if (entity instanceof Player && !entity.level().isClientSide()) {
        	Player player = (Player)entity;
        	IArcana arcana = Utils.getPlayerArcana(player);
    		if (arcana != null && arcana.getDamageReplicationTarget() != null) {
    			arcana.setDamageReplicationTarget(null);
    		}
    	}
    }

    public static void damageReplicationPotionAdded(MobEffectEvent.Added event) {
    	Entity entity = event.getEntity();
        if (!entity.level().isClientSide()) {
            // Uses the same re-entry guard as the damage handler, but with its own set.
            Set<UUID> chain = EFFECT_REPLICATION_CHAIN.get();
            if (!chain.add(entity.getUUID())) {
                return;
            }
            try {
                Entity target = DamageReplicationSpellEffect.findTarget(entity);
                if (target instanceof LivingEntity livingTarget && !chain.contains(target.getUUID())) {
                    // The copied effect keeps the source instance's effect, duration and
                    // amplifier.
                    EffectUtil.buff(livingTarget, event.getEffectInstance().getEffect(), false, event.getEffectInstance().getDuration(), event.getEffectInstance().getAmplifier()); //does not recursively trigger
                    //copy over the probability alter effect.
                    if (event.getEffectInstance().getEffect().value() instanceof ProbabilityAlterPotion && entity.random instanceof ProbabilityAlterRandom) {
                    	int d = ((ProbabilityAlterRandom)entity.random).designation;
                    	int m = ((ProbabilityAlterRandom)entity.random).modulus;
                    	ProbabilityAlterPotion.createProbabilityAlter(livingTarget, d, m);
                    }
                }
            } finally {
                chain.remove(entity.getUUID());
                if (chain.isEmpty()) {
                    EFFECT_REPLICATION_CHAIN.remove();
                }
            }
        }
    }
}
