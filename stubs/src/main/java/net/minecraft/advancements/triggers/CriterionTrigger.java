// Stand-in for Minecraft's CriterionTrigger: something that happens to a player and may complete advancement criteria.
package net.minecraft.advancements.triggers;

import java.util.function.Consumer;

import net.minecraft.server.level.ServerPlayer;

public interface CriterionTrigger<T> {
    /** Adds a listener told of each player the trigger fires for. */
    void addListener(Consumer<ServerPlayer> listener);
}
