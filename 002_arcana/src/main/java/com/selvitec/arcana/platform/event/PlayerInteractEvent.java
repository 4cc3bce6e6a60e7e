/*
 * Models player click events whose data either comes from the constructor or is read from the
 * player at call time. The base class derives level, held item and position from getEntity, and
 * supplies the main hand and a null face. Each subclass overrides only what it stores, so any
 * getter it does not override follows the player's current state. RightClickBlock builds its hit
 * result lazily from the clicked position and face and then caches it. Only EntityInteract reports
 * itself as cancelable, and it starts its cancellation result at PASS.
 */
package com.selvitec.arcana.platform.event;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.TriState;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public abstract class PlayerInteractEvent extends Event {

    /**
     * Every default getter here calls this, so a null player makes them throw.
     */
    public abstract Player getEntity();

    public Level getLevel() {
        return this.getEntity().level();
    }

    //Defaults for subclasses that don't override them
    public InteractionHand getHand() {
        // Used by getItemStack below, so a subclass that overrides neither reads the player's main
        // hand.
        return InteractionHand.MAIN_HAND;
    }

    /**
     * Reads the hand live through getHand, so it shows what the player holds when called, not when
     * the event was made.
     */
    public ItemStack getItemStack() {
        return getEntity().getItemInHand(getHand());
    }

    /**
     * Falls back to the block the player stands in, which is not a clicked block.
     */
    public BlockPos getPos() {
        return getEntity().blockPosition();
    }

    /**
     * Null means no face is known; RightClickBlock's hit result treats that case as UP.
     */
    public Direction getFace() {
        return null;
    }

    /**
     * A player right clicks a block.
     */
    public static class RightClickBlock extends PlayerInteractEvent {
        /**
         * Constructor values are kept as given and returned by the overriding getters, without
         * asking the player again.
         */
        private Player entity;
        private InteractionHand hand;
        private BlockPos pos;
        private ItemStack stack;
        private Level level;
        private Direction face;

        private BlockHitResult hitVec;

        /**
         * Listeners can change both tri-states through the setters below.
         */
        private TriState useItem;
        private TriState useBlock;
        private InteractionResult cancellationResult;

        public RightClickBlock(Player entity, InteractionHand hand, BlockPos pos, ItemStack stack, Level level, Direction face, TriState useItem, TriState useBlock, InteractionResult cancellationResult) {
            this.entity = entity;
            this.hand = hand;
            this.pos = pos;
            this.stack = stack;
            this.level = level;
            this.face = face;
            this.useItem = useItem;
            this.useBlock = useBlock;
            this.cancellationResult = cancellationResult;
        }

        @Override
        public Player getEntity() {
            return entity;
        }

        @Override
        public InteractionHand getHand() {
            return hand;
        }

        @Override
        public BlockPos getPos() {
            return pos;
        }

        @Override
        public ItemStack getItemStack() {
            return stack;
        }

        /**
         * Returns the level passed in, not the player's current level as the base getter would.
         */
        @Override
        public Level getLevel() {
            return level;
        }

        @Override
        public Direction getFace() {
            return face;
        }

        /**
         * Returns the hit result of this click. If none was set, one is built from {@link #getPos()} and {@link #getFace()}.
         */
        public BlockHitResult getHitVec() {
            // Without a set hit result, use the centre of the clicked face (UP when no face is known).
            if (this.hitVec == null) {
                final Direction side = this.face == null ? Direction.UP : this.face;
                // Example: pos (10, 64, -3) with no face gives the centre (10.5, 64.5, -2.5) plus
                // half a block UP, so the hit lands at (10.5, 65.0, -2.5) with the inside flag
                // false.
                this.hitVec = new BlockHitResult(Vec3.atCenterOf(this.pos).add(side.getUnitVec3().scale(0.5)), side, this.pos, false);
            }
            // The built result is cached, so later calls return the same object.
            return this.hitVec;
        }

        /**
         * Passing null makes the next getHitVec call build the default again.
         */
        public void setHitVec(BlockHitResult result) {
            this.hitVec = result;
        }

        public TriState getUseItem() {
            return useItem;
        }

        public void setUseItem(TriState triggerItem) {
            this.useItem = triggerItem;
        }

        public TriState getUseBlock() {
            return useBlock;
        }

        public void setUseBlock(TriState triggerBlock) {
            this.useBlock = triggerBlock;
        }

        /**
         * Get the cancellation result when this is cancelled.
         */
        public InteractionResult getCancellationResult() {
            return cancellationResult;
        }

        /**
         * Set the cancellation result when this is cancelled.
         */
        public void setCancellationResult(InteractionResult cancellationResult) {
            this.cancellationResult = cancellationResult;
        }
    }

    /**
     * A player right clicks with an item.
     */
    public static class RightClickItem extends PlayerInteractEvent {

        /**
         * Has no position or face, so getPos and getFace keep the base defaults: the player's
         * block position and null.
         */
        private Player entity;
        private InteractionHand hand;
        private ItemStack stack;
        private Level level;
        private InteractionResult cancellationResult;

        public RightClickItem(Player entity, InteractionHand hand, ItemStack stack, Level level, InteractionResult cancellationResult) {
            this.entity = entity;
            this.hand = hand;
            this.stack = stack;
            this.level = level;
            this.cancellationResult = cancellationResult;
        }

        @Override
        public Player getEntity() {
            return entity;
        }

        @Override
        public InteractionHand getHand() {
            return hand;
        }

        @Override
        public ItemStack getItemStack() {
            return stack;
        }

        @Override
        public Level getLevel() {
            return level;
        }

        /**
         * Get the cancellation result when this is cancelled.
         */
        public InteractionResult getCancellationResult() {
            return cancellationResult;
        }

        /**
         * Set the cancellation result when this is cancelled.
         */
        public void setCancellationResult(InteractionResult cancellationResult) {
            this.cancellationResult = cancellationResult;
        }
    }

    /**
     * A player left clicks a block.
     */
    public static class LeftClickBlock extends PlayerInteractEvent {
        /**
         * Stores the same data as RightClickBlock but has no hit result, tri-states or
         * cancellation result.
         */
        private Player entity;
        private InteractionHand hand;
        private BlockPos pos;
        private ItemStack stack;
        private Level level;
        private Direction face;

        public LeftClickBlock(Player entity, InteractionHand hand, BlockPos pos, ItemStack stack, Level level, Direction face) {
            this.entity = entity;
            this.hand = hand;
            this.pos = pos;
            this.stack = stack;
            this.level = level;
            this.face = face;
        }

        @Override
        public Player getEntity() {
            return entity;
        }

        @Override
        public InteractionHand getHand() {
            return hand;
        }

        @Override
        public BlockPos getPos() {
            return pos;
        }

        @Override
        public ItemStack getItemStack() {
            return stack;
        }

        @Override
        public Level getLevel() {
            return level;
        }

        @Override
        public Direction getFace() {
            return face;
        }
    }

    /**
     * A player left clicks while not targeting a block.
     */
    public static class LeftClickEmpty extends PlayerInteractEvent {
        /**
         * Only the player is stored; the hand stays the main-hand default, so getItemStack reads
         * the main-hand item live.
         */
        private final Player player;

        public LeftClickEmpty(Player player) {
            this.player = player;
        }

        @Override
        public Player getEntity() {
            return player;
        }

        /**
         * Reads the level straight from the field; the result matches the base getter.
         */
        @Override
        public Level getLevel() {
            return player.level();
        }
    }

    /**
     * A player right clicks while not targeting a block.
     */
    public static class RightClickEmpty extends PlayerInteractEvent {
        /**
         * The hand is stored, but the held item is still read live from the player through the
         * base getItemStack.
         */
        private final Player player;
        private final InteractionHand hand;

        public RightClickEmpty(Player player, InteractionHand hand) {
            this.player = player;
            this.hand = hand;
        }

        @Override
        public Player getEntity() {
            return player;
        }

        @Override
        public InteractionHand getHand() {
            return hand;
        }

        @Override
        public Level getLevel() {
            return player.level();
        }
    }

    /**
     * A player right clicks an entity.
     * <br>
     * This event is cancelable.
     */
    public static class EntityInteract extends PlayerInteractEvent {
        private final Player player;
        private final InteractionHand hand;
        private final Entity target;
        /**
         * Stays PASS until a listener sets another result.
         */
        private InteractionResult cancellationResult = InteractionResult.PASS;

        public EntityInteract(Player player, InteractionHand hand, Entity target) {
            this.player = player;
            this.hand = hand;
            this.target = target;
        }

        @Override
        public boolean isCancelable() {
            return true;
        }

        @Override
        public Player getEntity() {
            return player;
        }

        @Override
        public InteractionHand getHand() {
            return hand;
        }

        public Entity getTarget() {
            return target;
        }

        @Override
        public ItemStack getItemStack() {
            // Reads the item live from the given hand instead of storing a stack at construction.
            return player.getItemInHand(hand);
        }

        @Override
        public Level getLevel() {
            return player.level();
        }

        public InteractionResult getCancellationResult() {
            return cancellationResult;
        }

        public void setCancellationResult(InteractionResult result) {
            cancellationResult = result;
        }
    }

}
