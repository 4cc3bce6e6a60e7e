/*
 * A bow that shoots weapons and tools as WeaponProjectileEntity shots instead of arrows. use picks
 * the ammo, stores it on the bow and starts the draw; in projections-only mode it may first cast a
 * projection scroll to produce ammo. releaseUsing looks up the ammo again, turns the draw time
 * into power and spawns the projectile on the server. A per-stack mode, toggled by sneak-using,
 * chooses between any firable item and projected items only. Both search methods check held items
 * before the inventory, and give creative players an arrow, which the rest of the code treats as
 * no usable ammo.
 */
package com.selvitec.arcana.item.spells.projection.WeaponProjectile;

import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.dataattachments.settingsarcana.ArcanaSettings;
import com.selvitec.arcana.datacomponents.stackholder.StackHolderArcana;
import com.selvitec.arcana.effects.projection.ProjectionSpellEffect;
import com.selvitec.arcana.entity.WeaponProjectileEntity;
import com.selvitec.arcana.item.ItemBase;
import com.selvitec.arcana.item.spells.projection.ProjectionSpellScroll;
import com.selvitec.arcana.platform.event.EventHooks;
import com.selvitec.arcana.util.Utils;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.FishingRodItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ShearsItem;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.level.Level;

public class WeaponProjectileBow extends BowItem {
	private String MODE_TAG = "selvitec_WPBOW_MODE";
	public static String AMMO_STACK = "selvitec_ammo_stack";
 	public WeaponProjectileBow() {
		super(ItemBase.withRegisteredId(new Item.Properties()).stacksTo(1).durability(MTConfig.WEAPON_SHOOTER_DURABILITY));
    }
	public boolean isDamageable(ItemStack stack) { 
		return false; 
	}
	public int getMaxDamage(ItemStack itemStack) { 
		return MTConfig.WEAPON_SHOOTER_DURABILITY; 
	}
	public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean flag) { 
		return false; 
	}
	@Override
	public boolean allowComponentsUpdateAnimation(Player player, InteractionHand hand, ItemStack oldStack, ItemStack newStack) {
		// Always false, so component changes on the held bow, such as stored ammo or colour, do
		// not replay the equip animation.
		return shouldCauseReequipAnimation(oldStack, newStack, false);
    }
	public InteractionResult use(Level world, Player player, InteractionHand hand) {
		ItemStack stack = player.getItemInHand(hand);
		ItemStack s, weapon;
		s = null; weapon = null;
		// Mode 1 is projections only: find projected ammo, and if there is none, cast the first
		// projection scroll found and search again.
		if(Utils.getMode(stack) == 1) {
			s = findAmmo(player, stack, true); weapon = s;
			// An arrow here can only be findAmmo's creative fallback, which this bow cannot shoot,
			// so it counts as no ammo.
			if(s == null || s.isEmpty() || s.getItem() == Items.ARROW) {
				ItemStack scroll = findProjection(player, stack);
				if(scroll.getItem() instanceof ProjectionSpellScroll) {
					((ProjectionSpellScroll)scroll.getItem()).useAction(scroll, world, player, true);
				}
				s = findAmmo(player, stack, true); weapon = s;
				// If the client still finds nothing, the stack kept in the scroll's arcana holder
				// is used so the client also starts drawing.
				if(world.isClientSide() && (s == null || s.isEmpty() || s.getItem() == Items.ARROW)) {
					if(scroll.getItem() instanceof ProjectionSpellScroll) {
						StackHolderArcana arcana = Utils.getStackHolderArcana(scroll);
						if(arcana != null) {
							if(arcana.getStack().isPresent()) {
								s = arcana.getStack().get();
								weapon = s;
							}
						}
					}
				}
			}
		} else {
			s = findAmmo(player, stack, false); weapon = s;
		}
		boolean flag = s != null && !s.isEmpty() && s.getItem() != Items.ARROW;
		boolean flag2 = weapon != null && !weapon.isEmpty() && weapon.getItem() != Items.ARROW;
		// s and weapon always hold the same stack here, so this needs usable ammo on either side
		// unless the player is sneaking, in which case the mode toggles whatever the ammo.
		if ((flag || world.isClientSide()) && (flag2 || !world.isClientSide()) || player.isDiscrete()) {
			if(!player.isDiscrete()) {
				Utils.setAmmoStack(stack, weapon);
				player.startUsingItem(hand);
				return InteractionResult.SUCCESS;
			} else {
				// sneaking toggles between normal ammo and projected-only ammo
				Utils.setMode(stack, (Utils.getMode(stack)+1)%2);
				int mode = Utils.getMode(stack);
				MutableComponent message;
				if(mode == 0) {
					message = Component.translatable("selvitec.arcana.weaponprojectiles."+"normal");
				} else {
					message = Component.translatable("selvitec.arcana.weaponprojectiles."+"projections");
				}
				player.sendOverlayMessage(message);
				return InteractionResult.SUCCESS;
			}
		} 
		return InteractionResult.FAIL;
   }
	
	public ItemStack findAmmo(Player player, ItemStack shootable, boolean projectedOnly) {
		if (!(shootable.getItem() instanceof WeaponProjectileBow)) {
			return ItemStack.EMPTY;
		} else {
			Predicate<ItemStack> prepredicate = ((WeaponProjectileBow)shootable.getItem()).getPreInventoryAmmoPredicate();
            Predicate<ItemStack> predicate = ((WeaponProjectileBow)shootable.getItem()).getSupportedHeldProjectiles();
            // Items in hand are tested first with the inherited held-projectile predicate; the
            // inventory is scanned only after that.
            ItemStack itemstack = getHeldProjectile(player, predicate);
            if (!itemstack.isEmpty()) {
               return itemstack;
            } else {
        	   prepredicate = ((WeaponProjectileBow)shootable.getItem()).getPreInventoryAmmoPredicate();
               predicate = ((WeaponProjectileBow)shootable.getItem()).getAllSupportedProjectiles();
               // The first pass takes firable items marked as projected, so projected copies are
               // used before real weapons. The second pass, skipped in projections-only mode,
               // takes any firable item in slot order.
               for(int i = 0; i < player.getInventory().getContainerSize(); ++i) {
                   ItemStack itemstack1 = player.getInventory().getItem(i);
                   if (prepredicate.test(itemstack1)) {
                	   return itemstack1;
                   }
               }
               if(!projectedOnly) {
	               for(int i = 0; i < player.getInventory().getContainerSize(); ++i) {
	                   ItemStack itemstack1 = player.getInventory().getItem(i);
	                   if (predicate.test(itemstack1)) {
	                	   return itemstack1;
	                   }
	               }
               }
               // Callers read this creative arrow as no usable ammo.
               return player.getAbilities().instabuild ? new ItemStack(Items.ARROW) : ItemStack.EMPTY;
            }
         }
	}
	public ItemStack findProjection(Player player, ItemStack shootable) {
		if (!(shootable.getItem() instanceof WeaponProjectileBow)) {
			return ItemStack.EMPTY;
		} else {
           Predicate<ItemStack> predicate = (stack) -> {
               return stack.getItem() instanceof ProjectionSpellScroll;
           };
            ItemStack itemstack = getHeldProjectile(player, predicate);
            if (!itemstack.isEmpty()) {
               return itemstack;
            } else {
               for(int i = 0; i < player.getInventory().getContainerSize(); ++i) {
                   ItemStack itemstack1 = player.getInventory().getItem(i);
                   if (predicate.test(itemstack1)) {
                	   return itemstack1;
                   }
               }
               // An arrow is not a ProjectionSpellScroll, so use skips the cast for it.
               return player.getAbilities().instabuild ? new ItemStack(Items.ARROW) : ItemStack.EMPTY;
            }
         }
	}
	
	@Override
	public int getUseDuration(ItemStack stack, LivingEntity entity) {
		// This is the usual bow hold limit. Example: releasing with 71980 ticks remaining gives
		// releaseUsing a draw of 72000 - 71980 = 20 ticks.
		return 72000;
	}
	@Override
	public ItemUseAnimation getUseAnimation(ItemStack stack) {
	    return ItemUseAnimation.BOW;
	}
	public Predicate<ItemStack> getPreInventoryAmmoPredicate() {
		return s -> {
			return canFire(s) && ProjectionSpellEffect.getProjected(s);
    	};
	}
	public Predicate<ItemStack> getAllSupportedProjectiles() {
		return s -> {
			return canFire(s);
    	};
	}
	@Override
	public boolean releaseUsing(ItemStack stack, Level world, LivingEntity shooter, int useTicks) {
		if (shooter instanceof Player player) {
			ItemStack s = null;
			if(Utils.getMode(stack) == 1) {
				s = findAmmo(player, stack, true);
			} else {
				s = findAmmo(player, stack, false);
			}
			int i = this.getUseDuration(stack, shooter) - useTicks;
			// The loose hook may change the draw time, or cancel the shot by returning a negative
			// value, which ends the call without firing.
			i = EventHooks.onArrowLoose(stack, world, player, i, s != ItemStack.EMPTY);
			if (i < 0) {
				return true;
			} else {
				if(!player.level().isClientSide()) {
					// Every release recolours the bow from the player's six weapon-projectile
					// settings, even without ammo; the list must hold at least six entries.
					List<Integer> settings	= ArcanaSettings.getIntSettings(player, ArcanaSettings.Spell.WEAPON_PROJECTILE);
					Utils.color(stack, settings.get(0), settings.get(1), settings.get(2), 
							settings.get(3), settings.get(4), settings.get(5));
				}
				if (s != ItemStack.EMPTY) {
					float f = getPowerForTime(i);
					// On the standard bow power curve, 20 ticks give full power 1.0 and 2 ticks
					// about 0.07. At least 3 ticks, about 0.11, are needed to fire.
					if(f >= 0.1D) {
						if (!world.isClientSide()) {
							// Rejecting the creative arrow returns before any ammo is used, any
							// sound is played or the bow is damaged on the server.
							if(canFire(s)) {
								// The entity gets a copy, so shrinking the inventory stack below
								// does not change the thrown item. Speed is power times the
								// configured projectile speed, with inaccuracy 1.0.
								WeaponProjectileEntity weaponProjectileEntity = new WeaponProjectileEntity(world, shooter, s.copy());
								weaponProjectileEntity.shoot(shooter, shooter.xRot, shooter.yRot, 0.0F, 
										(float)(f *  MTConfig.WEAPON_SHOOTER_PROJECTILE_SPEED), 1.0F);
								weaponProjectileEntity.setOwner(shooter);
								world.addFreshEntity(weaponProjectileEntity);
								stack.hurtAndBreak(1, shooter, shooter.getUsedItemHand());
							} else { return true; }
						}
						if (!player.isCreative()) {
			        		   // Outside creative mode, each shot uses one item, and a stack
			        		   // emptied this way is also removed from the inventory.
			        		   s.shrink(1);
			        		   if (s.isEmpty()) {
			        			   player.getInventory().removeItem(s);
			        		   }
						}
						world.playSound(null, shooter.blockPosition(), SoundEvents.ARROW_SHOOT, SoundSource.NEUTRAL, 
								1.0F, 1.0F / (shooter.getRandom().nextFloat() * 0.4F + 1.2F) + f * 0.5F);
					}
				}
			}
		}
		return true;
	}
	/**
	 * Decides what this bow can fire: weapons and tools, not arrows.
	 */
	protected boolean canFire(ItemStack stack) {
        Item item = stack.getItem();
		return Utils.isSword(stack) || Utils.isTool(stack) || item instanceof ShieldItem || item instanceof ShearsItem || item instanceof FishingRodItem || item instanceof TridentItem;

	}
}
