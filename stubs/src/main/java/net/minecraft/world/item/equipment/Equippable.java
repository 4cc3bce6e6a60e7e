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
            Equippable built = new Equippable(slot);
            if (asset != null) ASSETS.put(built, asset);
            if (equipSound != null) SOUNDS.put(built, equipSound);
            return built;
        }

        private net.minecraft.resources.ResourceKey<EquipmentAsset> asset;
        private net.minecraft.core.Holder<net.minecraft.sounds.SoundEvent> equipSound;

        /** The model the worn item is drawn with. */
        public Builder setAsset(net.minecraft.resources.ResourceKey<EquipmentAsset> asset) {
            this.asset = asset;
            return this;
        }

        /** The sound played when the item is put on. */
        public Builder setEquipSound(net.minecraft.core.Holder<net.minecraft.sounds.SoundEvent> sound) {
            this.equipSound = sound;
            return this;
        }
    }

    // The record keeps only the slot; the asset and sound a builder set are kept beside it.
    private static final java.util.Map<Equippable, net.minecraft.resources.ResourceKey<EquipmentAsset>> ASSETS =
            java.util.Collections.synchronizedMap(new java.util.IdentityHashMap<>());
    private static final java.util.Map<Equippable, net.minecraft.core.Holder<net.minecraft.sounds.SoundEvent>> SOUNDS =
            java.util.Collections.synchronizedMap(new java.util.IdentityHashMap<>());

    /** The model this item is drawn with when worn, if the builder set one. */
    public java.util.Optional<net.minecraft.resources.ResourceKey<EquipmentAsset>> assetId() {
        return java.util.Optional.ofNullable(ASSETS.get(this));
    }

    /** The sound played when it is put on; iron armour's when the builder set none. */
    public net.minecraft.core.Holder<net.minecraft.sounds.SoundEvent> equipSound() {
        net.minecraft.core.Holder<net.minecraft.sounds.SoundEvent> sound = SOUNDS.get(this);
        return sound != null ? sound : net.minecraft.sounds.SoundEvents.ARMOR_EQUIP_IRON;
    }
}
