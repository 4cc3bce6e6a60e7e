/*
 * Boundary scroll that places the tangible arcane circle block; the constructor passes its name
 * fragment to the base.
 */
package com.selvitec.arcana.item.spells.boundary;

import com.selvitec.arcana.block.BlockBase;
import com.selvitec.arcana.block.ModBlocks;

public class TangibleBoundarySpellScroll extends BoundarySpellScroll {
    public TangibleBoundarySpellScroll() {
        super("tangible");
    }

    @Override
    public BlockBase getBoundaryBlock() {
        return ModBlocks.tangibleBoundaryArcaneCircle.get();
    }
}
