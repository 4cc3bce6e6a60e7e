// Stand-in for Fabric's AttackEntityCallback: a player left-clicks an entity; a result other than PASS stops the attack.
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
public interface AttackEntityCallback {
    Event<AttackEntityCallback> EVENT = EventFactory.createArrayBacked(AttackEntityCallback.class,
            ls -> (player, level, hand, entity, hit) -> {
                for (AttackEntityCallback l : ls) {
                    InteractionResult r = l.interact(player, level, hand, entity, hit);
                    if (!(r instanceof InteractionResult.Pass)) return r;
                }
                return InteractionResult.PASS;
            });

    InteractionResult interact(Player player, Level level, InteractionHand hand, Entity entity, EntityHitResult hitResult);
}
