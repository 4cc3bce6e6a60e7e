// Stand-in for Minecraft's Tool: how fast an item mines which blocks, and which it may harvest.
package net.minecraft.world.item.component;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.HolderSet;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public record Tool(List<Rule> rules, float defaultMiningSpeed, int damagePerBlock, boolean canDestroyBlocksInCreative) {

    public float getMiningSpeed(BlockState state) {
        for (Rule rule : rules) {
            if (rule.speed().isPresent() && rule.blocks().contains(state.getBlock().builtInRegistryHolder())) {
                return rule.speed().get();
            }
        }
        return defaultMiningSpeed;
    }

    public boolean isCorrectForDrops(BlockState state) {
        for (Rule rule : rules) {
            if (rule.correctForDrops().isPresent() && rule.blocks().contains(state.getBlock().builtInRegistryHolder())) {
                return rule.correctForDrops().get();
            }
        }
        return false;
    }

    /** For these blocks: a mining speed and/or whether they drop. */
    public record Rule(HolderSet<Block> blocks, Optional<Float> speed, Optional<Boolean> correctForDrops) {
    }
}
