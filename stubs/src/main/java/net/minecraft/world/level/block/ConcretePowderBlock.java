// Stand-in for Minecraft's ConcretePowderBlock: a falling powder that hardens into its concrete in water.
package net.minecraft.world.level.block;

public class ConcretePowderBlock extends FallingBlock {
    private final Block concrete;

    public ConcretePowderBlock(Block concrete, Properties properties) {
        super(properties);
        this.concrete = concrete;
    }

    public Block getConcrete() {
        return concrete;
    }
}
