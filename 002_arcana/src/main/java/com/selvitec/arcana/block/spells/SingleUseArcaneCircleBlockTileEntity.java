/*
 * Right-click handling for arcane circles that are used up in one interaction. On the server, a
 * clothed circle whose tile is a ScrollGiver drops the scroll it gives, stamped with its caster.
 * The block is then replaced by air. Clicks that fail these checks change nothing.
 */
package com.selvitec.arcana.block.spells;

import com.selvitec.arcana.datacomponents.scrollarcana.ScrollArcana;
import com.selvitec.arcana.item.FaeEssence;
import com.selvitec.arcana.item.spells.SpellScroll;
import com.selvitec.arcana.tile.ArcaneCircleTileEntity;
import com.selvitec.arcana.tile.ScrollGiver;
import com.selvitec.arcana.util.EffectUtil;
import com.selvitec.arcana.util.Utils;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public abstract class SingleUseArcaneCircleBlockTileEntity<T extends ArcaneCircleTileEntity> extends ArcaneCircleBlockTileEntity<T> {

    public SingleUseArcaneCircleBlockTileEntity(String name) {
        super(name);
    }

    public InteractionResult useWithoutItem(BlockState state, Level world, BlockPos pos, Player player, BlockHitResult result) {
        if (!world.isClientSide()) {
            BlockEntity te = world.getBlockEntity(pos);
            // All three checks must hold. Without cloth, or on a tile that is not a ScrollGiver,
            // the click does nothing and the block stays.
            if (te instanceof ScrollGiver sg && te instanceof ArcaneCircleTileEntity mte && mte.hasCloth()) {
                ItemStack stack = sg.getItemToGive();
                if (stack != null && stack.getItem() instanceof SpellScroll) {
                    // The drop is forced to a single scroll, whatever count getItemToGive
                    // returned.
                    stack.setCount(1);
                    ScrollArcana arcana = Utils.getScrollArcana(stack);
                    // Fay circles take precedence over a recorded caster. If neither applies, the
                    // scroll keeps whatever caster data it already had.
                    if (mte.isFay()) {
                        arcana.setCasterUUID(FaeEssence.faeID);
                        arcana.setCasterName("The Fae");
                    } else if (mte.getCaster() != null) {
                        arcana.setCasterUUID(mte.getCaster().getUUID());
                        arcana.setCasterName(mte.getCaster().getDisplayName().getString());
                    }
                    // The edited arcana is written back to the stack before it is dropped at the
                    // circle's position.
                    Utils.setScrollArcana(stack, arcana);
                    popResource(world, pos, stack);
                }
                // This runs whenever the checks above pass, so the circle is removed even when the
                // given stack is null or not a SpellScroll.
                world.setBlockAndUpdate(pos, EffectUtil.AIR);
            }
        }

        return InteractionResult.SUCCESS;
    }
}
