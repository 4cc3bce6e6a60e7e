// Stand-in for Minecraft's BlockColors: the tint sources of tinted blocks, by block and tint index.
package net.minecraft.client.color.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class BlockColors {
    private final Map<Block, List<BlockTintSource>> sources = new HashMap<>();

    /** Gives the blocks these sources, one per tint index. */
    public void register(List<BlockTintSource> tintSources, Block... blocks) {
        for (Block block : blocks) {
            sources.put(block, List.copyOf(tintSources));
        }
    }

    /** The source for a tint index, or null when the block is not tinted there. */
    @Nullable
    public BlockTintSource getTintSource(BlockState state, int index) {
        List<BlockTintSource> list = sources.get(state.getBlock());
        return list == null || index < 0 || index >= list.size() ? null : list.get(index);
    }
}
