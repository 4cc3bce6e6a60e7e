// Stand-in for Minecraft's SinglePoolElement: a pool element made of one template with its processors.
package net.minecraft.world.level.levelgen.structure.pools;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Vec3i;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.LiquidSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessorList;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class SinglePoolElement extends StructurePoolElement {
    public static final MapCodec<SinglePoolElement> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            templateCodec(), processorsCodec(), projectionCodec(), overrideLiquidSettingsCodec()
    ).apply(instance, SinglePoolElement::new));

    protected final Either<Identifier, StructureTemplate> template;
    protected final Holder<StructureProcessorList> processors;
    protected final Optional<LiquidSettings> overrideLiquidSettings;

    protected SinglePoolElement(Either<Identifier, StructureTemplate> template, Holder<StructureProcessorList> processors,
                                StructureTemplatePool.Projection projection, Optional<LiquidSettings> overrideLiquidSettings) {
        super(projection);
        this.template = template;
        this.processors = processors;
        this.overrideLiquidSettings = overrideLiquidSettings;
    }

    protected static <E extends SinglePoolElement> RecordCodecBuilder<E, Either<Identifier, StructureTemplate>> templateCodec() {
        // Encoding an inline template throws here, while Minecraft's codec returns a serialization
        // error in its result.
        return Identifier.CODEC.<Either<Identifier, StructureTemplate>>xmap(Either::left,
                e -> e.left().orElseThrow(() -> new IllegalStateException("Inline templates are not saved")))
                .fieldOf("location").forGetter(e -> e.template);
    }

    /** Processor lists are named by id; the stand-in resolves every name to an empty list. */
    protected static <E extends SinglePoolElement> RecordCodecBuilder<E, Holder<StructureProcessorList>> processorsCodec() {
        return Identifier.CODEC.optionalFieldOf("processors", Identifier.withDefaultNamespace("empty"))
                .<Holder<StructureProcessorList>>xmap(id -> Holder.direct(StructureProcessorList.EMPTY), h -> Identifier.withDefaultNamespace("empty"))
                .forGetter(e -> e.processors);
    }

    protected static <E extends SinglePoolElement> RecordCodecBuilder<E, Optional<LiquidSettings>> overrideLiquidSettingsCodec() {
        return LiquidSettings.CODEC.optionalFieldOf("override_liquid_settings").forGetter(e -> e.overrideLiquidSettings);
    }

    public StructureTemplate getTemplate(StructureTemplateManager structures) {
        return template.map(structures::getOrCreate, t -> t);
    }

    @Override
    public Vec3i getSize(StructureTemplateManager structures, Rotation rotation) {
        return getTemplate(structures).getSize(rotation);
    }

    @Override
    public List<StructureTemplate.JigsawBlockInfo> getShuffledJigsawBlocks(StructureTemplateManager structures, BlockPos pos,
                                                                           Rotation rotation, RandomSource random) {
        // Positions are offset but never rotated, and the order is a plain shuffle. Minecraft
        // rotates jigsaw positions with the template and sorts them by selection priority after
        // shuffling.
        List<StructureTemplate.JigsawBlockInfo> list = new ArrayList<>();
        for (StructureTemplate.JigsawBlockInfo j : getTemplate(structures).jigsaws()) {
            StructureTemplate.StructureBlockInfo info = j.info();
            list.add(new StructureTemplate.JigsawBlockInfo(new StructureTemplate.StructureBlockInfo(info.pos().offset(pos), info.state(), info.nbt()),
                    j.name(), j.pool(), j.target(), j.placementPriority(), j.selectionPriority()));
        }
        for (int i = list.size() - 1; i > 0; i--) java.util.Collections.swap(list, i, random.nextInt(i + 1));
        return list;
    }

    @Override
    public BoundingBox getBoundingBox(StructureTemplateManager structures, BlockPos pos, Rotation rotation) {
        return getTemplate(structures).getBoundingBox(pos, rotation);
    }

    @Override
    public boolean place(StructureTemplateManager structures, WorldGenLevel level, StructureManager structureManager,
                         ChunkGenerator chunkGenerator, BlockPos pos, BlockPos pivot, Rotation rotation, BoundingBox box,
                         RandomSource random, LiquidSettings liquid, boolean keepJigsaws) {
        // Raw states are copied to offset positions. Rotation, pivot, processors, liquid settings
        // with their override, keepJigsaws and block entity data are all ignored, and the result
        // is always true. Minecraft places through the template's placement settings and reports
        // whether placing succeeded.
        for (StructureTemplate.StructureBlockInfo info : getTemplate(structures).blocks()) {
            BlockPos at = info.pos().offset(pos);
            if (box.isInside(at)) level.setBlock(at, info.state(), 2);
        }
        return true;
    }

    private static final StructurePoolElementType<SinglePoolElement> TYPE = () -> CODEC;

    @Override
    public StructurePoolElementType<?> getType() {
        return TYPE;
    }

    @Override
    public String toString() {
        return "Single[" + template + "]";
    }
}
