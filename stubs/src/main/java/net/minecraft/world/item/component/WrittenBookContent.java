// Stand-in for Minecraft's WrittenBookContent: a signed book's title, author, copy generation and pages.
package net.minecraft.world.item.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.network.Filterable;

public record WrittenBookContent(Filterable<String> title, String author, int generation, List<Filterable<Component>> pages, boolean resolved) {
    public static final WrittenBookContent EMPTY = new WrittenBookContent(Filterable.passThrough(""), "", 0, List.of(), true);

    /**
     * The game's codec limits the title to 32 characters and the generation to 0 through 3; this
     * one accepts any string and int.
     */
    public static final Codec<WrittenBookContent> CODEC = RecordCodecBuilder.create(i -> i.group(
            Filterable.codec(Codec.STRING).fieldOf("title").forGetter(WrittenBookContent::title),
            Codec.STRING.fieldOf("author").forGetter(WrittenBookContent::author),
            Codec.INT.optionalFieldOf("generation", 0).forGetter(WrittenBookContent::generation),
            Filterable.codec(Component.CODEC).listOf().optionalFieldOf("pages", List.of()).forGetter(WrittenBookContent::pages),
            Codec.BOOL.optionalFieldOf("resolved", false).forGetter(WrittenBookContent::resolved))
            .apply(i, WrittenBookContent::new));

    /** A copy one generation further (original, copy, copy of a copy); null past the last. */
    public WrittenBookContent tryCraftCopy() {
        return generation >= 2 ? null : new WrittenBookContent(title, author, generation + 1, pages, resolved);
    }

    public List<Component> getPages(boolean filtered) {
        return pages.stream().map(p -> p.get(filtered)).toList();
    }
}
