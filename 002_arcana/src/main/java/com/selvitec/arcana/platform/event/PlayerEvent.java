package com.selvitec.arcana.platform.event;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;

/** Base of the events that concern one player. */
public abstract class PlayerEvent extends Event {
    private final Player player;

    protected PlayerEvent(Player player) {
        this.player = player;
    }

    public Player getEntity() {
        return player;
    }

    /** The player joined the server. */
    public static class PlayerLoggedInEvent extends PlayerEvent {
        public PlayerLoggedInEvent(Player player) {
            super(player);
        }
    }

    /** The player left the server. */
    public static class PlayerLoggedOutEvent extends PlayerEvent {
        public PlayerLoggedOutEvent(Player player) {
            super(player);
        }
    }

    /** The player starts receiving updates about an entity. */
    public static class StartTracking extends PlayerEvent {
        private final Entity target;

        public StartTracking(Player player, Entity target) {
            super(player);
            this.target = target;
        }

        public Entity getTarget() {
            return target;
        }
    }

    /**
     * A new player object replaces the old one, after death or on returning from the End; the
     * new player is {@link #getEntity()}, so data is copied from {@link #getOriginal()} onto it.
     */
    public static class Clone extends PlayerEvent {
        private final Player original;
        private final boolean wasDeath;

        public Clone(Player newPlayer, Player original, boolean wasDeath) {
            super(newPlayer);
            this.original = original;
            this.wasDeath = wasDeath;
        }

        public Player getOriginal() {
            return original;
        }

        public boolean isWasDeath() {
            return wasDeath;
        }
    }

    /**
     * The player's speed at breaking a block is being computed. Cancelable: a veto makes the block
     * unbreakable for now.
     */
    public static class BreakSpeed extends PlayerEvent {
        private float newSpeed;

        /** The state and position are not kept: the listeners only adjust the speed. */
        public BreakSpeed(Player player, BlockState state, float originalSpeed, Optional<BlockPos> pos) {
            super(player);
            // Starts at the vanilla speed, so listeners add to it rather than replace it.
            this.newSpeed = originalSpeed;
        }

        public float getNewSpeed() {
            return newSpeed;
        }

        public void setNewSpeed(float newSpeed) {
            this.newSpeed = newSpeed;
        }

        @Override
        public boolean isCancelable() {
            return true;
        }
    }

    /** Whether the player can harvest (get drops from) a block is being decided. */
    public static class HarvestCheck extends PlayerEvent {
        private final BlockState state;
        private boolean canHarvest;

        public HarvestCheck(Player player, BlockState state, boolean canHarvest) {
            super(player);
            this.state = state;
            this.canHarvest = canHarvest;
        }

        public BlockState getTargetBlock() {
            return state;
        }

        public boolean canHarvest() {
            return canHarvest;
        }

        public void setCanHarvest(boolean canHarvest) {
            this.canHarvest = canHarvest;
        }
    }
}
