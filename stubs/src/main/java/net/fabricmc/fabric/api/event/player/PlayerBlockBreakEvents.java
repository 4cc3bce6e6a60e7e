// Stand-in for Fabric's PlayerBlockBreakEvents: a player breaking a block (BEFORE can cancel it).
package net.fabricmc.fabric.api.event.player;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class PlayerBlockBreakEvents {
    private PlayerBlockBreakEvents() {
    }

    public static final Event<Before> BEFORE = EventFactory.createArrayBacked(Before.class, ls -> (level, player, pos, state, be) -> {
        for (Before l : ls) if (!l.beforeBlockBreak(level, player, pos, state, be)) return false;
        return true;
    });

    public static final Event<After> AFTER = EventFactory.createArrayBacked(After.class, ls -> (level, player, pos, state, be) -> {
        for (After l : ls) l.afterBlockBreak(level, player, pos, state, be);
    });

    public static final Event<Canceled> CANCELED = EventFactory.createArrayBacked(Canceled.class, ls -> (level, player, pos, state, be) -> {
        for (Canceled l : ls) l.onBlockBreakCanceled(level, player, pos, state, be);
    });

    @FunctionalInterface
    public interface Before {
        boolean beforeBlockBreak(Level level, Player player, BlockPos pos, BlockState state, BlockEntity blockEntity);
    }

    @FunctionalInterface
    public interface After {
        void afterBlockBreak(Level level, Player player, BlockPos pos, BlockState state, BlockEntity blockEntity);
    }

    @FunctionalInterface
    public interface Canceled {
        void onBlockBreakCanceled(Level level, Player player, BlockPos pos, BlockState state, BlockEntity blockEntity);
    }
}
