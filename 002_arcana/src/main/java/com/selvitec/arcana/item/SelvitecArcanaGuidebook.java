/*
 * Guidebook item that opens the guide screen through the mod's proxy on the client only; the
 * server side does nothing extra.
 */
package com.selvitec.arcana.item;

import com.selvitec.arcana.SelvitecArcanaMod;
import com.selvitec.arcana.item.guide.GuidebookInstance;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class SelvitecArcanaGuidebook extends ItemBase
{

    public SelvitecArcanaGuidebook()
    {
        super("guidebook");
    }

    @Override
    public InteractionResult use(Level worldIn, Player playerIn, InteractionHand handIn)
    {
        if (worldIn.isClientSide())
        {
            SelvitecArcanaMod.proxy.openGuideGUI(new GuidebookInstance(), playerIn);
        }
        // On both sides, the result comes from the base item's use.
        return super.use(worldIn, playerIn, handIn);
    }
}
