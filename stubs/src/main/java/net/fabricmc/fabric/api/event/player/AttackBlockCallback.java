// Stand-in for Fabric's AttackBlockCallback: a player left-clicks a block; a result other than PASS stops the attack.
package net.fabricmc.fabric.api.event.player;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

@FunctionalInterface
public interface AttackBlockCallback {
    Event<AttackBlockCallback> EVENT = EventFactory.createArrayBacked(AttackBlockCallback.class,
            ls -> (player, level, hand, pos, direction) -> {
                for (AttackBlockCallback l : ls) {
                    InteractionResult r = l.interact(player, level, hand, pos, direction);
                    if (!(r instanceof InteractionResult.Pass)) return r;
                }
                return InteractionResult.PASS;
            });

    InteractionResult interact(Player player, Level level, InteractionHand hand, BlockPos pos, Direction direction);
}
