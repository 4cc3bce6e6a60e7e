/*
 * Draws and manages barrier walls and carries its own energy in data components. A first click on
 * a block face stores the adjacent position and the game time as a pending corner. A second click
 * before that corner expires checks the box, places veil cells, records the corners in each cell
 * and charges energy. Clicking an existing cell hands off to VeilBlock.useEmitter instead. Energy
 * recharges in inventoryTick up to MAX_ENERGY and is shown on the item bar.
 */
package com.selvitec.door;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** Draws one face of a barrier between two clicks. Every block costs a little energy. */
public class VeilEmitterItem extends Item {
    public static final int MAX_ENERGY = 2000;
    public static final int COST_PER_BLOCK = 20;
    public static final int TOGGLE_PER_BLOCK = 5;
    /**
     * inventoryTick discards a pending corner once it is more than this many game ticks old.
     */
    public static final int CORNER_TICKS = 100;

    public VeilEmitterItem(Properties props) {
        super(props);
    }

    public static int energy(ItemStack stack) {
        // A stack without the energy component counts as having none.
        return stack.getOrDefault(SelvitecDoors.VEIL_ENERGY, 0);
    }

    public static boolean drain(ItemStack stack, int amount, Player player) {
        // Creative players pay nothing, and a null player is charged like a survival one; if the
        // balance is too low, the stack is left untouched and false is returned.
        if (player != null && player.isCreative()) return true;
        int e = energy(stack);
        if (e < amount) return false;
        stack.set(SelvitecDoors.VEIL_ENERGY, e - amount);
        return true;
    }

    /** A wall is drawn on exactly one plane. Returns its block count, or 0 if it isn't a wall. */
    public static int wallSize(BlockPos a, BlockPos b) {
        // Spans are inclusive block counts. Corners (0,64,0) and (3,66,0) give x=4, y=3, z=1, so
        // the result is 12; a single vertical column (x and z both 1) gives 0, and so does a box
        // thicker than one block in both x and z.
        int x = Math.abs(a.getX() - b.getX()) + 1;
        int y = Math.abs(a.getY() - b.getY()) + 1;
        int z = Math.abs(a.getZ() - b.getZ()) + 1;
        if (x == 1 && z != 1) return y * z;
        if (z == 1 && x != 1) return x * y;
        return 0;
    }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        Level level = ctx.getLevel();
        ItemStack stack = ctx.getItemInHand();
        Player player = ctx.getPlayer();
        // The wall corner is the block next to the clicked face, not the clicked block.
        BlockPos click = ctx.getClickedPos().relative(ctx.getClickedFace());

        if (level.isClientSide()) return InteractionResult.SUCCESS;

        // Using the emitter on an existing cell manages that wall instead of starting a new
        // corner.
        if (level.getBlockState(ctx.getClickedPos()).getBlock() instanceof VeilBlock veil)
            return veil.useEmitter(stack, level, ctx.getClickedPos(), player);

        BlockPos start = stack.get(SelvitecDoors.VEIL_START);
        if (start == null) {
            stack.set(SelvitecDoors.VEIL_START, click.immutable());
            stack.set(SelvitecDoors.VEIL_START_TIME, level.getGameTime());
            return InteractionResult.SUCCESS;
        }
        // The pending corner is cleared before any check, so after a rejected second click the
        // player must start again from a first corner.
        clearStart(stack);

        int size = wallSize(start, click);
        // Energy is only checked here; the drain itself comes last, after placement succeeds.
        if (size <= 0 || (player != null && !player.isCreative() && energy(stack) < size * COST_PER_BLOCK))
            return InteractionResult.FAIL;
        // Sorting into min and max corners makes origin the lowest corner, and VeilBlock later
        // reads far through the origin cell's block entity.
        BlockPos a = BlockPos.min(start, click), b = BlockPos.max(start, click);

        // All positions are checked before any is placed, so one blocked spot or one position the
        // player may not edit rejects the whole wall and nothing is built.
        for (BlockPos p : BlockPos.betweenClosed(a, b)) {
            BlockState s = level.getBlockState(p);
            if (!s.canBeReplaced() || (player != null && !player.mayUseItemAt(p, Direction.UP, stack)))
                return InteractionResult.FAIL;
        }
        BlockState veil = SelvitecDoors.BARRIER_VEIL.defaultBlockState();
        for (BlockPos p : BlockPos.betweenClosed(a, b)) {
            level.setBlock(p, veil, Block.UPDATE_ALL);
            // Every cell records the same two corners, so any cell can later find the wall.
            if (level.getBlockEntity(p) instanceof VeilBlockEntity be) be.set(a, b);
        }
        drain(stack, size * COST_PER_BLOCK, player);
        return InteractionResult.SUCCESS;
    }

    private static void clearStart(ItemStack stack) {
        stack.remove(SelvitecDoors.VEIL_START);
        stack.remove(SelvitecDoors.VEIL_START_TIME);
    }

    @Override
    public void inventoryTick(ItemStack stack, ServerLevel level, Entity entity, EquipmentSlot slot) {
        Long t = stack.get(SelvitecDoors.VEIL_START_TIME);
        // Expires the pending corner after CORNER_TICKS; e.g. a first click at game time 1000 is
        // dropped from time 1101 on.
        if (t != null && level.getGameTime() - t > CORNER_TICKS) clearStart(stack);
        int e = energy(stack);
        if (e < MAX_ENERGY) {
            // Creative holders recharge 20 per tick and others 5, so an empty survival emitter
            // reaches 2000 after 400 ticks; Math.min keeps the total at the cap.
            int rate = entity instanceof Player p && p.isCreative() ? COST_PER_BLOCK : TOGGLE_PER_BLOCK;
            stack.set(SelvitecDoors.VEIL_ENERGY, Math.min(MAX_ENERGY, e + rate));
        }
    }

    @Override public boolean isBarVisible(ItemStack stack) { return true; }

    @Override
    public int getBarWidth(ItemStack stack) {
        // Scales energy onto the 13-pixel item bar; 1000 of 2000 gives round(6.5), which is 7.
        return Math.round(13f * energy(stack) / MAX_ENERGY);
    }

    @Override public int getBarColor(ItemStack stack) { return 0x3FA9FF; }
}
