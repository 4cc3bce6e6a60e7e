/*
 * Checks what the arcana HUD layer draws, counting its draw calls with hudDraws after changing the
 * player's arcana, the block in view or the player's inventory. Arcana changes are pushed to the
 * client with updateClientArcana, followed by a tick before any count. lookAt places a block at
 * LOOKED_AT and turns the player toward it. reset clears that block and unhides the HUD after each
 * test, so a test that fails does not leave the next one looking at a block or with a hidden HUD.
 */
package com.selvitec.arcana.render.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.selvitec.arcana.SpellKit;
import com.selvitec.arcana.block.ModBlocks;
import com.selvitec.arcana.dataattachments.arcana.IArcana;
import com.selvitec.arcana.item.ModItems;
import com.selvitec.arcana.mana.PlayerManaManager;
import com.selvitec.arcana.util.UnorderedList;
import com.selvitec.arcana.util.Utils;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The arcana HUD layer as the game draws it each frame: what it shows follows the player's
 * arcana, as the server sends it, and what the player looks at.
 */
class ArcanaHudTest extends SpellKit {

    private static final Minecraft MC = Minecraft.getInstance();
    /**
     * The single spot used for every looked-at block, so reset only ever has to clear this one
     * position.
     */
    private static final BlockPos LOOKED_AT = new BlockPos(44, 0, 44);

    @AfterEach
    void reset() {
        // Flag 3 updates the neighbours and sends the change to clients.
        Launcher.level().setBlock(LOOKED_AT, Blocks.AIR.defaultBlockState(), 3);
        MC.gui.hud.setHidden(false);
    }

    private static void lookAt(Block block) {
        Launcher.level().setBlock(LOOKED_AT, block.defaultBlockState(), 3);
        // Standing at z 42.5, at the same height, puts the player 1.5 blocks in front of the
        // block's near face (z 44).
        stand(LOOKED_AT.getX() + 0.5, 0, LOOKED_AT.getZ() - 1.5);
        lookAt(Vec3.atBottomCenterOf(LOOKED_AT));
    }

    @Test
    void manaAndInfoLinesFollowTheArcanaTheServerSends() {
        // A player without magic and with no block in view makes the layer draw nothing.
        assertEquals(0, hudDraws());
        IArcana arcana = Utils.getPlayerArcana(Launcher.player());
        arcana.setHasMagic(true);
        arcana.setVisible(true);
        arcana.setDamageExchangeUses(3);
        PlayerManaManager.updateClientArcana(Launcher.player(), arcana);
        // The tick lets the arcana sent by updateClientArcana reach the client before the HUD
        // reads it.
        Launcher.tick(1);
        // The mana line and the damage exchange line.
        assertEquals(2, hudDraws());
        MC.gui.hud.setHidden(true);
        // A hidden HUD draws nothing, even though the arcana still calls for two lines.
        assertEquals(0, hudDraws());
    }

    @Test
    void lookingAtAManaCircuitShowsItsReadout() {
        lookAt(ModBlocks.manaCircuitBlock.get());
        // The circuit readout accounts for all four draws, since this player has no magic and so
        // no mana line.
        assertEquals(4, hudDraws());
    }

    @Test
    void anEmptyCircleShowsTheLastRecipeOnlyWhenEveryCatalystIsCarried() {
        // The recipe uses the first three catalyst names in the map's key order. The subList is
        // copied before it is stored, so the stored list does not depend on the map's key list.
        List<String> names = new ArrayList<>(ModItems.catalystMap.keySet()).subList(0, 3);
        IArcana arcana = Utils.getPlayerArcana(Launcher.player());
        arcana.setLastRecipe(new UnorderedList(new ArrayList<>(names)));
        PlayerManaManager.updateClientArcana(Launcher.player(), arcana);
        Launcher.tick(1);
        lookAt(ModBlocks.arcane_circle.get());
        // Without the catalysts only the "+" is drawn.
        assertEquals(1, hudDraws());
        // Carried outside the hotbar, so the hand stays empty.
        for (int i = 0; i < 2; i++) {
            // Slots 9 and 10 are the first slots after the nine hotbar slots 0 to 8.
            Launcher.player().getInventory().setItem(9 + i, new ItemStack(ModItems.catalystMap.get(names.get(i))));
        }
        // Two of the three catalysts are not enough, so the count stays at the single "+".
        assertEquals(1, hudDraws());
        Launcher.player().getInventory().setItem(11, new ItemStack(ModItems.catalystMap.get(names.get(2))));
        // With all three carried, the count rises from 1 to 4.
        assertEquals(4, hudDraws());
    }
}
