/*
 * Tests the Sun Chieftain as a boss and as a trader on the launched game. The fight test puts a
 * spawned chieftain on a scoreboard team, then ticks in bounded loops until each expected entity
 * shows up, with hold pinning the player in place every tick. Between loops the chieftain's health
 * is set lower to reach its next attacks. The trade tests open its menu as a masked player, fill
 * the input slot and press the trade button through the client, or remove the player while the
 * menu is open and look for the offer on the ground.
 */
package com.selvitec.creature.sunchieftain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import com.mojang.authlib.GameProfile;
import com.selvitec.creature.CreatureTests;
import com.selvitec.creature.SelvitecCreatures;
import com.selvitec.creature.masked.MaskedPersonEntity;
import com.selvitec.mixin.client.GameRendererAccessor;
import com.selvitec.registry.SelvitecItems;

import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.scores.PlayerTeam;

import org.junit.jupiter.api.Test;

/** The Sun Chieftain: a boss to the unmasked, and the giver of the Sun's Blessing to the masked who pay. */
class SunChieftainTest {

    /**
     * True when at least one entity of the type lies within r blocks of at's bounding box in the
     * shared test level.
     */
    private static <T extends Entity> boolean near(Class<T> type, Entity at, double r) {
        return !CreatureTests.level().getEntitiesOfClass(type, at.getBoundingBox().inflate(r)).isEmpty();
    }

    /** The player stands his ground: back in place and healed, whatever threw him. */
    private static void hold(ServerPlayer player) {
        // This is the spot the fight test starts him on, twelve blocks south of the chieftain
        // spawned at z 4300.5.
        player.teleportTo(4300.5, 0, 4312.5);
        player.setHealth(player.getMaxHealth());
    }

    @Test
    void againstAnUnmaskedPlayerItSummonsTheMaskedToItsTeamStrikesWithTheSunAndTurnsToBeamAndSupernovaAsItWeakens() {
        ServerLevel level = CreatureTests.level();
        ServerPlayer player = CreatureTests.playerAt(4300.5, 0, 4312.5);
        SunChieftainEntity chieftain = CreatureTests.spawn(SelvitecCreatures.SUN_CHIEFTAIN, 4300.5, 0, 4300.5);
        // The team is made here so that summoned masked can be recognised by getTeam() == sun.
        PlayerTeam sun = level.getScoreboard().addPlayerTeam("sun_tribe");
        level.getScoreboard().addPlayerToTeam(chieftain.getScoreboardName(), sun);
        boolean summoned = false, struck = false;
        // Up to 400 ticks, ending early once both are seen; the |= keeps a sighting from any
        // earlier tick.
        for (int i = 0; i < 400 && !(summoned && struck); i++) {
            Launcher.tick(1);
            // Only masked on the chieftain's own team and within 12 blocks of it count as
            // summoned.
            summoned |= !level.getEntitiesOfClass(MaskedPersonEntity.class, chieftain.getBoundingBox().inflate(12), m -> m.getTeam() == sun).isEmpty();
            struck |= near(SunstrikeEntity.class, player, 6);
            hold(player);
        }
        assertTrue(summoned, "it calls the masked, on its team");
        assertTrue(struck, "it strikes from the sky");
        assertTrue(chieftain.bossBar().isVisible());
        // Centred at z 4306, halfway between the chieftain at 4300.5 and the player at 4312.5,
        // before a fresh chieftain is spawned.
        CreatureTests.clear(4300, 0, 4306, 14);

        chieftain = CreatureTests.spawn(SelvitecCreatures.SUN_CHIEFTAIN, 4300.5, 0, 4300.5);
        // 0.7 of max health is below the four fifths the assertion message names, so the beam
        // phase can start.
        chieftain.setHealth(chieftain.getMaxHealth() * 0.7F);
        boolean beam = false, nova = false;
        for (int i = 0; i < 600 && !beam; i++) {
            Launcher.tick(1);
            beam = near(SolarBeamEntity.class, chieftain, 4);
            hold(player);
        }
        assertTrue(beam, "below four fifths it fires its solar beam");
        // 0.2 of max health stands for nearly beaten, where the supernova is expected.
        chieftain.setHealth(chieftain.getMaxHealth() * 0.2F);
        var sky = (GameRendererAccessor) Minecraft.getInstance().gameRenderer;
        // The darkening is zeroed through the mixin accessor first, so any value above zero
        // afterwards came from the nova.
        sky.selvitec$setBossOverlayWorldDarkening(0F);
        for (int i = 0; i < 400 && !nova; i++) {
            Launcher.tick(1);
            nova = near(SupernovaEntity.class, chieftain, 6);
            hold(player);
        }
        assertTrue(nova, "nearly beaten it goes supernova");
        // One more tick before the darkening is read from the client's renderer.
        Launcher.tick(1);
        assertTrue(sky.selvitec$getBossOverlayWorldDarkening() > 0F, "the sky darkens around the nova");
    }

    @Test
    void aMaskedPlayerPaysSevenOfItsDesireForTheSunsBlessing() {
        ServerPlayer player = CreatureTests.playerAt(4400.5, 0, 4403.5);
        player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(SelvitecItems.SUNMASK_OF_FAITH));
        SunChieftainEntity chieftain = CreatureTests.spawn(SelvitecCreatures.SUN_CHIEFTAIN, 4400.5, 0, 4400.5);
        Launcher.tick(2);
        chieftain.interact(player, InteractionHand.MAIN_HAND);
        SunChieftainTradeMenu menu = assertInstanceOf(SunChieftainTradeMenu.class, player.containerMenu);
        // One short of DESIRE_COUNT must not buy the blessing.
        menu.inputSlot().set(new ItemStack(SunChieftainEntity.DESIRE_ITEM, SunChieftainEntity.DESIRE_COUNT - 1));
        // The press goes through the client's game mode, and the tick after it lets the trade run.
        Minecraft.getInstance().gameMode.handleInventoryButtonClick(menu.containerId, SunChieftainTradeMenu.BUTTON_TRADE);
        Launcher.tick(1);
        assertTrue(!player.hasEffect(SunsBlessing.SUNS_BLESSING), "six are not enough");
        // One more than needed; the check below accepts the leftover either still in the input
        // slot or as a gold block in the inventory.
        menu.inputSlot().set(new ItemStack(SunChieftainEntity.DESIRE_ITEM, SunChieftainEntity.DESIRE_COUNT + 1));
        Minecraft.getInstance().gameMode.handleInventoryButtonClick(menu.containerId, SunChieftainTradeMenu.BUTTON_TRADE);
        Launcher.tick(1);
        assertTrue(player.hasEffect(SunsBlessing.SUNS_BLESSING));
        assertTrue(menu.inputSlot().getItem().getCount() == 1 || player.getInventory().contains(new ItemStack(Items.GOLD_BLOCK)),
                "seven are taken, the rest kept");
    }

    @Test
    void whatAPlayerWhoLeavesHadOfferedIsDroppedWhereHeStood() {
        // A separate player with a random profile, so removing him leaves the shared test player
        // in the game.
        ServerPlayer friend = new ServerPlayer(Launcher.server(), CreatureTests.level(), new GameProfile(UUID.randomUUID(), "Friend"));
        friend.snapTo(4500.5, 0, 4503.5, 0, 0);
        // Placing him on the player list is what lets the later remove take him off.
        Launcher.server().getPlayerList().placeNewPlayer(friend);
        friend.setItemSlot(EquipmentSlot.HEAD, new ItemStack(SelvitecItems.SUNMASK_OF_FAITH));
        SunChieftainEntity chieftain = CreatureTests.spawn(SelvitecCreatures.SUN_CHIEFTAIN, 4500.5, 0, 4500.5);
        Launcher.tick(2);
        chieftain.interact(friend, InteractionHand.MAIN_HAND);
        SunChieftainTradeMenu menu = assertInstanceOf(SunChieftainTradeMenu.class, friend.containerMenu);
        // Three items are offered and never traded.
        menu.inputSlot().set(new ItemStack(SunChieftainEntity.DESIRE_ITEM, 3));
        // He leaves with the menu still open and the items still in its input slot.
        Launcher.server().getPlayerList().remove(friend);
        // Exactly one stack of the desire item must be found by dropped around where he stood.
        assertEquals(1, CreatureTests.dropped(friend, 2, SunChieftainEntity.DESIRE_ITEM).size(), "his inventory is no longer kept");
    }
}
