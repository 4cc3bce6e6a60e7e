// Stand-in for Minecraft's WritableBookContent: the pages of a book being written.
package net.minecraft.world.item.component;

import com.mojang.serialization.Codec;

import java.util.List;

import net.minecraft.server.network.Filterable;

public record WritableBookContent(List<Filterable<String>> pages) {
    public static final WritableBookContent EMPTY = new WritableBookContent(List.of());

    public static final Codec<WritableBookContent> CODEC = Filterable.codec(Codec.STRING).listOf()
            .xmap(WritableBookContent::new, WritableBookContent::pages);
}
