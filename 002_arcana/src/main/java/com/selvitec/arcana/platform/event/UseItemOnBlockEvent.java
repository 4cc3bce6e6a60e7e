/*
 * Describes a player using an item stack on a block at a position, in a given hand and level,
 * tagged with the phase of the use. The values are fixed at construction. cancellationResult is
 * the one mutable slot, letting a listener choose the InteractionResult the caller gets back.
 */
package com.selvitec.arcana.platform.event;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class UseItemOnBlockEvent extends Event {

    /**
     * The three phases are declared in this order: item before block, block, item after block. The
     * event reports which one applies.
     */
    public enum UsePhase {
        ITEM_BEFORE_BLOCK,
        BLOCK,
        ITEM_AFTER_BLOCK
    }

    private Player player;
    private InteractionHand hand;
    private BlockPos pos;
    private Level level;
    private ItemStack stack;
    private UsePhase phase;
    /**
     * Stays null until a listener sets it, so a caller reading it must handle null.
     */
    private InteractionResult cancellationResult;

    public UseItemOnBlockEvent(Player player, InteractionHand hand, BlockPos pos, Level level, ItemStack stack, UsePhase phase) {
        this.player = player;
        this.hand = hand;
        this.pos = pos;
        this.level = level;
        this.stack = stack;
        this.phase = phase;
    }

    public Player getPlayer() { return this.player; }
    public InteractionHand getHand() { return this.hand; }
    public BlockPos getPos() { return this.pos; }
    public Level getLevel() { return this.level; }
    public ItemStack getItemStack() { return this.stack; }
    public UsePhase getUsePhase() { return this.phase; }

    public InteractionResult getCancellationResult() { return this.cancellationResult; }
    /**
     * Accepts any InteractionResult, including null, and does nothing else.
     */
    public void setCancellationResult(InteractionResult v) { this.cancellationResult = v; }
}
