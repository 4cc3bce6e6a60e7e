// Stand-in for Minecraft's PlayerTrigger: a trigger that fires for a player with no further conditions.
package net.minecraft.advancements.criterion;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.advancements.triggers.CriterionTrigger;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;

public class PlayerTrigger implements CriterionTrigger<PlayerTrigger.TriggerInstance> {
    private final List<Consumer<ServerPlayer>> listeners = new ArrayList<>();

    @Override
    public void addListener(Consumer<ServerPlayer> listener) {
        listeners.add(listener);
    }

    public void trigger(ServerPlayer player) {
        for (Consumer<ServerPlayer> l : listeners) {
            l.accept(player);
        }
        // Each advancement criterion that names this trigger's id is met for the player.
        player.getServer().getAdvancements().award(player, BuiltInRegistries.TRIGGER_TYPES.getKey(this));
    }

    /** The trigger's (empty) conditions. */
    public record TriggerInstance() {
    }
}
