// Stand-in for Minecraft's UseOnContext (the game's package): a right click with an item on a block face.
package net.minecraft.world.item.context;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

public class UseOnContext extends net.minecraft.world.item.UseOnContext {

    public UseOnContext(Player player, InteractionHand hand, BlockHitResult hitResult) {
        super(player, hand, hitResult);
    }

    public UseOnContext(Level level, Player player, InteractionHand hand, ItemStack itemStack, BlockHitResult hitResult) {
        super(level, player, hand, itemStack, hitResult);
    }

    /** The same click in this package's form. */
    public static UseOnContext of(net.minecraft.world.item.UseOnContext context) {
        if (context instanceof UseOnContext same) {
            return same;
        }
        return new UseOnContext(context.getLevel(), context.getPlayer(), context.getHand(), context.getItemInHand(), context.getHitResult());
    }

    @Override
    public BlockHitResult getHitResult() {
        return super.getHitResult();
    }
}
