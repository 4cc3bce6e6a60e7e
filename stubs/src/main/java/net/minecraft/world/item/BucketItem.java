// Stand-in for Minecraft's BucketItem: a bucket holding a fluid (or none, for the empty bucket).
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

public class BucketItem extends Item {
    private final Fluid content;

    public BucketItem(Fluid content, Properties properties) {
        super(properties);
        this.content = content;
    }

    public Fluid getContent() {
        return content;
    }

    /**
     * Pours the fluid where the player looks: into the block hit if it can be replaced, else
     * beside the face hit; the bucket is left empty, except in creative. An empty bucket here
     * picks nothing up.
     */
    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        if (!(content instanceof net.minecraft.world.level.material.FlowingFluid)) return InteractionResult.PASS;
        BlockHitResult hit = getPlayerPOVHitResult(level, player, ClipContext.Fluid.NONE);
        if (hit.getType() != HitResult.Type.BLOCK) return InteractionResult.PASS;
        BlockPos pos = level.getBlockState(hit.getBlockPos()).canBeReplaced() ? hit.getBlockPos() : hit.getBlockPos().relative(hit.getDirection());
        if (!level.getBlockState(pos).canBeReplaced()) return InteractionResult.FAIL;
        level.setBlock(pos, content.defaultFluidState().createLegacyBlock(), Block.UPDATE_ALL_IMMEDIATE);
        return InteractionResult.SUCCESS.heldItemTransformedTo(player.getAbilities().instabuild ? player.getItemInHand(hand) : new ItemStack(Items.BUCKET));
    }
}
