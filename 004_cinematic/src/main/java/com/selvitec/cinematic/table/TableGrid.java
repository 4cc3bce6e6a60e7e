package com.selvitec.cinematic.table;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The 3×3 grid printed on a crafting table's top. Cells are kept in world order: index
 * {@code row * 3 + col}, rows running north to south and columns west to east, so a grid reads
 * the same whoever looks at it; {@link #worldIndex} turns a cell as one player sees it into that
 * order.
 */
public final class TableGrid {
    /** The printed grid spans 3.5/16 to 12.5/16 of the top, three cells of 3/16 each way. */
    private static final double START = 0.21875;
    private static final double CELL = 0.1875;

    private TableGrid() {}

    public static boolean isTable(BlockState state) {
        return state.is(Blocks.CRAFTING_TABLE);
    }

    /**
     * The world cell a player standing on {@code side} sees at {@code row} (0 farthest) and
     * {@code col} (0 leftmost).
     */
    public static int worldIndex(Direction side, int row, int col) {
        Direction facing = side.getOpposite();
        Direction right = facing.getClockWise();
        // Offsets from the middle cell: forward is away from the player, right is to their right.
        int ahead = 1 - row, across = col - 1;
        int dx = right.getStepX() * across + facing.getStepX() * ahead;
        int dz = right.getStepZ() * across + facing.getStepZ() * ahead;
        return (dz + 1) * 3 + (dx + 1);
    }

    /** The cell's centre across x, in block units from the table's corner. */
    public static double cellX(int index) {
        return START + (index % 3 + 0.5) * CELL;
    }

    /** The cell's centre across z, in block units from the table's corner. */
    public static double cellZ(int index) {
        return START + (index / 3 + 0.5) * CELL;
    }

    /**
     * The cell under a point of the top, in block units from the corner. Points beyond the grid
     * pick the nearest edge cell, so the whole top answers.
     */
    public static int cellAt(double x, double z) {
        int col = Math.max(0, Math.min(2, (int) Math.floor((x - START) / CELL)));
        int row = Math.max(0, Math.min(2, (int) Math.floor((z - START) / CELL)));
        return row * 3 + col;
    }
}
