// Stand-in for Minecraft's StructureSet: structures placed together by one placement rule (data driven).
package net.minecraft.world.level.levelgen.structure;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;

import java.util.List;

public record StructureSet(List<Holder<Structure>> structures) {
    /** A set as data: the structures it names, found among those already read (where it places them is not followed here). */
    public static final Codec<StructureSet> DIRECT_CODEC = RecordCodecBuilder.create(i -> i.group(
            reference().fieldOf("structure").codec().listOf().fieldOf("structures").forGetter(StructureSet::structures)).apply(i, StructureSet::new));

    /** A structure named by id, looked up in the registries that the data is read with. */
    private static Codec<Holder<Structure>> reference() {
        return Codec.of(new Codec.Encode<>() {
            @Override
            public <T> DataResult<T> encode(Holder<Structure> input, DynamicOps<T> ops) {
                return Identifier.CODEC.encodeStart(ops, input.unwrapKey().orElseThrow().identifier());
            }
        }, new Codec.Decode<>() {
            @Override
            public <T> DataResult<Holder<Structure>> decode(DynamicOps<T> ops, T input) {
                return Identifier.CODEC.parse(ops, input).flatMap(id -> ops instanceof RegistryOps<T> registries
                        ? registries.registries().lookupOrThrow(Registries.STRUCTURE)
                                .get(ResourceKey.create(Registries.STRUCTURE, id))
                                .<DataResult<Holder<Structure>>>map(DataResult::success)
                                .orElseGet(() -> DataResult.error(() -> "Unknown structure " + id))
                        : DataResult.error(() -> "No registries to find structure " + id));
            }
        });
    }
}
