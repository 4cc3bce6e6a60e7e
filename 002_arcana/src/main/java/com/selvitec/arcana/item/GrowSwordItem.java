/*
 * Sword whose attack damage is stored in a SwordArcana data component on the stack rather than as
 * fixed stats. adjustAttributeModifiers reads that value when modifiers are gathered and swaps it
 * in as the main-hand base damage. For Kingsbrand and Mistmother, getCappedAttack first clamps the
 * value and writes the clamped numbers back to the stack. The enchanting and anvil methods add
 * further limits for those two swords.
 */
package com.selvitec.arcana.item;

import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.datacomponents.DataComponents;
import com.selvitec.arcana.datacomponents.sword.SwordArcana;
import com.selvitec.arcana.item.kingsbrand.Kingsbrand;
import com.selvitec.arcana.item.mistmother.Mistmother;
import com.selvitec.arcana.platform.event.AnvilUpdateEvent;
import com.selvitec.arcana.platform.event.CommonHooks;
import com.selvitec.arcana.platform.event.ItemAttributeModifierEvent;
import com.selvitec.arcana.util.EffectUtil;
import com.selvitec.arcana.util.Utils;

import net.fabricmc.fabric.api.item.v1.EnchantingContext;
import net.minecraft.core.Holder;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ToolMaterial;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.enchantment.Enchantment;

public class GrowSwordItem extends Item {

	/**
	 * Default stats are 3 damage and -2.4 speed, with a component that starts at 3.0 damage and an
	 * innate cap of 10000.
	 */
	public GrowSwordItem(ToolMaterial pTier, Item.Properties pProperties) {
		super(
				ItemBase.withRegisteredId(pProperties)
						.sword(pTier, 3, -2.4F)
						.enchantable(pTier.enchantmentValue())
						.component(DataComponents.SWORD_COMPONENT.value(), new SwordArcana(3.0f, 10000.0D))
		);
	}

	/**
	 * Speed is passed before damage here. The component's starting damage equals admg, and
	 * durability is set from dura.
	 */
	public GrowSwordItem(ToolMaterial pTier, float aspd, int admg, int dura) {
		super(
				ItemBase.withRegisteredId(new Properties())
						.sword(pTier, admg, aspd)
						.enchantable(pTier.enchantmentValue())
						.durability(dura)
						.component(DataComponents.SWORD_COMPONENT.value(), new SwordArcana(admg, 10000.0D))
		);
	}

	/**
	 * Returns the stored damage; a null stack falls back to 3.0.
	 */
	public float getAttack(ItemStack stack) {
		if(stack != null) {
			SwordArcana arcana = Utils.getSwordArcana(stack);
			return arcana.getAttackDamage();
		}
		return 3.0f;
	}

	/**
	 * Clamps and persists the damage. With no consolidation tiers configured, damage is capped at
	 * POWER_CONSOLIDATION_ATTACK_CAP. Otherwise the innate cap is first lowered to that config
	 * cap, and damage is then capped by the innate cap. Example: config cap 20, innate 10000,
	 * damage 25 gives innate 20, damage 20, and returns 20.
	 */
	public float getCappedAttack(ItemStack stack) {
		if(stack != null) {
			SwordArcana sm = Utils.getSwordArcana(stack);
			if(sm != null) {
				float damage = sm.getAttackDamage();
				double cap = sm.getInnateCap();
				if(MTConfig.POWER_CONSOLIDATION_TIERS.isEmpty()) {
					float capped = Math.min(MTConfig.POWER_CONSOLIDATION_ATTACK_CAP, damage);
					sm.setAttackDamage(capped);
					// Writing back means the stack keeps the reduced value, so calling this
					// changes the item's data.
					Utils.setSwordArcana(stack, sm);
					return capped;
				}
				float capped = (float)Math.min(MTConfig.POWER_CONSOLIDATION_ATTACK_CAP, cap);
				sm.setInnateCap(capped);
				capped = (float)Math.min(sm.getInnateCap(), damage);
				sm.setAttackDamage(capped);
				Utils.setSwordArcana(stack, sm);
				return capped;
			}
		}
		// A null stack or a missing component gives the 3.0 default.
		return 3.0f;
	}

	public static void adjustAttributeModifiers(ItemAttributeModifierEvent event) {
		ItemStack stack = event.getItemStack();
		if(stack.getItem() instanceof GrowSwordItem) {
			float damage = ((GrowSwordItem) stack.getItem()).getAttack(stack);

			// Only these two swords are clamped; every other grow sword uses its raw stored
			// damage.
			if(stack.getItem() instanceof Kingsbrand || stack.getItem() instanceof Mistmother) {
				damage = ((GrowSwordItem) stack.getItem()).getCappedAttack(stack);
			}
			// Replacing the modifier under BASE_ATTACK_DAMAGE_ID overrides the base damage set in
			// the constructor with the stack's stored value.
			event.replaceModifier(Attributes.ATTACK_DAMAGE, new AttributeModifier(
					BASE_ATTACK_DAMAGE_ID, damage, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND);
		}

	}

	/**
	 * Builds main-hand damage and speed modifiers that add the given amounts under the vanilla
	 * base ids.
	 */
	public static ItemAttributeModifiers createAttributes(int pAttackDamage, float pAttackSpeed) {
		return ItemAttributeModifiers.builder()
				.add(
						Attributes.ATTACK_DAMAGE,
						new AttributeModifier(BASE_ATTACK_DAMAGE_ID, pAttackDamage, AttributeModifier.Operation.ADD_VALUE),
						EquipmentSlotGroup.MAINHAND
				)
				.add(
						Attributes.ATTACK_SPEED, new AttributeModifier(BASE_ATTACK_SPEED_ID, pAttackSpeed, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND
				)
				.build();
	}

	@Override
	public boolean canBeEnchantedWith(ItemStack stack, Holder<Enchantment> enchantment, EnchantingContext context) {
		// In the primary context, isPrimaryItemFor decides; other contexts use the parent's rule.
		return context == EnchantingContext.PRIMARY ? isPrimaryItemFor(stack, enchantment) : super.canBeEnchantedWith(stack, enchantment, context);
	}

	/**
	 * Because && binds tighter than ?:, the test reads (Mistmother or Kingsbrand) && blacklisted.
	 * That case is refused, and every other case falls to the vanilla check.
	 */
	public boolean isPrimaryItemFor(ItemStack stack, Holder<Enchantment> enchantment) {
		return  (ModItems.mistmother.get() == stack.getItem() || ModItems.kingsbrand.get() == stack.getItem()) &&
				EffectUtil.inEnchantBlacklist(enchantment, MTConfig.POWER_CONSOLIDATION_ENCHANT_BLACKLIST) ? false :
				CommonHooks.vanillaIsPrimaryItemFor(stack, enchantment);

	}

	/**
	 * Cancels anvil updates that combine two Mistmothers or two Kingsbrands, so those swords
	 * cannot be merged with a copy of themselves; any other pair is left alone.
	 */
	public static void anvilNoRepair(AnvilUpdateEvent event) {
		if(event.getLeft().getItem() == ModItems.mistmother.get() &&
				event.getRight().getItem() == ModItems.mistmother.get() ) {
			event.setCanceled(true);
		}
		if(event.getLeft().getItem() == ModItems.kingsbrand.get() &&
				event.getRight().getItem() == ModItems.kingsbrand.get() ) {
			event.setCanceled(true);
		}

	}
}
