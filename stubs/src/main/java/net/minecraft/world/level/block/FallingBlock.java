// Stand-in for Minecraft's FallingBlock: a block (sand, gravel) that falls when nothing holds it up; the stand-in does not drop it.
package net.minecraft.world.level.block;

public abstract class FallingBlock extends Block {
    protected FallingBlock(Properties properties) {
        super(properties);
    }
}
