/*
 * A creeper that routes damage into its own counter h, starting at 5,000,000, rather than into
 * health. hurtServer follows the usual living-entity sequence: immunity and fire-resistance
 * checks, 20 ticks of invulnerability, attacker bookkeeping and a hurt broadcast. Between those
 * steps it calls the overridden actuallyHurt. actuallyHurt runs the platform damage hooks, armour,
 * magic and absorption reductions, then subtracts the final amount from h.
 */
package com.selvitec.arcana.util;

import com.selvitec.arcana.platform.damage.DamageContainer;
import com.selvitec.arcana.platform.event.CommonHooks;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class FakeCreeper extends Creeper {

    /**
     * Damage tally decremented by actuallyHurt; setHealth is never called in this class, so health
     * itself does not fall from damage handled here.
     */
    public float h = 5000000;

    public FakeCreeper(Level worldIn) {
        super(EntityTypes.CREEPER, worldIn);
        Mob.createMobAttributes().add(Attributes.MAX_HEALTH, 5000000);
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (this.isInvulnerableTo(level, source)) {
            return false;
        } else {
            this.noActionTime = 0;
            if (this.getHealth() <= 0.0F) {
                return false;
            } else if (source.is(DamageTypeTags.IS_FIRE) && this.hasEffect(MobEffects.FIRE_RESISTANCE)) {
                return false;
            } else {
                boolean flag = false;
                boolean flag1 = true;
                // invulnerableTime is set before actuallyHurt, so repeat hits within the next 20
                // ticks go through the entity's invulnerability handling.
                this.lastHurt = amount;
                this.invulnerableTime = 20;
                this.actuallyHurt(level, source, amount);
                this.hurtDuration = 10;
                this.hurtTime = this.hurtDuration;
                Entity entity = source.getEntity();
                if (entity != null) {
                    if (entity instanceof LivingEntity) {
                        LivingEntity livingentity = (LivingEntity)entity;
                        this.setLastHurtByMob(livingentity);
                    }

                    if (entity instanceof Player) {
                        Player player = (Player)entity;
                        this.setLastHurtByPlayer(player, 100);
                    } else if (entity instanceof TamableAnimal) {
                        TamableAnimal entitywolf = (TamableAnimal)entity;
                        if (entitywolf.isTame()) {
                            this.setLastHurtByPlayer(entitywolf.getOwnerReference().getUUID(), 100);
                        }
                    }
                }

                // With flag false and flag1 true, this always broadcasts a damage-tag-dependent
                // event byte and marks the entity hurt unless the source is drowning.
                if (flag1) {
                    if (flag) {
                        this.level().broadcastEntityEvent(this, (byte)29);
                    } else {
                        byte b0;
                        if (source.is(DamageTypeTags.IS_DROWNING)) {
                            b0 = 36;
                        } else if (source.is(DamageTypeTags.IS_FIRE)) {
                            b0 = 37;
                        } else {
                            b0 = 2;
                        }

                        this.level().broadcastEntityEvent(this, b0);
                    }

                    if (!source.is(DamageTypeTags.IS_DROWNING) && (!flag || amount > 0.0F)) {
                        this.markHurt();
                    }

                    if (entity != null) {
                        double d1 = entity.getX() - this.getX();

                        double d0;
                        // Replaces the horizontal offset to the attacker with small random values
                        // until its squared length reaches at least 1.0E-4.
                        for(d0 = entity.getZ() - this.getZ(); d1 * d1 + d0 * d0 < 1.0E-4; d0 = (Math.random() - Math.random()) * 0.01) {
                            d1 = (Math.random() - Math.random()) * 0.01;
                        }

                    }
                }

                // flag is false, so this returns true whenever the checks above were passed.
                return !flag || amount > 0.0F;
            }
        }
    }

    /**
     * Damage goes through the pre hook (nothing happens if it reports 0 or less), then armour,
     * magic and absorption, then the post hook. Example: 10 after armour and magic with 4
     * absorption leaves 6, and absorption drops to 4 - (10 - 6) = 0.
     */
    protected void actuallyHurt(ServerLevel level, DamageSource damageSrc, float damageAmount) {
        if (!this.isInvulnerableTo(level, damageSrc)) {
            DamageContainer container = new DamageContainer(damageSrc, damageAmount);
            damageAmount = CommonHooks.onLivingDamagePre(this, container);

            if (damageAmount <= 0) return;

            damageAmount = this.getDamageAfterArmorAbsorb(damageSrc, damageAmount);
            damageAmount = this.getDamageAfterMagicAbsorb(damageSrc, damageAmount);
            float f1 = damageAmount;
            damageAmount = Math.max(damageAmount - this.getAbsorptionAmount(), 0.0F);
            this.setAbsorptionAmount(this.getAbsorptionAmount() - (f1 - damageAmount));
            CommonHooks.onLivingDamagePost(this, container);

            // h is reduced by the container's value after the post hook, replacing the locally
            // computed amount.
            damageAmount = container.getNewDamage();
            if (damageAmount != 0){
                h -= damageAmount;
            }
        }
    }
}
