/*
 * Boundary scroll that places the gravity arcane circle block; the constructor passes its name
 * fragment to the base.
 */
package com.selvitec.arcana.item.spells.boundary;

import com.selvitec.arcana.block.BlockBase;
import com.selvitec.arcana.block.ModBlocks;

public class GravityBoundarySpellScroll extends BoundarySpellScroll{

    public GravityBoundarySpellScroll() {
        super("gravity");
    }

    @Override
    public BlockBase getBoundaryBlock() {

        return ModBlocks.gravityBoundaryArcaneCircle.get();
    }
}
