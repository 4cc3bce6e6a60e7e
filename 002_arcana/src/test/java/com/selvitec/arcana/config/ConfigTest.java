/*
 * Checks how the config file is loaded and the Kingsbrand's gate on mandatory fun. load() reads
 * the JSON into the server and client specs, then fires the Loading event so that MTConfig's
 * static fields take the new values. Both tests change static config that the whole run shares.
 * Each restores it in a finally block so that later tests see the values they expect.
 */
package com.selvitec.arcana.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvitec.arcana.Keybinds;
import com.selvitec.arcana.SpellKit;
import com.selvitec.arcana.item.ModItems;
import com.selvitec.arcana.networking.PacketHandler;
import com.selvitec.arcana.networking.SelectiveDisplacementPacket;
import com.selvitec.arcana.platform.config.ArcanaConfigFile;
import com.selvitec.arcana.platform.config.ModConfig;
import com.selvitec.arcana.platform.event.ModConfigEvent;
import com.selvitec.arcana.potion.ModEffects;
import com.selvitec.arcana.util.EffectUtil;
import com.selvitec.arcana.util.Utils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** selvitec-arcana.json as the mod reads it at start, and the fun the Kingsbrand's ability requires. */
class ConfigTest extends SpellKit {

    private static void load(Path file) {
        // Reading the file fills the specs. The values appear in MTConfig's fields only after the
        // Loading event that follows.
        ArcanaConfigFile.load(file, MTConfig.SERVER_SPEC, MTConfig.CLIENT_SPEC);
        MTConfig.onModConfigEvent(new ModConfigEvent.Loading(new ModConfig(MTConfig.SERVER_SPEC)));
    }

    @Test
    void valuesInTheFileReachTheModAndABrokenFileIsSetAside(@TempDir Path dir) throws IOException {
        int cooldown = MTConfig.SELECTIVE_DISPLACEMENT_COOLDOWN;
        Path file = dir.resolve("selvitec-arcana.json");
        // The temporary directory starts empty. Loading writes the file with the current values,
        // which the next check reads back.
        load(file);
        assertTrue(Files.readString(file).contains("\"selective_displacement_cooldown\": " + cooldown));
        try {
            // An unknown key is ignored, and the known key still loads as 7.
            Files.writeString(file, "{\"server\": {\"selective_displacement_cooldown\": 7, \"unknown\": 1}}");
            load(file);
            assertEquals(7, MTConfig.SELECTIVE_DISPLACEMENT_COOLDOWN);
            // Truncated JSON: the earlier value of 7 stays, and the unreadable file is kept beside
            // it with .broken appended to its name.
            Files.writeString(file, "{\"server\": ");
            load(file);
            assertEquals(7, MTConfig.SELECTIVE_DISPLACEMENT_COOLDOWN);
            assertTrue(Files.exists(dir.resolve("selvitec-arcana.json.broken")));
        } finally {
            // The original cooldown is written back and reloaded so that later tests run with it.
            Files.writeString(file, "{\"server\": {\"selective_displacement_cooldown\": " + cooldown + "}}");
            load(file);
        }
    }

    @Test
    void kingsbrandsAbilityWaitsUntilThePlayerHasSwappedTwoCreatures() {
        var player = ready();
        stand(180.5, 0, 96.5);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.kingsbrand.get()));
        var a = spawn(EntityTypes.SKELETON, 180.5, 0, 100.5);
        var b = spawn(EntityTypes.SKELETON, 184.5, 0, 100.5);
        MTConfig.KINGSBRAND_FUN_REQUIRED = true;
        // The gate is turned on with one requirement, swapping two things. configReqs is reset to
        // null so the cached requirements are taken again from the changed setting.
        MTConfig.KINGSBRAND_MANDATORY_FUN_REQUIREMENTS = List.of(MandatoryFun.FUN_REQS.SWAP_TWO_THINGS.name());
        MandatoryFun.configReqs = null;
        try {
            holdY();
            // The requirement is not met yet, so the player is told there is not enough fun and no
            // CM_COOLDOWN is applied.
            assertTrue(heard().contains("selvitec.arcana.help.not_enough_fun"));
            assertFalse(EffectUtil.hasBuff(player, ModEffects.CM_COOLDOWN.getDelegate()), "the smite did not run");
            // The requirement is met by a real swap. The player is given selective displacement,
            // then the packet asks the server to swap the two skeletons.
            EffectUtil.buff(player, ModEffects.SELECTIVE_DISPLACEMENT.getDelegate(), false, 200);
            PacketHandler.sendToServer(new SelectiveDisplacementPacket(a.getId(), b.getId()));
            Launcher.tick(2);
            // The met requirement must also show in the client's copy of the player's arcana.
            assertTrue(Utils.getPlayerArcana(net.minecraft.client.Minecraft.getInstance().player).getMandatoryFun()
                    .get(MandatoryFun.FUN_REQS.SWAP_TWO_THINGS.name()));
            holdY();
            assertTrue(EffectUtil.hasBuff(player, ModEffects.CM_COOLDOWN.getDelegate()), "the smite ran");
        } finally {
            // Both settings and the cache are restored even if an assertion above fails.
            MTConfig.KINGSBRAND_FUN_REQUIRED = false;
            MTConfig.KINGSBRAND_MANDATORY_FUN_REQUIREMENTS = List.of();
            MandatoryFun.configReqs = null;
        }
    }

    /** Holds the ability key (Y) for two ticks, as the player does. */
    private static void holdY() {
        // The first tick lets earlier changes settle before the key goes down. The key is then
        // held for two ticks and released.
        Launcher.tick(1);
        Keybinds.changeScrollCase.setDown(true);
        Launcher.tick(2);
        Keybinds.changeScrollCase.release();
    }
}
