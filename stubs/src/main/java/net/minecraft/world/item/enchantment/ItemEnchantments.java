// Stand-in for Minecraft's ItemEnchantments: the enchantments on a stack, each with its level.
package net.minecraft.world.item.enchantment;

import java.util.Set;

import it.unimi.dsi.fastutil.objects.Object2IntLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2IntMap;
import net.minecraft.core.Holder;

public final class ItemEnchantments {
    public static final ItemEnchantments EMPTY = new ItemEnchantments(new Object2IntLinkedOpenHashMap<>());

    private final Object2IntLinkedOpenHashMap<Holder<Enchantment>> enchantments;

    /** On the wire: how many, then each enchantment's number in the enchantment registry and its level. */
    public static final net.minecraft.network.codec.StreamCodec<net.minecraft.network.RegistryFriendlyByteBuf, ItemEnchantments> STREAM_CODEC =
            net.minecraft.network.codec.StreamCodec.of((buf, value) -> {
                net.minecraft.core.Registry<Enchantment> registry = buf.registryAccess().lookupOrThrow(net.minecraft.core.registries.Registries.ENCHANTMENT);
                buf.writeVarInt(value.enchantments.size());
                value.enchantments.forEach((enchantment, level) -> {
                    buf.writeVarInt(registry.getId(enchantment.value()));
                    buf.writeVarInt(level);
                });
            }, buf -> {
                net.minecraft.core.Registry<Enchantment> registry = buf.registryAccess().lookupOrThrow(net.minecraft.core.registries.Registries.ENCHANTMENT);
                Object2IntLinkedOpenHashMap<Holder<Enchantment>> read = new Object2IntLinkedOpenHashMap<>();
                for (int n = buf.readVarInt(); n > 0; n--) read.put(registry.wrapAsHolder(registry.byId(buf.readVarInt())), buf.readVarInt());
                return new ItemEnchantments(read);
            });

    /**
     * Levels are stored unchecked here, even those read from the stream; the game's constructor
     * throws for a level below 0 or above 255.
     */
    ItemEnchantments(Object2IntLinkedOpenHashMap<Holder<Enchantment>> enchantments) {
        this.enchantments = enchantments;
    }

    public int getLevel(Holder<Enchantment> enchantment) {
        return enchantments.getInt(enchantment);
    }

    public Set<Holder<Enchantment>> keySet() {
        return java.util.Collections.unmodifiableSet(enchantments.keySet());
    }

    public Set<Object2IntMap.Entry<Holder<Enchantment>>> entrySet() {
        return java.util.Collections.unmodifiableSet(enchantments.object2IntEntrySet());
    }

    public int size() {
        return enchantments.size();
    }

    public boolean isEmpty() {
        return enchantments.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemEnchantments e && e.enchantments.equals(enchantments);
    }

    @Override
    public int hashCode() {
        return enchantments.hashCode();
    }

    /** A changeable copy. */
    public static final class Mutable {
        private final Object2IntLinkedOpenHashMap<Holder<Enchantment>> enchantments;

        public Mutable(ItemEnchantments from) {
            this.enchantments = new Object2IntLinkedOpenHashMap<>(from.enchantments);
        }

        public void set(Holder<Enchantment> enchantment, int level) {
            if (level <= 0) {
                enchantments.removeInt(enchantment);
            } else {
                enchantments.put(enchantment, Math.min(level, 255));
            }
        }

        /** Raises the level to at least the given one. */
        public void upgrade(Holder<Enchantment> enchantment, int level) {
            if (level > 0) {
                enchantments.put(enchantment, Math.min(Math.max(level, enchantments.getInt(enchantment)), 255));
            }
        }

        public int getLevel(Holder<Enchantment> enchantment) {
            return enchantments.getInt(enchantment);
        }

        public Set<Holder<Enchantment>> keySet() {
            return enchantments.keySet();
        }

        public void removeIf(java.util.function.Predicate<Holder<Enchantment>> filter) {
            enchantments.keySet().removeIf(filter);
        }

        public ItemEnchantments toImmutable() {
            return enchantments.isEmpty() ? EMPTY : new ItemEnchantments(new Object2IntLinkedOpenHashMap<>(enchantments));
        }
    }
}
