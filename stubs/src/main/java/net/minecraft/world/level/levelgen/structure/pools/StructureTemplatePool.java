// Stand-in for Minecraft's StructureTemplatePool: weighted pool elements a jigsaw picks from.
package net.minecraft.world.level.levelgen.structure.pools;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.util.RandomSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StructureTemplatePool {
    /** A pool as data: its elements with their weights (the fallback pool it names is not followed here). */
    public static final Codec<StructureTemplatePool> DIRECT_CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.mapPair(StructurePoolElement.CODEC.fieldOf("element"), Codec.intRange(1, 150).fieldOf("weight")).listOf()
                    .fieldOf("elements").forGetter((StructureTemplatePool p) -> p.rawTemplates)).apply(i, StructureTemplatePool::new));

    private final List<StructurePoolElement> templates = new ArrayList<>();
    private final List<Pair<StructurePoolElement, Integer>> rawTemplates;

    public StructureTemplatePool(List<Pair<StructurePoolElement, Integer>> weighted) {
        this.rawTemplates = weighted;
        for (Pair<StructurePoolElement, Integer> p : weighted) {
            for (int i = 0; i < p.getSecond(); i++) templates.add(p.getFirst());
        }
    }

    public StructurePoolElement getRandomTemplate(RandomSource random) {
        // An empty pool gives null here; the game's pool gives its empty pool element instead.
        return templates.isEmpty() ? null : templates.get(random.nextInt(templates.size()));
    }

    public List<StructurePoolElement> getShuffledTemplates(RandomSource random) {
        List<StructurePoolElement> list = new ArrayList<>(templates);
        for (int i = list.size() - 1; i > 0; i--) Collections.swap(list, i, random.nextInt(i + 1));
        return list;
    }

    public int size() {
        return templates.size();
    }

    public enum Projection {
        TERRAIN_MATCHING("terrain_matching"), RIGID("rigid");

        public static final Codec<Projection> CODEC = Codec.STRING.xmap(Projection::byName, Projection::getName);

        private final String name;

        Projection(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public static Projection byName(String name) {
            for (Projection p : values()) if (p.name.equals(name)) return p;
            // An unknown name decodes as RIGID here, where the game's codec reports a decoding
            // error.
            return RIGID;
        }
    }
}
