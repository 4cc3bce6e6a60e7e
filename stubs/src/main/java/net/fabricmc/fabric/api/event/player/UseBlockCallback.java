// Stand-in for Fabric's UseBlockCallback: a player right-clicks a block; a result other than PASS replaces the use.
package net.fabricmc.fabric.api.event.player;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

@FunctionalInterface
public interface UseBlockCallback {
    Event<UseBlockCallback> EVENT = EventFactory.createArrayBacked(UseBlockCallback.class,
            ls -> (player, level, hand, hit) -> {
                for (UseBlockCallback l : ls) {
                    InteractionResult r = l.interact(player, level, hand, hit);
                    if (!(r instanceof InteractionResult.Pass)) return r;
                }
                return InteractionResult.PASS;
            });

    InteractionResult interact(Player player, Level level, InteractionHand hand, BlockHitResult hitResult);
}
