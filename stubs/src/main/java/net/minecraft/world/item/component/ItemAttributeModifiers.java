// Stand-in for Minecraft's ItemAttributeModifiers: the attribute changes an item gives in some slots.
package net.minecraft.world.item.component;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

public record ItemAttributeModifiers(List<Entry> modifiers) {
    public static final ItemAttributeModifiers EMPTY = new ItemAttributeModifiers(List.of());

    public static Builder builder() {
        return new Builder();
    }

    /** Calls out for every modifier that applies in slot. */
    public void forEach(EquipmentSlot slot, BiConsumer<Holder<Attribute>, AttributeModifier> out) {
        for (Entry e : modifiers) {
            if (e.slot().test(slot)) out.accept(e.attribute(), e.modifier());
        }
    }

    /** One modifier of one attribute, in a slot group. */
    public record Entry(Holder<Attribute> attribute, AttributeModifier modifier, EquipmentSlotGroup slot) {
        /** Whether this entry is for the attribute and has the modifier id. */
        public boolean matches(Holder<Attribute> attribute, net.minecraft.resources.Identifier id) {
            return this.attribute.equals(attribute) && this.modifier.id().equals(id);
        }

    }

    /** Collects modifiers. */
    public static class Builder {
        private final List<Entry> entries = new ArrayList<>();

        public Builder add(Holder<Attribute> attribute, AttributeModifier modifier, EquipmentSlotGroup slot) {
            entries.add(new Entry(attribute, modifier, slot));
            return this;
        }

        public ItemAttributeModifiers build() {
            return new ItemAttributeModifiers(List.copyOf(entries));
        }
    }
}
