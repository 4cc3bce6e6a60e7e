// Stand-in for Minecraft's Equippable: the equipment slot an item is worn in.
package net.minecraft.world.item.equipment;

import net.minecraft.world.entity.EquipmentSlot;

public record Equippable(EquipmentSlot slot) {
    public static Builder builder(EquipmentSlot slot) {
        return new Builder(slot);
    }

    public static final class Builder {
        private final EquipmentSlot slot;

        private Builder(EquipmentSlot slot) {
            this.slot = slot;
        }

        public Equippable build() {
            return new Equippable(slot);
        }
    }
}
