/*
 * Boundary scroll that places the alarm arcane circle block; the constructor passes its name
 * fragment to the base.
 */
package com.selvitec.arcana.item.spells.boundary;

import com.selvitec.arcana.block.BlockBase;
import com.selvitec.arcana.block.ModBlocks;

public class AlarmBoundarySpellScroll extends BoundarySpellScroll{

    public AlarmBoundarySpellScroll(){
        super("alarm");
    }

    @Override
    public BlockBase getBoundaryBlock(){
        return ModBlocks.alarmBoundaryArcaneCircle.get();

    }
}
