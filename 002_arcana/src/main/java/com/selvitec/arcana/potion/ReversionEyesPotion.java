/*
 * Implements a gaze effect. A player holding the reversion-eyes buff gives the REVERTED buff to
 * living entities around them that fall within their look range. While an entity is reverted it
 * loses its other effects and its protections against water, fire and daylight.
 * reversionEyesPlayerTick drives addRevert for each tick the player holds the buff.
 * reversionEyesLivingUpdate runs on the server, applies the penalties to reverted entities, and
 * removes the buff once continueReverting finds no other buffed player still looking. Every change
 * of reverted state reaches clients through notifyTracking. The file also holds a direct damage
 * path, attackEntityFrom and damageEntity, which arrowEnderman uses to land arrow hits.
 */
package com.selvitec.arcana.potion;

import com.selvitec.arcana.SelvitecArcanaMod;
import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.dataattachments.arcana.IArcana;
import com.selvitec.arcana.dataattachments.livingarcana.ILivingArcana;
import com.selvitec.arcana.handlers.ServerHandler;
import com.selvitec.arcana.networking.PacketHandler;
import com.selvitec.arcana.networking.RevertedPacket;
import com.selvitec.arcana.platform.damage.DamageContainer;
import com.selvitec.arcana.platform.event.CommonHooks;
import com.selvitec.arcana.tile.exchange.ContractArcaneCircleTileEntity;
import com.selvitec.arcana.util.EffectUtil;
import com.selvitec.arcana.util.Utils;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.fish.WaterAnimal;
import net.minecraft.world.entity.monster.Enderman;
import net.minecraft.world.entity.monster.Shulker;
import net.minecraft.world.entity.monster.zombie.Husk;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class ReversionEyesPotion extends EyesPotion
{
    /**
     * Passes the colour 242, 7, 23 to the parent. It also assigns the icon to a static field of
     * EffectUtil rather than to this instance, so any other assignment to that field replaces it.
     */
    public ReversionEyesPotion()
    {
        super(ModEffects.getColorNumber(242, 7, 23));
        EffectUtil.effectIcon = Identifier.fromNamespaceAndPath("selvitec","textures/effects/reverted.png");
    }

    

    /**
     * Runs each player tick. While the player holds the buff, every call reruns addRevert centred
     * on that player, so the area is scanned again on each tick.
     */
    public static void reversionEyesPlayerTick(Player player) 
    {

        
        if(EffectUtil.hasBuff(player, ModEffects.REVERSION_EYES.getDelegate()))
        {
            addRevert(player);
        }
        
    }

    /**
     * Runs only on the server and only for reverted entities. The penalties are applied first, and
     * only afterwards does continueReverting decide whether the state persists. This means the
     * last tick still strips effects, and noMoreEffects leaves REVERTED in place so that the check
     * below still has a buff to remove.
     */
    public static void reversionEyesLivingUpdate(LivingEntity entity)
    {
        Level world = entity.level();

        if (!world.isClientSide())
        {
            if(isEntityReverted(entity))
            {
                cantBreatheUnderwater(entity);
                canBurn(entity);
                burnInDay(entity);
                noMoreEffects(entity);
                // When no buffed player still looks at the entity, REVERTED is removed and
                // trackers are told false right away, without waiting for RevertedPotion.onRemove.
                if(!continueReverting(entity))
                {
                    EffectUtil.debuff(entity, ModEffects.REVERTED.getDelegate());
                    ArrayList<LivingEntity> lst = new ArrayList<>();
                    lst.add(entity);
                    notifyTracking(lst, false, world);
                }
                
            }
        }
        
    }

    /**
     * Scans players inside a cube around the victim whose half-side is
     * REVERSION_EYES_RANGE_FROM_USER, so with a range of 10 and the victim at x 0, players from x
     * −10 to 10 are candidates. Returns true if any of them holds the buff and passes
     * EffectUtil.inRange against the victim's position. The loop does not stop at the first match.
     */
    public static boolean continueReverting(LivingEntity victim)
    {
        int totalRange = MTConfig.REVERSION_EYES_RANGE_FROM_USER;

        Vec3 myloc = new Vec3(victim.getX(), victim.getY(), victim.getZ());
        boolean keepReverting = false;
        for(Player tmp : victim.level().getEntitiesOfClass(Player.class, new AABB
        (
            victim.getX()-totalRange,victim.getY()-totalRange,victim.getZ()-totalRange,
            victim.getX()+totalRange,victim.getY()+totalRange,victim.getZ()+totalRange
        )))
        {
            // The victim is skipped by UUID, so a buffed victim never counts toward keeping itself
            // reverted.
            if(tmp.getUUID().equals(victim.getUUID()))
            {
                continue;
            }
            // another player with reversion eyes is still looking at the victim
            if(
                EffectUtil.hasBuff(tmp, ModEffects.REVERSION_EYES.getDelegate()) 
                &&
                EffectUtil.inRange(victim, tmp, myloc, MTConfig.REVERSION_EYES_RANGE_FROM_LOOK_VEC, false)
                )
            {
                keepReverting = true;
            }
        
        }
        return keepReverting;
    }

    

    /**
     * Here target is the gazing player. Every living entity in the cube around them is tested
     * against their look range and against ContractArcaneCircleTileEntity.isImmuneToSpell with the
     * gazer's UUID. Entities that pass and are not yet reverted receive the buff and are announced
     * together.
     */
    public static void addRevert(LivingEntity target)
    {
        int totalRange = MTConfig.REVERSION_EYES_RANGE_FROM_USER;
        List<LivingEntity> lst = target.level().getEntitiesOfClass(LivingEntity.class, new AABB
        (
            target.getX()-totalRange,target.getY()-totalRange,target.getZ()-totalRange,
            target.getX()+totalRange,target.getY()+totalRange,target.getZ()+totalRange
        ));

        ArrayList<LivingEntity> toSendE = new ArrayList<>();
        for(LivingEntity tmp : lst)
        {
            // The candidate's own position is the point tested against the gazer's look, which
            // mirrors continueReverting, where the victim's position is used.
            if(!EffectUtil.inRange(tmp, target, tmp.position(), MTConfig.REVERSION_EYES_RANGE_FROM_LOOK_VEC, false)) continue;

            if(!ContractArcaneCircleTileEntity.isImmuneToSpell(target.level(), target.getUUID(), tmp))
            {
                // Entities that are already reverted are neither buffed again nor announced again,
                // so toSendE holds only entities that are newly reverted on this tick.
                if(!isEntityReverted(tmp))
                {
                    setEntityReverted(tmp);
                    toSendE.add(tmp);
                }
                
            }
           
        }
        // Sends a single pass with reverted set to true. When the list is empty, no packet is
        // sent.
        notifyTracking(toSendE, true, target.level());
    }

    public static void setEntityReverted(LivingEntity target)
    {
        EffectUtil.buff(target, ModEffects.REVERTED.getDelegate(), false, 100);      
    }

    /**
     * Being reverted means exactly holding the REVERTED buff, and every check in this file goes
     * through this method.
     */
    public static boolean isEntityReverted(LivingEntity target)
    {
        return EffectUtil.hasBuff(target, ModEffects.REVERTED.getDelegate());
    }

    /**
     * On the server, strips every active effect except REVERTED, then clears the buff stores in
     * the mod's arcana attachments. On the client, it only calls the proxy's revertPlayer.
     */
    public static void noMoreEffects(LivingEntity e)
    {
        if(!e.level().isClientSide())
        {
            // Effects are gathered first and removed in a second loop, because removing them
            // inside the first loop would change the collection while it is being iterated.
            ArrayList<Holder<MobEffect>> toRemove = new ArrayList<>();
            for (MobEffectInstance effect : e.getActiveEffects())
            {
                if(!(effect.getEffect().value() == ModEffects.REVERTED.get()))
                {
                    toRemove.add(effect.getEffect());
                }
            }
            for(Holder<MobEffect> holder : toRemove)
            {
                try
                {
                    // A second guard also keeps any RevertedPotion instance. Exceptions from a
                    // removal are swallowed, so the remaining effects are still processed.
                    if(!(holder.value() instanceof RevertedPotion))
                    {
                        e.removeEffect(holder);
                    }
                    
                } catch (Exception ex) {}
                
            }
            // For players, the player arcana store is cleared as well. The living arcana store is
            // then cleared for every entity. A null from either lookup skips that store.
            if(e instanceof Player)
            {
                IArcana arcana = Utils.getPlayerArcana((Player) e);
                if(arcana != null)
                {
                    arcana.clearBuffs();
                } 
            }
            
            ILivingArcana arcana = Utils.getLivingArcana(e);
            if(arcana != null)
            {
                arcana.clearBuffs();
            }
        }
        else
        {
            SelvitecArcanaMod.proxy.revertPlayer();
        }
    }


    /**
     * Damage is ceil(speed × baseDamage). For example, motion (3, 0, 4) has speed 5, and a
     * baseDamage of 2 gives 10. Endermen take generic damage through attackEntityFrom. Other
     * living entities on a server take the arrow damage source first.
     */
    public static void arrowEnderman(Entity entity, Arrow arrow)
    {
        if(entity == null) return;
        Vec3 arrowmot = arrow.getDeltaMovement();
        double motionX = arrowmot.x;
        double motionY = arrowmot.y;
        double motionZ = arrowmot.z;
        float speed = Mth.sqrt( (float) (motionX * motionX + motionY * motionY + motionZ * motionZ));
        int damage = Mth.ceil(speed * arrow.baseDamage);
        if (arrow.isCritArrow())
        {
            // The crit bonus comes from nextInt(damage / 2 + 2), so a damage of 10 gains between 0
            // and 6.
            damage += entity.level().getRandom().nextInt(damage / 2 + 2);
        }
        DamageSource damageSource;
        // When an arrow has no owner, the arrow itself is credited as the causing entity.
        if (arrow.getOwner() == null)
        {
            damageSource = entity.damageSources().arrow(arrow, arrow);
        }
        else
        {
            damageSource = entity.damageSources().arrow(arrow, arrow.getOwner());
        }
        
        // Fire is applied before any type check, so it reaches any entity, including one that the
        // damage then fails to hurt.
        if (arrow.isOnFire()) {entity.igniteForSeconds(5.0F);}
        // For endermen the method always returns after this block. The push, the sound and the
        // discard happen only if attackEntityFrom reports success.
        if (entity instanceof Enderman ) 
        {
            if (attackEntityFrom( (LivingEntity) entity, entity.damageSources().generic(), damage ))
            {
                LivingEntity e = (LivingEntity) entity;
                e.lastHurtByPlayerMemoryTime = 100;
                if (!arrow.level().isClientSide())
                {
                    e.setArrowCount(e.getArrowCount() + 1);
                }
                // The push is 1.8 along the horizontal direction of flight: motion (3, 0, 4) has
                // horizontal speed 5 and gives (1.08, 0.1, 1.44). A zero horizontal speed skips
                // the push and so avoids dividing by zero.
                float horizontalSpeed = Mth.sqrt( (float) (motionX * motionX + motionZ * motionZ));
                if (horizontalSpeed > 0.0F)
                {
                    e.push(motionX * 3.0D * 0.6000000238418579D / horizontalSpeed, 0.1D, motionZ * 3.0D * 0.6000000238418579D / horizontalSpeed);
                }
                arrow.playSound(SoundEvents.ARROW_HIT, 1.0F, 1.2F / (arrow.level().getRandom().nextFloat() * 0.2F + 0.9F));
                arrow.discard();
            }
            return;
        }
        if (entity instanceof LivingEntity && entity.level() instanceof ServerLevel server)
        {
            // The forced hit through attackEntityFrom runs only when hurtServer rejects the arrow.
            // Its result is not checked, and the arrow is discarded either way.
            if ( !entity.hurtServer( server, damageSource, damage ))
            {
                attackEntityFrom( (LivingEntity) entity, entity.damageSources().generic(), damage );
                LivingEntity e = (LivingEntity) entity;
                e.lastHurtByPlayerMemoryTime = 100;
                if (!arrow.level().isClientSide())
                {
                    e.setArrowCount(e.getArrowCount() + 1);
                }
                Mth.sqrt( (float) (motionX * motionX + motionZ * motionZ));
                arrow.playSound(SoundEvents.ARROW_HIT, 1.0F, 1.2F / (arrow.level().getRandom().nextFloat() * 0.2F + 0.9F));
                arrow.discard();
            }
            
        }
    }

    /**
     * Announces the entity as reverted only if it currently holds the buff. Otherwise it sends
     * nothing.
     */
    public static void notifyIfReverted(LivingEntity e)
    {
        ArrayList<LivingEntity> lst = new ArrayList<>();
        lst.add(e);
        if(isEntityReverted(e))        notifyTracking(lst, true, e.level());
    }

    /**
     * Sends reverted set to false whatever the entity's state. RevertedPotion.onRemove calls it.
     */
    public static void notifyNotReverted(LivingEntity e)
    {
        ArrayList<LivingEntity> lst = new ArrayList<>();
        lst.add(e);
        notifyTracking(lst, false, e.level());
    }


    /**
     * Packets go out only from a ServerLevel, so calls made on the client do nothing. Each entity
     * gets one packet carrying its entity id.
     */
    public static void notifyTracking(ArrayList<LivingEntity> entities, boolean reverted, Level world)
    {
        if(world instanceof ServerLevel)
        {
            for(LivingEntity e : entities)
            {
                PacketHandler.sendTracking(e, new RevertedPacket(e.getId(), reverted));
            }
        }
    }


    // applies damage directly, bypassing the entity's own hurt handling
    public static boolean attackEntityFrom(LivingEntity e, DamageSource source, float amount)
    {   
        // Returns false on the client or for an entity with no health left. Otherwise it returns
        // true, even if damageEntity changed nothing. hurtAgain records that the entity was still
        // more than 10 ticks into its invulnerability window.
        boolean hurtAgain = false;
        if (e.level().isClientSide()) return false;
        if (e.getHealth() <= 0) return false;

        e.walkAnimation.setSpeed(1.5F);
        // Inside that window the damage lands anyway and the timers are left as they are. Outside
        // it, invulnerability is set to 20 ticks and the hurt animation to 10.
        if (e.invulnerableTime > 10.0F)
        {
            damageEntity(e, source, amount);
            hurtAgain = true;
        }
        else
        {
            e.invulnerableTime = 20;
            damageEntity(e, source, amount);
            e.hurtDuration = 10;
            e.hurtTime = e.hurtDuration;
        }
        Entity attacker = source.getEntity();
        // Only a living attacker is recorded as the last mob to hurt the entity.
        if (attacker != null && attacker instanceof LivingEntity)
        {
            e.setLastHurtByMob((LivingEntity) attacker);
        }
        byte entityEventId = 2;
        // The event is broadcast on every call that gets this far, whether or not health actually
        // dropped.
        e.level().broadcastEntityEvent(e, entityEventId);
        // Drown damage and amounts of zero or less do not set needsSync.
        if (source != e.damageSources().drown() && amount > 0.0F)
        {
            e.needsSync = true;
        }
        Entity knockbackSource = source.getEntity();
        if (knockbackSource != null)
        {
            double dx = knockbackSource.getX() - e.getX();
            double dz = knockbackSource.getZ() - e.getZ();
            // When the attacker stands almost straight above, the horizontal vector is close to
            // zero. Tiny random offsets, each at most 0.01, are drawn until the squared length
            // reaches 1.0E-4, so the knockback always has a direction.
            while (dx * dx + dz * dz < 1.0E-4D)
            {
                dx = (Math.random() - Math.random()) * 0.01D;
                dz = (Math.random() - Math.random()) * 0.01D;
            }
            e.knockback(0.4000000059604645D, dx, dz);
        }
        // The hurt sounds play only for endermen and shulkers, and only when the hit landed inside
        // the invulnerability window.
        if (hurtAgain)
        {
            if (e instanceof Enderman)
            {
                e.playSound(SoundEvents.ENDERMAN_HURT, 1.0F, getSoundPitch(e));
            }
            if (e instanceof Shulker)
            {
                e.playSound(SoundEvents.SHULKER_HURT, 1.0F, getSoundPitch(e));
            }
        }
        return true;
    }

    /**
     * (nextFloat − nextFloat) × 0.2 falls between −0.2 and 0.2. The pitch therefore ranges from
     * 0.8 to 1.2 for adults and from 1.3 to 1.7 for babies.
     */
    public static float getSoundPitch(LivingEntity e)
    {
        return e.isBaby() ? (e.level().getRandom().nextFloat() - e.level().getRandom().nextFloat()) * 0.2F + 1.5F : (e.level().getRandom().nextFloat() - e.level().getRandom().nextFloat()) * 0.2F + 1.0F;
    }

    /**
     * Lowers health directly and skips entities that are invulnerable. The pre hook may rewrite
     * the amount, absorption soaks up part of it, the post hook may change what remains, and the
     * result is subtracted from health.
     */
    public static void damageEntity(LivingEntity e, DamageSource damageSrc, float damageAmount)
    {
        if (!e.isInvulnerable()) 
        {

            DamageContainer container = new DamageContainer(damageSrc, damageAmount);
            float originalDamage;

            // option to cancel by outside sources
            damageAmount = CommonHooks.onLivingDamagePre(e, container);

            // A result of zero or less from the pre hook cancels the hit and changes nothing.
            if (damageAmount <= 0) return;

            originalDamage = damageAmount;
            // Absorption is used first. For example, 6 damage against 4 absorption leaves 2 damage
            // and 0 absorption.
            damageAmount = Math.max(damageAmount - e.getAbsorptionAmount(), 0.0F);
            e.setAbsorptionAmount(e.getAbsorptionAmount() - (originalDamage - damageAmount));

            container.setNewDamage(damageAmount);

            CommonHooks.onLivingDamagePost(e, container);

            // the post hook may have changed the amount
            damageAmount = container.getNewDamage();

            if (damageAmount != 0.0F)
            {
                float health = e.getHealth();
                e.setHealth(health - damageAmount);
                e.setAbsorptionAmount(e.getAbsorptionAmount() - damageAmount);
            }

        }
    }

     /**
      * Affects only entities that are fire-immune. In lava they take 4 lava damage and burn for 15
      * seconds. Touching fire or lava anywhere inside their box adds 1 inFire damage, and both can
      * happen on the same tick.
      */
     public static void canBurn(LivingEntity e)
    {
        if (e.fireImmune())
        {
            if (e.isInLava())
            {
                e.hurt(e.damageSources().lava(), 4.0F);
                e.lastHurtByPlayerMemoryTime = 100;
                e.igniteForSeconds(15.0F);
            }
            // Shrinking the box by 0.001 keeps out blocks that the box only touches with a face.
            if (!BlockPos.betweenClosedStream(e.getBoundingBox().deflate(0.001D)).noneMatch((posIn) ->
            {
                BlockState state = e.level().getBlockState(posIn);
                return state.is(BlockTags.FIRE) || state.is(Blocks.LAVA) || state.getBlock() instanceof BaseFireBlock
                        || state.getFluidState().is(FluidTags.LAVA);
            }))
            {
                e.hurt(e.damageSources().inFire(), 1.0F);
            }
        }
    }

    /**
     * Affects only husks. The light value must be above 0.5, a roll must succeed with chance
     * (light − 0.4) × 2 / 30 (about 4% at light 1.0), and the sky must be visible from eye level.
     * A helmet prevents ignition and instead loses 0 or 1 durability, and it is removed once it
     * reaches its maximum damage.
     */
    public static void burnInDay(LivingEntity e)
    {
        if (e instanceof Husk)
        {
            float lightLevel = e.getLightLevelDependentMagicValue();
            if(lightLevel > 0.5F && e.level().getRandom().nextFloat() * 30.0F < (lightLevel - 0.4F) * 2.0F && e.level().canSeeSky(Utils.toBlockPos(e.getX(), e.getY() + (double) e.getEyeHeight(), e.getZ()))) 
            {
                    boolean shouldIgnite = true;
                    ItemStack helmet = e.getItemBySlot(EquipmentSlot.HEAD);
                    if(!helmet.isEmpty())
                    {
                        if (helmet.isDamageableItem())
                        {
                            helmet.setDamageValue(helmet.getDamageValue() + e.level().getRandom().nextInt(2));
                            if (helmet.getDamageValue() >= helmet.getMaxDamage())
                            {
                                e.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
                            }
                        }
                        shouldIgnite = false;
                    }
                    if (shouldIgnite)
                    {
                        e.igniteForSeconds(8.0F);
                    }
            }
        }
    }


    public static void cantBreatheUnderwater(LivingEntity e)
    {
        if (e.isInWater())
        {
            // Water animals have their air set to −20, so the drowning branch below can fire on
            // the same tick if they also pass its check.
            if(e instanceof WaterAnimal)
            {
                e.setAirSupply(-20);
            }
            // Entities that would normally breathe underwater lose air here. Damage comes only on
            // ticks where the shared tickCounter is a multiple of 20: air is reset to 0, eight
            // bubbles spawn and 2 drowning damage is applied.
            if (e.canBreatheUnderwater() || e.hasEffect(MobEffects.WATER_BREATHING))
            {
                e.setAirSupply(decreaseAirSupply(e, e.getAirSupply()));
                if (e.getAirSupply() <= 0 && ServerHandler.tickCounter % 20 == 0)
                {
                    e.setAirSupply(0);
                    for (int i = 0; i < 8; ++i)
                    {
                        float offsetX = e.getRandom().nextFloat() - e.getRandom().nextFloat();
                        float offsetY = e.getRandom().nextFloat() - e.getRandom().nextFloat();
                        float offsetZ = e.getRandom().nextFloat() - e.getRandom().nextFloat();
                        e.level().addParticle(ParticleTypes.BUBBLE, e.getX() + (double) offsetX, e.getY() + (double) offsetY, e.getZ() + (double) offsetZ, e.getDeltaMovement().x, e.getDeltaMovement().y, e.getDeltaMovement().z);
                    }
                    e.hurt(e.damageSources().drown(), 2.0f);
                }
            }
        }
    }

    /**
     * With Respiration at level r, air is kept with chance r/(r + 1). At level 3, nextInt(4) is
     * above 0 in three of four cases. Without Respiration, air always drops by 1.
     */
    public static int decreaseAirSupply(LivingEntity e, int air)
    {
        int respirationLevel = EnchantmentHelper.getEnchantmentLevel( e.level().registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.RESPIRATION), e);

        return respirationLevel > 0 && e.getRandom().nextInt(respirationLevel + 1) > 0 ? air : air - 1;
    }

}
