package com.selvitec.arcana.platform.transfer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvitec.arcana.SpellKit;
import com.selvitec.arcana.util.Utils;

import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** A player's inventory seen through arcana's item handlers, over Fabric's transfer and its transactions. */
class TransferTest extends SpellKit {

    @Test
    void itemsAreTakenAndSwappedAllOrNothing() {
        var inventory = Launcher.player().getInventory();
        inventory.setItem(5, new ItemStack(Items.STICK, 3));
        var handler = Utils.getInventory(Launcher.player());
        assertEquals(2, Utils.extractItem(handler, 5, new ItemStack(Items.STICK), 2));
        assertEquals(1, inventory.getItem(5).getCount());
        Utils.replaceItem(handler, 5, new ItemStack(Items.STICK), new ItemStack(Items.PAPER));
        assertTrue(inventory.getItem(5).is(Items.PAPER));
        // Two books cannot share a slot: the swap is rolled back and the paper stays.
        Utils.replaceItem(handler, 5, new ItemStack(Items.PAPER), new ItemStack(Items.ENCHANTED_BOOK, 2));
        assertTrue(inventory.getItem(5).is(Items.PAPER));
    }
}
