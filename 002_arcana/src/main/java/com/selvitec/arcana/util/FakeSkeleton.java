/*
 * Defines a skeleton that passes each hit through a DamageContainer shared with the platform's
 * CommonHooks events, and subtracts the final amount from the pool h instead of from health.
 * hurtServer creates and pushes the container, then fires the incoming hook. It then sets
 * invulnerability, the hurt animation and attacker memory, broadcasts an event and fires the post
 * hook. In between, actuallyHurt peeks the same container to record armor and absorption
 * reductions and fire the pre hook. The finally block pops the container, so the deque holds one
 * container per hurtServer call in progress.
 */
package com.selvitec.arcana.util;

import com.selvitec.arcana.platform.damage.DamageContainer;
import com.selvitec.arcana.platform.event.CommonHooks;

import java.util.ArrayDeque;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityReference;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.skeleton.Skeleton;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

    public class FakeSkeleton extends Skeleton {
        /**
         * Stack of containers for hurtServer calls in progress. A nested hit raised from a hook
         * pushes its own container, and actuallyHurt reads the top one. actuallyHurt must
         * therefore run only while hurtServer has pushed a container; otherwise peek yields null.
         */
        protected final ArrayDeque<DamageContainer> damageContainers = new ArrayDeque<>();
        // Damage taken is deducted from this pool instead of the entity's health.
        public float h = 5_000_000.0f;

        public FakeSkeleton(Level worldIn) {
            super(EntityTypes.SKELETON, worldIn);
            Mob.createMobAttributes().add(Attributes.MAX_HEALTH, 5e6);
        }
        @Override
        public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
            DamageContainer container = new DamageContainer(source, amount);
            damageContainers.push(container);
            try {
                // A true result from the hook cancels the hit before any state changes, and the
                // finally block still pops the container.
                if(CommonHooks.onEntityIncomingDamage(this, container)) {
                    return false;
                }
                // From here on, the amount is whatever the hook left in the container, not the
                // value passed in.
                amount = container.getNewDamage();

                if (this.isInvulnerable()) {
                    return false;
                }

                if (this.level().isClientSide()) {
                    return false;
                }
                else {
                    this.noActionTime = 0;
                    if (this.getHealth() <= 0.0F) {
                        return false;
                    } else {

                        if (source.is(DamageTypeTags.IS_FIRE) && this.hasEffect(MobEffects.FIRE_RESISTANCE)) {
                            return false;
                        } else {
                            this.lastHurt = amount;
                            // The invulnerability length is read from the container rather than
                            // fixed.
                            this.invulnerableTime = container.getPostAttackInvulnerabilityTicks();
                            this.actuallyHurt(level, source, amount);
                            this.hurtDuration = 10;
                            this.hurtTime = this.hurtDuration;

                            Entity entity1 = source.getEntity();
                            if (entity1 instanceof LivingEntity) {
                                LivingEntity livingentity1 = (LivingEntity)entity1;
                                this.setLastHurtByMob(livingentity1);
                            }

                            if (entity1 instanceof Player) {
                                Player player1 = (Player)entity1;
                                this.lastHurtByPlayerMemoryTime = 100;
                                this.lastHurtByPlayer = EntityReference.of(player1);
                            } else if (entity1 instanceof TamableAnimal) {
                                TamableAnimal tamableanimal = (TamableAnimal)entity1;
                                if (tamableanimal.isTame()) {
                                    this.lastHurtByPlayerMemoryTime = 100;
                                    this.lastHurtByPlayer = null;
                                }
                            }

                            byte b0;

                            // Drowning is tested before fire, so a source tagged with both
                            // broadcasts 36.
                            if (source.is(DamageTypeTags.IS_DROWNING)) {
                                b0 = 36;
                            } else if (source.is(DamageTypeTags.IS_FIRE)) {
                                b0 = 37;
                            } else {
                                b0 = 2;
                            }
                            this.level().broadcastEntityEvent(this, b0);

                            if (!source.is(DamageTypeTags.IS_DROWNING) && amount > 0.0F) {
                                markHurt();
                            }

                            // Success is judged from the amount after the incoming hook, before
                            // the armor and absorption steps in actuallyHurt.
                            boolean flag2 = amount > 0.0F;
                            CommonHooks.onLivingDamagePost(this, container);
                            return flag2;
                        }
                    }
                }
            }
            finally {
                damageContainers.pop();
            }

        }


        protected void actuallyHurt(ServerLevel level, DamageSource damageSrc, float damageAmount) {
            if (!this.isInvulnerable()) {
                DamageContainer cont = damageContainers.peek();
                // Records the armor reduction as the current damage minus the armor-reduced
                // damage; for example, 10 reduced to 6 records 4.
                cont.setReduction(DamageContainer.Reduction.ARMOR, cont.getNewDamage() - getDamageAfterArmorAbsorb(damageSrc, cont.getNewDamage()));
                this.getDamageAfterMagicAbsorb(damageSrc, cont.getNewDamage());
                // The pre-damage hook returns the amount that absorption is measured against.
                damageAmount = CommonHooks.onLivingDamagePre(this, cont);
                cont.captureInflictedDamage();
                // Absorption takes at most what the entity has. With 4 absorption and 10 damage it
                // records 4 and leaves absorption at max(0, 4 - 4) = 0; with 3 damage it records 3
                // and leaves 1.
                cont.setReduction(DamageContainer.Reduction.ABSORPTION, Math.min(this.getAbsorptionAmount(), damageAmount));
                float absorbedDamage = Math.min(damageAmount, cont.getReduction(DamageContainer.Reduction.ABSORPTION));
                this.setAbsorptionAmount(Math.max(0, this.getAbsorptionAmount() - absorbedDamage));
                // The amount taken from h is read back from the container after the reductions are
                // set, not taken from the local value.
                damageAmount = cont.getNewDamage();
                if (damageAmount != 0.0F) {

                    this.h -= damageAmount;
                }
            }
        }
    }
