/*
 * Boundary scroll that places the drain-life arcane circle block; the constructor passes its name
 * fragment to the base.
 */
package com.selvitec.arcana.item.spells.boundary;

import com.selvitec.arcana.block.BlockBase;
import com.selvitec.arcana.block.ModBlocks;

public class DrainLifeBoundarySpellScroll extends BoundarySpellScroll {

    public DrainLifeBoundarySpellScroll() {
        super("drain_life");
    }

    @Override
    public BlockBase getBoundaryBlock() {
        return ModBlocks.drainLifeBoundaryArcaneCircle.get();
    }
}
