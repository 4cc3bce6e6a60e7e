/*
 * Defines a single-template pool element with a type of its own: it holds the same template,
 * processors, projection and liquid settings as a plain single element and reuses that element's
 * field codecs, but reports MonasteryRegistry.POOL_ELEMENT as its type.
 */
package com.selvitec.creature.structure.monastery;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.levelgen.structure.pools.SinglePoolElement;
import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElementType;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;
import net.minecraft.world.level.levelgen.structure.templatesystem.LiquidSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessorList;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

/**
 * A monastery piece: one template with its processors, as a single pool element, under its own
 * element type so the monastery's pools name their pieces and the jigsaw manager knows them.
 */
public class MonasteryPoolElement extends SinglePoolElement {
    /**
     * Built from SinglePoolElement's own field codecs, so a monastery element is read from the
     * same fields as a plain single element.
     */
    public static final MapCodec<MonasteryPoolElement> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            templateCodec(),
            processorsCodec(),
            projectionCodec(),
            overrideLiquidSettingsCodec()
    ).apply(instance, MonasteryPoolElement::new));

    protected MonasteryPoolElement(Either<Identifier, StructureTemplate> template, Holder<StructureProcessorList> processors,
                                   StructureTemplatePool.Projection projection, Optional<LiquidSettings> liquidSettings) {
        super(template, processors, projection, liquidSettings);
    }

    @Override
    public StructurePoolElementType<?> getType() {
        // This type is what the element reports when it is written back into pool data, so it is
        // decoded as this class again.
        return MonasteryRegistry.POOL_ELEMENT;
    }

    @Override
    public String toString() {
        // Shows the template in logs and debug output.
        return "Monastery[" + template + "]";
    }
}
