/*
 * A sword-like spell item that, when it strikes an entity on the server side with a player
 * wielding it, moves that player to the target's block position. It spends durability on hits and
 * on mining. Primary enchanting follows iron-sword rules, and any other enchanting context accepts
 * every enchantment. Durability comes from configuration, both at construction and in
 * getMaxDamage. The static look predicate lets other code limit proximity targeting to living
 * entities.
 */
package com.selvitec.arcana.item.spells.projection.ProximityProjection;

import com.google.common.base.Predicate;
import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.item.GrowSwordItem;
import com.selvitec.arcana.item.ItemBase;
import com.selvitec.arcana.platform.common.ConfigDurability;
import com.selvitec.arcana.platform.event.CommonHooks;
import com.selvitec.arcana.util.EffectUtil;
import com.selvitec.arcana.util.SelvitecArcanaTeleporter;

import net.fabricmc.fabric.api.item.v1.EnchantingContext;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ToolMaterial;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

public class ProximityProjectionKeys extends ItemBase implements ConfigDurability {
	public ProximityProjectionKeys() {
        // Attack damage is 3 plus the iron tier bonus, truncated to an int, with -2.4 attack
        // speed, one item per stack, and iron-tool enchantability.
        super("proximity_projection_keys", (new Item.Properties()).enchantable(ToolMaterial.IRON.enchantmentValue()).attributes(GrowSwordItem.createAttributes((int)(3 + ToolMaterial.IRON.attackDamageBonus()), -2.4F)).stacksTo(1).durability(MTConfig.PROXIMITY_PROJECTION_DURABILITY));
	}
	public boolean supportsEnchantment(ItemStack stack, Holder<Enchantment> enchantment) {
		return true;
	}
	@Override
	public boolean canBeEnchantedWith(ItemStack stack, Holder<Enchantment> enchantment, EnchantingContext context) {
		// Primary enchanting, such as at an enchanting table, asks whether an iron sword would be
		// the primary item; other contexts fall through to supportsEnchantment, which accepts
		// anything.
		return context == EnchantingContext.PRIMARY ? this.isPrimaryItemFor(stack, enchantment) : this.supportsEnchantment(stack, enchantment);
	}
	public boolean isPrimaryItemFor(ItemStack stack, Holder<Enchantment> enchantment) {
	     return CommonHooks.vanillaIsPrimaryItemFor(new ItemStack(Items.IRON_SWORD), enchantment);
	}
	public float getDestroySpeed(ItemStack stack, BlockState state) {
		Block block = state.getBlock();
		// Cobwebs break at 15 times speed, as with a sword; every other block mines at the base
		// rate of 1.
		return block == Blocks.COBWEB ? 15.0F : 1.0F;
	}
	public void hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
		stack.hurtAndBreak(1, attacker, EquipmentSlot.MAINHAND);
		if (!attacker.level().isClientSide() && attacker instanceof Player) { // moves the attacker onto the struck target
             BlockPos pos = target.blockPosition();
             // Riding is ended first so the player is moved alone. The position is sent through
             // the connection and then handed to the arcana teleporter with the current dimension.
             // The cast relies on every server-side Player being a ServerPlayer.
             attacker.stopRiding();
    		 ((ServerPlayer)attacker).connection.teleport(pos.getX(), pos.getY(), pos.getZ(), attacker.yRot, attacker.xRot);
    		 SelvitecArcanaTeleporter.teleport(attacker, pos.getX(), pos.getY(), pos.getZ(), EffectUtil.getDimension(attacker.level()));           
		}
	}	
	public boolean mineBlock(ItemStack stack, Level worldIn, BlockState state, BlockPos pos, LivingEntity entityLiving) {
		// Zero-hardness blocks break at no cost; anything harder takes 2 durability, twice the
		// cost of a hit.
		if(state.getDestroySpeed(worldIn, pos) != 0.0D) {
			stack.hurtAndBreak(2, entityLiving, EquipmentSlot.MAINHAND);
		}
		return true;
	}
	public boolean isCombineRepairable(ItemStack stack) { return false; }
	
	public static Predicate<Entity> getProximityLookPredicate() {
		return new Predicate<Entity>() { // only living entities can be targeted
		    @Override
		    public boolean apply(@Nullable Entity e) {
		       return e instanceof LivingEntity;
		    }
		};
	}
	
	@Override
	public int getMaxDamage(ItemStack itemStack) {
		return MTConfig.PROXIMITY_PROJECTION_DURABILITY;
	}
}
