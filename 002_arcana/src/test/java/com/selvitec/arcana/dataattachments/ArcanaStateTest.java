/*
 * Checks that arcana data survives a round trip in three ways. Player and creature attachments go
 * through the entity save and load of TagValueOutput and TagValueInput. A player's data is carried
 * across death and respawn, and the world's ArcanaSavedData through its codec to NBT and back.
 * Each test writes distinct values, rebuilds the holder from the saved form, and reads the values
 * back from the new object, not the original.
 */
package com.selvitec.arcana.dataattachments;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.selvitec.arcana.SpellKit;
import com.selvitec.arcana.dataattachments.worldsave.ArcanaSavedData;
import com.selvitec.arcana.dataattachments.worldsave.FictionData;
import com.selvitec.arcana.util.Utils;

import java.util.List;
import java.util.UUID;

import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.NbtOps;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;

import org.junit.jupiter.api.Test;

/** Arcana's data on players, creatures and the world outlives a save and a respawn. */
class ArcanaStateTest extends SpellKit {

    @Test
    void playerAndCreatureArcanaAreSavedAndLoaded() {
        var player = Launcher.player();
        // Only created, never added to the level. Its data is set and saved straight off the
        // entity.
        var mob = EntityTypes.SKELETON.create(Launcher.level(), EntitySpawnReason.COMMAND);
        Utils.getPlayerArcana(player).setGuidePage(7);
        // Slot 3 of the int settings takes a list of six values, and the same list is expected
        // back.
        Utils.getSettingsArcana(player).setIntSettings(3, List.of(9, 8, 7, 0, 0, 0));
        Utils.getLivingArcana(mob).setVenom(42);
        // The registry access lets values that refer to registries be written. DISCARDING ignores
        // any problems found while saving.
        var savedPlayer = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, Launcher.level().registryAccess());
        player.saveWithoutId(savedPlayer);
        var savedMob = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, Launcher.level().registryAccess());
        mob.saveWithoutId(savedMob);

        // A fresh ServerPlayer with the same UUID is loaded from the saved tag, so the values read
        // cannot come from the original player's attachment.
        var loadedPlayer = new ServerPlayer(Launcher.server(), Launcher.level(), new GameProfile(player.getUUID(), "Player"));
        loadedPlayer.load(TagValueInput.create(ProblemReporter.DISCARDING, Launcher.level().registryAccess(), savedPlayer.buildResult()));
        var loadedMob = EntityTypes.SKELETON.create(Launcher.level(), EntitySpawnReason.LOAD);
        // The mob is loaded the same way into a newly created skeleton.
        loadedMob.load(TagValueInput.create(ProblemReporter.DISCARDING, Launcher.level().registryAccess(), savedMob.buildResult()));
        assertEquals(7, Utils.getPlayerArcana(loadedPlayer).getGuidePage());
        assertEquals(List.of(9, 8, 7, 0, 0, 0), Utils.getSettingsArcana(loadedPlayer).getIntSettings(3));
        assertEquals(42, Utils.getLivingArcana(loadedMob).getVenom());
    }

    @Test
    void aPlayerWhoDiesAndRespawnsKeepsTheirArcana() {
        var dead = Launcher.player();
        var arcana = Utils.getPlayerArcana(dead);
        // The page is raised by 3 from whatever the shared player already had, so the check does
        // not depend on earlier tests.
        int page = arcana.getGuidePage();
        arcana.setGuidePage(page + 3);
        // The server's player is killed. The respawn is then asked for from the client, as the
        // death screen does.
        dead.kill(Launcher.level());
        // The death screen's respawn button.
        Minecraft.getInstance().player.respawn();
        Launcher.tick(1);
        // After respawning, Launcher.player() returns a different object, yet it must still carry
        // the raised page.
        assertNotSame(dead, Launcher.player(), "a new player lives");
        assertEquals(page + 3, Utils.getPlayerArcana(Launcher.player()).getGuidePage());
    }

    @Test
    void worldArcanaIsSavedAndLoaded() {
        var data = new ArcanaSavedData();
        UUID a = UUID.randomUUID();
        UUID b = UUID.randomUUID();
        data.changePlayerSpawn(a, new BlockPos(1, 2, 3));
        data.addContractIfNotExists(a, b);
        data.playerCreations.put(new FictionData(2, 5, "a tale", 10L, a, null), a);
        // getOrThrow makes any encode or parse error fail the test instead of producing an empty
        // result.
        var tag = ArcanaSavedData.TYPE.codec().encodeStart(NbtOps.INSTANCE, data).getOrThrow();
        var loaded = ArcanaSavedData.TYPE.codec().parse(NbtOps.INSTANCE, tag).getOrThrow();
        assertEquals(new BlockPos(1, 2, 3), loaded.getPlayerSpawn(a));
        // The contract was added as (a, b) and is found as (b, a), so the lookup matches either
        // order.
        assertTrue(loaded.doesContractExist(b, a));
        // Adding 0 fame to the loaded tale returns 5, the second constructor value, which shows
        // the fiction came through the codec.
        assertEquals(5, loaded.addFameIfExists(0, "a tale", null));
    }
}
