/*
 * Boundary scroll that places the raise-enclosure arcane circle block; the constructor passes its
 * name fragment to the base class.
 */
package com.selvitec.arcana.item.spells.boundary;

import com.selvitec.arcana.block.BlockBase;
import com.selvitec.arcana.block.ModBlocks;

public class RaiseEnclosureBoundarySpellScroll extends BoundarySpellScroll {

    public RaiseEnclosureBoundarySpellScroll() {
        super("raise_enclosure");
    }

    @Override
    public BlockBase getBoundaryBlock() {
        return ModBlocks.raiseEnclosureBoundaryArcaneCircle.get();
    }
}
