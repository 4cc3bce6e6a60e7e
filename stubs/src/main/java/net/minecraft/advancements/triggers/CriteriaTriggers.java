// Stand-in for Minecraft's CriteriaTriggers: the game's triggers that the mods fire.
package net.minecraft.advancements.triggers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class CriteriaTriggers {
    private CriteriaTriggers() {
    }

    public static final ChanneledLightningTrigger CHANNELED_LIGHTNING = new ChanneledLightningTrigger();

    /** Fires when lightning a player channelled strikes entities. */
    public static final class ChanneledLightningTrigger implements CriterionTrigger<Collection<? extends Entity>> {
        private final List<Consumer<ServerPlayer>> listeners = new ArrayList<>();

        @Override
        public void addListener(Consumer<ServerPlayer> listener) {
            listeners.add(listener);
        }

        /**
         * Ignores the victims and awards no criterion, only telling the listeners; Minecraft
         * matches the victims against each criterion's conditions.
         */
        public void trigger(ServerPlayer player, Collection<? extends Entity> victims) {
            for (Consumer<ServerPlayer> l : listeners) {
                l.accept(player);
            }
        }
    }
}
