// Stand-in for Minecraft's SectionCompiler: builds a section's mesh from the models of its blocks, each emitting its quads for its position (as Fabric's renderer has it).
package net.minecraft.client.renderer.chunk;

import net.fabricmc.fabric.api.renderer.v1.mesh.QuadEmitter;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.model.BlockStateModelSet;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SectionCompiler {
    /** The mesh: the quads each block of the section put into it, by position. */
    public record Results(Map<BlockPos, List<BakedQuad>> quads) {
    }

    public Results compile(SectionPos sectionPos, RenderSectionRegion region) {
        BlockStateModelSet models = Minecraft.getInstance().getModelManager().getBlockStateModelSet();
        Map<BlockPos, List<BakedQuad>> quads = new HashMap<>();
        for (BlockPos pos : BlockPos.betweenClosed(sectionPos.origin(), sectionPos.origin().offset(15, 15, 15))) {
            BlockState state = region.getBlockState(pos);
            if (state.isAir()) continue;
            List<BakedQuad> emitted = new ArrayList<>();
            models.get(state).emitQuads(new QuadEmitter() {
                private BakedQuad quad;

                @Override
                public QuadEmitter fromBakedQuad(BakedQuad quad) {
                    this.quad = quad;
                    return this;
                }

                @Override
                public QuadEmitter emit() {
                    emitted.add(quad);
                    return this;
                }
            }, region, pos, state, RandomSource.create(pos.asLong()), direction -> false);
            quads.put(pos, emitted);
        }
        return new Results(quads);
    }
}
