/*
 * Implements a weapon meant to be held in both hands: it adjusts its attack attributes, grants an
 * invisibility effect and sends a fog packet on use, and adds bonus damage to hits landed while
 * the victim is not looking at the attacker. adjustAttributeModifiers, fogveilOnHit and
 * fogveilLivingTick are static hooks fed by outside events, while use, hurtEnemy and getMaxDamage
 * are item overrides. Most of these paths first check that both hands hold the same fogveil item.
 * The state they share lives in mob effects: use applies FOGVEIL_INVISIBILITY, and both the hit
 * hook and the tick hook remove it. The FOGVEIL_COOLDOWN effect gates the fog.
 */
package com.selvitec.arcana.item.spells.secret.fogveil;

import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.dataattachments.arcana.IArcana;
import com.selvitec.arcana.effects.exchange.ImmunityExchangeSpellEffect;
import com.selvitec.arcana.item.ItemBase;
import com.selvitec.arcana.item.ModItems;
import com.selvitec.arcana.mana.PlayerManaManager;
import com.selvitec.arcana.networking.FogPacket;
import com.selvitec.arcana.networking.PacketHandler;
import com.selvitec.arcana.platform.common.ConfigDurability;
import com.selvitec.arcana.platform.event.ItemAttributeModifierEvent;
import com.selvitec.arcana.platform.event.LivingIncomingDamageEvent;
import com.selvitec.arcana.potion.FogveilInvisPotion;
import com.selvitec.arcana.potion.ModEffects;
import com.selvitec.arcana.util.EffectUtil;
import com.selvitec.arcana.util.Utils;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Fogveil extends ItemBase implements ConfigDurability {
	public Fogveil() {
		super("fogveil", 1, MTConfig.FOGVEIL_DURABILITY);
	}
	// damage and speed are applied to the offhand as well as the mainhand
	public static void adjustAttributeModifiers(ItemAttributeModifierEvent event) {
		if (event.getItemStack().getItem() instanceof Fogveil) {
			event.replaceModifier(Attributes.ATTACK_DAMAGE, new AttributeModifier(BASE_ATTACK_DAMAGE_ID, MTConfig.FOGVEIL_DAMAGE, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND);
			event.replaceModifier(Attributes.ATTACK_DAMAGE, new AttributeModifier(BASE_ATTACK_DAMAGE_ID, MTConfig.FOGVEIL_DAMAGE, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.OFFHAND);
			event.replaceModifier(Attributes.ATTACK_SPEED, new AttributeModifier(BASE_ATTACK_SPEED_ID, MTConfig.FOGVEIL_SPEED, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND);
			event.replaceModifier(Attributes.ATTACK_SPEED, new AttributeModifier(BASE_ATTACK_SPEED_ID, MTConfig.FOGVEIL_SPEED, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.OFFHAND);
			// Movement speed is added only for the main hand, under its own identifier rather than
			// a base id, and with addModifier instead of replaceModifier.
			event.addModifier(Attributes.MOVEMENT_SPEED, new AttributeModifier(Identifier.fromNamespaceAndPath("selvitec", "fogveil_move_speed"), MTConfig.FOGVEIL_MOVEMENT_SPEED, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND);
		}
	}
	@Override
	public InteractionResult use(Level world, Player player, InteractionHand hand) {
		if(player != null) {
			LivingEntity target = player;
			ItemStack main = player.getItemBySlot(EquipmentSlot.MAINHAND);
			ItemStack off = player.getItemBySlot(EquipmentSlot.OFFHAND);
			// Invisibility needs four things: server side, the same item in both hands, that item
			// being the fogveil, and the config flag. use runs for whichever hand was clicked, so
			// either hand can trigger it.
			if (!player.level().isClientSide() && main.getItem() == off.getItem() && main.getItem() == ModItems.fogveil.get() && MTConfig.FOGVEIL_GIVES_INVIS) {
				// invis effect
				int invisManaCost = MTConfig.FOGVEIL_INVIS_MANA_COST;
				// The effect is applied only when the returned drain equals the full cost, so a
				// player short on mana gets nothing.
				if (PlayerManaManager.drainMana(player, invisManaCost, false, false) == invisManaCost) {
					// A duration of 2000000000 ticks keeps the effect in place until the hit or
					// tick hook removes it.
					EffectUtil.buff(player, ModEffects.FOGVEIL_INVISIBILITY.getDelegate(), false, 2000000000, false);
					FogveilInvisPotion.notifyIfInvisible(player);
				}
			}
			int fogManaCost = MTConfig.FOGVEIL_FOG_MANA_COST;
			// The fog branch does not need both hands to hold fogveils. The cooldown is checked
			// before the drain, and && short-circuits, so no mana is spent while the cooldown
			// effect is active.
			if (!player.level().isClientSide() && !EffectUtil.hasBuff(player, ModEffects.FOGVEIL_COOLDOWN.getDelegate())
					&& PlayerManaManager.drainMana(player, fogManaCost, false, false) == fogManaCost) {
				LivingEntity look = ImmunityExchangeSpellEffect.getEnemy(player);
				if (look != null)
					target = look; // fog the looked-at enemy instead of the user
				EffectUtil.buff(player, ModEffects.FOGVEIL_COOLDOWN.getDelegate(), false, MTConfig.FOGVEIL_COOLDOWN, false);
				// Watchers of the target receive a packet with the target's entity id plus the
				// configured fog range and distance.
				PacketHandler.sendTracking(target, new FogPacket(target.getId(), MTConfig.FOGVEIL_FOG_RANGE, MTConfig.FOGVEIL_FOG_DISTANCE));
				// the target itself also receives the fog packet if it is a player
				if (target instanceof ServerPlayer)
					PacketHandler.sendTo((ServerPlayer)target, new FogPacket(target.getId(), MTConfig.FOGVEIL_FOG_RANGE, MTConfig.FOGVEIL_FOG_DISTANCE));
			}
			// SUCCESS is returned even when nothing fired, for example on the client or without
			// enough mana. FAIL is returned only for a null player.
			return InteractionResult.SUCCESS;
		}
		return InteractionResult.FAIL;
	}
	public static void fogveilOnHit(LivingIncomingDamageEvent event) {
		// The bonus applies only when the attacker holds fogveils in both hands.
		if (event.getSource().getEntity() instanceof LivingEntity living
				&& (living.getMainHandItem().getItem() == living.getOffhandItem().getItem()
				&& living.getOffhandItem().getItem() == ModItems.fogveil.get())) {
			// remove invis
			if (EffectUtil.hasBuff(living, ModEffects.FOGVEIL_INVISIBILITY.getDelegate()) && MTConfig.FOGVEIL_GIVES_INVIS) {
				// Landing a hit ends the invisibility and starts the separate invisibility
				// cooldown effect.
				EffectUtil.debuff(living, ModEffects.FOGVEIL_INVISIBILITY.getDelegate());
				FogveilInvisPotion.notifyNotInvisible(living);
				EffectUtil.buff(living, ModEffects.FOGVEIL_INVIS_COOLDOWN.getDelegate(), false, MTConfig.FOGVEIL_INVIS_COOLDOWN, false);
			}
			if (!EffectUtil.isLookingAtMe(living, event.getEntity())) {
				// Clearing the victim's invulnerability timer lets this hit land even during the
				// post-hit grace period.
				event.getEntity().invulnerableTime = 0;
				// calculate magic damage bonus
				int maxMana = 100;
				if (living instanceof Player) {
					IArcana arcana = Utils.getPlayerArcana((Player)living);
					if (arcana != null)
						maxMana = arcana.getScalingMaxMana();
				}
				// Example: a bonus of 0.05 with scaling on and maxMana 200 adds 10, so an incoming
				// 6 becomes 16. With scaling off, only 0.05 is added.
				double d = MTConfig.FOGVEIL_DAMAGE_BONUS_FROM_BEHIND * (MTConfig.FOGVEIL_DAMAGE_BONUS_SCALES_WITH_MANA ? maxMana : 1);
				d += event.getAmount();
				event.setAmount((float)d);
			}
		}
	}
	/**
	 * Unlike a hit, dropping a fogveil from either hand removes the invisibility without starting
	 * the invisibility cooldown.
	 */
	public static void fogveilLivingTick(LivingEntity living) {
		//if not holding fogveils in both hands
		if (living != null && (living.getMainHandItem().getItem() != living.getOffhandItem().getItem()
				|| living.getMainHandItem().getItem() != ModItems.fogveil.get())
				&& EffectUtil.hasBuff(living, ModEffects.FOGVEIL_INVISIBILITY.getDelegate())) {
			EffectUtil.debuff(living, ModEffects.FOGVEIL_INVISIBILITY.getDelegate());
			FogveilInvisPotion.notifyNotInvisible(living);
		}
	}
	public void hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
		// Each hit costs one durability point on the main-hand slot.
		stack.hurtAndBreak(1, attacker, EquipmentSlot.MAINHAND);
	}

	@Override
	public int getMaxDamage(ItemStack stack) {
		// Durability is read from config on every call, so config changes take effect without
		// rebuilding the item.
		return MTConfig.FOGVEIL_DURABILITY;
	}

	public static void attack(Player player, Entity target) {
		player.attack(target);
	}
}
