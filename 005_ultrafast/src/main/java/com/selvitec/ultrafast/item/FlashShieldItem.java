package com.selvitec.ultrafast.item;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.component.ItemAttributeModifiers;

/**
 * A flash shield: a single, unstackable item with {@link #MAX_DURABILITY} uses that slows main-hand attacks.
 */
public class FlashShieldItem extends Item {

    public static final int MAX_DURABILITY = 450;

    public FlashShieldItem(final Properties properties) {
        super(properties
                .stacksTo(1)
                .durability(MAX_DURABILITY)
                .attributes(attributes()));
    }

    /** "Attack 25 % slower" as an attribute modifier: base attack speed scaled by 0.75x in the main hand. */
    private static ItemAttributeModifiers attributes() {
        // ADD_MULTIPLIED_BASE adds −0.25 × base, so a base of 4.0 becomes 3.0. The modifier
        // applies only in the main hand, and its id must stay unique among attack-speed modifiers.
        return ItemAttributeModifiers.builder()
                .add(Attributes.ATTACK_SPEED, new AttributeModifier(
                        Identifier.fromNamespaceAndPath("selvitec", "ultrafast/flash_shield"),
                        -0.25,
                        AttributeModifier.Operation.ADD_MULTIPLIED_BASE), EquipmentSlotGroup.MAINHAND)
                .build();
    }
}
