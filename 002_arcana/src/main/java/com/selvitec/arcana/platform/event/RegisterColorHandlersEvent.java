/*
 * Two separate collector events, one pairing block tint source lists with blocks and one pairing
 * identifiers with item tint source codecs; each appends to its own list in call order and hands
 * that list out unchanged.
 */
package com.selvitec.arcana.platform.event;

import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.client.color.item.ItemTintSource;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

/**
 * Events that collect block tint sources and item tint source codecs.
 */
public class RegisterColorHandlersEvent extends Event {
    public static class BlockTintSources extends Event {
        public record Entry(List<BlockTintSource> sources, Block[] blocks) {}

        private final List<Entry> entries = new ArrayList<>();

        /**
         * Adds one entry per call, holding the sources list and blocks array as given.
         */
        public void register(List<BlockTintSource> sources, Block... blocks) {
            entries.add(new Entry(sources, blocks));
        }

        public List<Entry> getEntries() {
            return entries;
        }
    }

    public static class ItemTintSources extends Event {
        public record Entry(Identifier id, MapCodec<? extends ItemTintSource> codec) {}

        private final List<Entry> entries = new ArrayList<>();

        /**
         * Identifiers are not checked, so a repeated id yields a second entry.
         */
        public void register(Identifier id, MapCodec<? extends ItemTintSource> codec) {
            entries.add(new Entry(id, codec));
        }

        public List<Entry> getEntries() {
            return entries;
        }
    }
}
