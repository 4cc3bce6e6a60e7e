// Stand-in for Minecraft's SmokerBlock.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.BlockEntityTypes;

/**
 * Minecraft's SmokerBlock gives off smoke particles while lit; this stub does not.
 */
public class SmokerBlock extends AbstractFurnaceBlock {
    public SmokerBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected BlockEntityType<? extends AbstractFurnaceBlockEntity> blockEntityType() {
        return BlockEntityTypes.SMOKER;
    }
}
