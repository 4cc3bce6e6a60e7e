/*
 * Runs the arcana chat commands through Launcher.command, which returns the command's output lines
 * as strings, and checks their effect. Each test sets up state on the server's player, world data
 * or held item, then asserts on that state. Where a command must reach the client, the check reads
 * the client's copy through Minecraft.getInstance().player instead.
 */
package com.selvitec.arcana.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvitec.arcana.SpellKit;
import com.selvitec.arcana.dataattachments.worldsave.FictionData;
import com.selvitec.arcana.entity.arcane_circle.IArcaneCircleEntity;
import com.selvitec.arcana.item.ModItems;
import com.selvitec.arcana.item.venom.VenomItem;
import com.selvitec.arcana.util.Utils;

import java.util.UUID;

import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** The arcana commands as the player types them. */
class CommandsTest extends SpellKit {

    @Test
    void manaIsReadSetAndShownToTheClient() {
        // This is fetched before the commands run. It is later compared against what /getarcana
        // prints, so the command must report this same stored mana.
        var arcana = Utils.getPlayerArcana(Launcher.player());
        Launcher.command("/maxarcana Player 500");
        // The cap is set on the server but read from the client's copy, so this also checks that
        // the value is synced.
        assertEquals(500, Utils.getPlayerArcana(Minecraft.getInstance().player).getMaxMana());
        arcana.setStoredMana(100);
        // Worked number: stored mana is 100, and adding -10 prints 90.
        assertEquals("90", Launcher.command("/addarcana Player -10").get(0));
        assertEquals("" + arcana.getStoredMana(), Launcher.command("/getarcana Player").get(0));
        // The client's copy follows, and /showarcana toggles its display.
        boolean visible = Utils.getPlayerArcana(Minecraft.getInstance().player).getVisible();
        // /showarcana takes no player argument and flips the display flag for the sender.
        Launcher.command("/showarcana");
        assertEquals(!visible, Utils.getPlayerArcana(Minecraft.getInstance().player).getVisible());
    }

    @Test
    void weaponStatsAndVenomAreWrittenOnTheHeldItem() {
        var player = Launcher.player();
        ItemStack sword = new ItemStack(ModItems.mistmother.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, sword);
        // The cap is set before the damage. Asking for 20 against a cap of 12 leaves the damage at
        // 12.
        Launcher.command("/arcanaset mistmothercap Player 12");
        Launcher.command("/arcanaset mistmother Player 20");
        // The damage stays within the cap.
        assertEquals(12f, Utils.getSwordArcana(player.getMainHandItem()).getAttackDamage());
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.venom.get()));
        Launcher.command("/arcanavenom Player 5");
        assertEquals(5, VenomItem.getVenom(player.getMainHandItem()));
        // The souls stat sets the death-collection uses left, which is read back as a float.
        Launcher.command("/arcanaset souls Player 3");
        assertEquals(3f, Utils.getPlayerArcana(player).getDeathCollectionUsesLeft());
    }

    @Test
    void clearPlayerFictionsKeepsOtherWriters() {
        var world = Utils.getWorldArcana(Launcher.level());
        // The writer of "mine" is the test player's UUID. "theirs" gets a random UUID, so it
        // belongs to no player in the world.
        var mine = new FictionData(0, 0, "mine", 0, Launcher.player().getUUID(), null);
        var theirs = new FictionData(0, 0, "theirs", 0, UUID.randomUUID(), null);
        world.playerCreations.put(mine, mine.uuid);
        world.playerCreations.put(theirs, theirs.uuid);
        // /clearplayerfictions removes only the sender's entries, while /clearfictions afterwards
        // removes all of them.
        Launcher.command("/clearplayerfictions");
        assertFalse(Utils.getWorldArcana(Launcher.level()).playerCreations.containsKey(mine));
        assertTrue(Utils.getWorldArcana(Launcher.level()).playerCreations.containsKey(theirs));
        Launcher.command("/clearfictions");
        assertTrue(Utils.getWorldArcana(Launcher.level()).playerCreations.isEmpty());
    }

    @Test
    void cancelBoundariesAndSummonActForTheSender() {
        Launcher.command("/cancelboundaries");
        // The cancel time must lie within 25 ticks of the current game time.
        assertEquals(Launcher.level().getGameTime(), Utils.getPlayerArcana(Launcher.player()).getCancelTime(), 25);
        Launcher.command("/arcanasummon selvitec:sevenfold_bloom_entity 200 0 200");
        // The search box reaches one block around the summon point (200, 0, 200) and keeps only
        // arcane circle entities.
        var summoned = Launcher.level().getEntities((net.minecraft.world.entity.Entity) null, new AABB(199, -1, 199, 201, 2, 201), e -> e instanceof IArcaneCircleEntity);
        assertEquals(1, summoned.size());
        // The command's sender is recorded as the circle's caster.
        assertEquals(Launcher.player().getUUID(), ((IArcaneCircleEntity) summoned.get(0)).getCasterUUID());
        summoned.forEach(net.minecraft.world.entity.Entity::discard);
    }
}
