// Stand-in for Fabric's UseEntityCallback: a player right-clicks an entity; a result other than PASS stops the interaction.
package net.fabricmc.fabric.api.event.player;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;

@FunctionalInterface
public interface UseEntityCallback {
    Event<UseEntityCallback> EVENT = EventFactory.createArrayBacked(UseEntityCallback.class,
            ls -> (player, level, hand, entity, hit) -> {
                for (UseEntityCallback l : ls) {
                    InteractionResult r = l.interact(player, level, hand, entity, hit);
                    if (!(r instanceof InteractionResult.Pass)) return r;
                }
                return InteractionResult.PASS;
            });

    InteractionResult interact(Player player, Level level, InteractionHand hand, Entity entity, EntityHitResult hitResult);
}
