/*
 * Guidebook variant that opens the guide screen on the client, passing a guide instance built from
 * false and the player. It returns PASS instead of using the parent's result.
 */
package com.selvitec.arcana.item;

import com.selvitec.arcana.SelvitecArcanaMod;
import com.selvitec.arcana.item.guide.GuidebookInstance;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class SelvitecArcanaFunbook extends SelvitecArcanaGuidebook {

    @Override
    public InteractionResult use(Level worldIn, Player playerIn, InteractionHand handIn) {
        if (worldIn.isClientSide()) {
            SelvitecArcanaMod.proxy.openGuideGUI(new GuidebookInstance(false, playerIn), playerIn);
        }
        return InteractionResult.PASS;
    }

}
