/*
 * Looks up the flash shield by its registry id and holds it. It then checks that its max damage
 * equals FlashShieldItem.MAX_DURABILITY and that the player's attack speed is 3.0 while it is in
 * the main hand.
 */
package com.selvitec.ultrafast.item;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.selvitec.ultrafast.PlayerWorld;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class FlashShieldTest extends PlayerWorld {
    @Test
    void theShieldIsRegisteredWithItsDurabilityAndSlowsAttacksInTheMainHand() {
        ItemStack shield = hold(BuiltInRegistries.ITEM.getValue(Identifier.fromNamespaceAndPath("selvitec", "ultrafast/flash_shield")), 1);
        assertEquals(FlashShieldItem.MAX_DURABILITY, shield.getMaxDamage());
        assertEquals(3.0, player.getAttributeValue(Attributes.ATTACK_SPEED), 1.0E-9);
    }
}
