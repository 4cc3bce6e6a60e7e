/*
 * Boundary scroll that places the displacement arcane circle block; the constructor passes its
 * name fragment to the base.
 */
package com.selvitec.arcana.item.spells.boundary;

import com.selvitec.arcana.block.BlockBase;
import com.selvitec.arcana.block.ModBlocks;

public class DisplacementBoundarySpellScroll extends BoundarySpellScroll{

    public DisplacementBoundarySpellScroll(){
        super("displacement");
    }

    @Override
    public BlockBase getBoundaryBlock(){
        return ModBlocks.displacementBoundaryArcaneCircle.get();
    }
}
