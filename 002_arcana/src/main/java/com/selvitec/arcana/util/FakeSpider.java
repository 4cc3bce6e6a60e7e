/*
 * Defines a spider whose hits come off the float pool h instead of its health. hurtServer rejects
 * invulnerable, dying, zero-health and fire-resistant cases, sets a fixed invulnerability window
 * and the hurt animation, and calls actuallyHurt. It then records the attacker and broadcasts a
 * damage event. actuallyHurt builds its own DamageContainer for each hit and fires the pre and
 * post damage hooks around local armor, magic and absorption steps. It then subtracts the
 * container's final amount from h.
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
import net.minecraft.world.entity.monster.spider.Spider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class FakeSpider extends Spider {
    // Damage taken is deducted from this pool instead of the entity's health.
    public float h = 5_000_000.0f;
    public FakeSpider(Level worldIn) {
        super(EntityTypes.SPIDER, worldIn);
        Mob.createMobAttributes().add(Attributes.MAX_HEALTH, 5e6);
    }
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (this.isInvulnerableTo(level, source)) {
            return false;
        }
        else if (this.isDeadOrDying()) {
            return false;
        }
        else {
            this.noActionTime = 0;
            if (this.getHealth() <= 0.0F) {
                return false;
            } else if (source.is(DamageTypeTags.IS_FIRE) && this.hasEffect(MobEffects.FIRE_RESISTANCE)) {
                return false;
            } else {
                boolean flag = false;
                boolean flag1 = true;

                    this.lastHurt = amount;
                    // Unlike the skeleton, the invulnerability window here is fixed at 20 ticks
                    // whatever the hooks do.
                    this.invulnerableTime = 20;
                    this.actuallyHurt(level, source, amount);
                    this.hurtDuration = 10;
                    this.hurtTime = this.hurtDuration;


                Entity entity1 = source.getEntity();
                if (entity1 != null) {
                    if (entity1 instanceof LivingEntity livingentity1) {
                        this.setLastHurtByMob(livingentity1);
                    }

                    // A player attacker is remembered for 100 ticks; a tame animal clears the
                    // stored player but still sets the 100-tick timer.
                    if (entity1 instanceof Player player1) {
                        this.setLastHurtByPlayer(player1, 100);
                    } else if (entity1 instanceof TamableAnimal tamableanimal) {
                        if (tamableanimal.isTame()) {
                            this.lastHurtByPlayer = null;
                            this.lastHurtByPlayerMemoryTime = 100;
                        }
                    }
                }

                if (flag1) {
                    if (flag) {
                        level().broadcastEntityEvent(this, (byte)29);
                    } else {
                        byte b0;

                        // Drowning is checked before fire, so a source with both tags sends 36.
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

                    if (entity1 != null) {
                        double d1 = entity1.getX() - this.getX();

                        double d0;
                        // Redraws both horizontal offsets from (-0.01, 0.01) while their squared
                        // length is below 1.0E-4, that is, while the attacker is within 0.01
                        // blocks horizontally. For example, an attacker 0.005 away gives 2.5E-5
                        // and triggers a redraw.
                        for(d0 = entity1.getZ() - this.getZ(); d1 * d1 + d0 * d0 < 1.0E-4; d0 = (Math.random() - Math.random()) * 0.01) {
                            d1 = (Math.random() - Math.random()) * 0.01;
                        }
                    }
                }

                return !flag || amount > 0.0F;
            }
        }
    }

    @Override
    protected void actuallyHurt(ServerLevel level, DamageSource damageSrc, float damageAmount) {
        if (!this.isInvulnerableTo(level, damageSrc)) {
            // A fresh container is made for each call, so nothing here depends on state held by
            // hurtServer.
            DamageContainer cont = new DamageContainer(damageSrc, damageAmount);

            damageAmount = CommonHooks.onLivingDamagePre(this, cont);
            // A hook result of zero or less ends the hit with no armor, absorption or h change and
            // no post hook.
            if (damageAmount <= 0) return;
            damageAmount = getDamageAfterArmorAbsorb(damageSrc, damageAmount);
            damageAmount = this.getDamageAfterMagicAbsorb(damageSrc, damageAmount);
            float f = damageAmount;
            // Absorption soaks damage first: 10 damage against 4 absorption leaves 6 and sets
            // absorption to 4 - (10 - 6) = 0, while 3 damage leaves 0 and absorption 1.
            damageAmount = Math.max(damageAmount - getAbsorptionAmount(), 0.0F);
            setAbsorptionAmount(getAbsorptionAmount() - (f - damageAmount));
            CommonHooks.onLivingDamagePost(this, cont);
            // h is reduced by what the container holds after the post hook, not by the locally
            // reduced amount from the steps above.
            damageAmount = cont.getNewDamage();

            if (damageAmount != 0.0F) {
                this.h -= damageAmount;
            }
        }
    }
}
