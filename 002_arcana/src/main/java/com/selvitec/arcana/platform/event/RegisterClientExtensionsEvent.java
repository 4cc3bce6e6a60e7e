/*
 * Collects client extension registrations, and each kind is handled differently. Item extensions
 * are recorded in a list and also put straight into IClientItemExtensions.BY_ITEM for each item.
 * Block extensions are only recorded. Mob effect extensions go only into
 * IClientMobEffectExtensions.BY_EFFECT.
 */
package com.selvitec.arcana.platform.event;

import com.selvitec.arcana.platform.client.extensions.IClientBlockExtensions;
import com.selvitec.arcana.platform.client.extensions.IClientFluidTypeExtensions;
import com.selvitec.arcana.platform.client.extensions.IClientItemExtensions;
import com.selvitec.arcana.platform.client.extensions.IClientMobEffectExtensions;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/**
 * Registration event for {@link IClientItemExtensions}, {@link IClientBlockExtensions}, and {@link IClientMobEffectExtensions}.
 */
public class RegisterClientExtensionsEvent extends Event {
    public record ItemEntry(IClientItemExtensions extensions, Item[] items) {}

    public record BlockEntry(IClientBlockExtensions extensions, Block[] blocks) {}

    private final List<ItemEntry> items = new ArrayList<>();
    private final List<BlockEntry> blocks = new ArrayList<>();

    public void registerItem(IClientItemExtensions extensions, Item... items) {
        // One entry per call keeps the items array as passed, in call order, even when an item
        // repeats an earlier call.
        this.items.add(new ItemEntry(extensions, items));
        for (Item item : items) {
            IClientItemExtensions.BY_ITEM.put(item, extensions);
        }
    }

    public void registerBlock(IClientBlockExtensions extensions, Block... blocks) {
        // Nothing is applied here; consumers must read getBlocks to use these.
        this.blocks.add(new BlockEntry(extensions, blocks));
    }

    public List<ItemEntry> getItems() {
        return items;
    }

    public List<BlockEntry> getBlocks() {
        return blocks;
    }

    public void registerFluidType(IClientFluidTypeExtensions extensions, Object... types) {}

    @SafeVarargs
    public final void registerMobEffect(IClientMobEffectExtensions extensions, Holder<MobEffect>... effects) {
        // Keys by the effect's value, the MobEffect itself, not by the holder, and no list entry
        // is kept.
        for (Holder<MobEffect> effect : effects)
            IClientMobEffectExtensions.BY_EFFECT.put(effect.value(), extensions);
    }
}
