// Stand-in for Minecraft's BlockAndTintGetter: the blocks (and their tints) a section is drawn from.
package net.minecraft.client.renderer.block;

import net.minecraft.world.level.BlockGetter;

public interface BlockAndTintGetter extends BlockGetter {
}
