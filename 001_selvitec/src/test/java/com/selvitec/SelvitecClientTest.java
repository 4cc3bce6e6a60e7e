/*
 * Checks, in the launched game, three things the client entrypoint sets up. First, renderers exist
 * for the entity types the server spawns, and the player's connection accepts the payloads the
 * server sends. Second, a decoded avatar sound lands in the cache the game reads. Third, using an
 * empty hand under the Sun's Blessing starts a blessing power and calls a sunstrike in the area
 * the player faces.
 */
package com.selvitec;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvitec.blade.entity.BladeEntities;
import com.selvitec.blade.entity.StandEntities;
import com.selvitec.blade.entity.SwordEntities;
import com.selvitec.blade.network.RankSyncPayload;
import com.selvitec.client.AvatarSoundBuffers;
import com.selvitec.client.AvatarSoundBuffersProbe;
import com.selvitec.creature.SelvitecCreatures;
import com.selvitec.creature.anim.CreatureAnimations;
import com.selvitec.creature.boss.CreatureBossBar;
import com.selvitec.creature.sunchieftain.BlessingPowers;
import com.selvitec.creature.sunchieftain.SunsBlessing;
import com.selvitec.creature.sunchieftain.SunstrikeEntity;
import com.selvitec.network.CooldownPayload;
import com.mojang.blaze3d.audio.SoundBuffer;

import java.nio.ByteBuffer;
import java.util.List;

import javax.sound.sampled.AudioFormat;

import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** What the client entrypoint joins: renderers and receivers, the avatar sound cache, and the blessed empty-hand use. */
class SelvitecClientTest extends Launched {
    @Test
    void theClientRegistersRenderersAndReceiversForWhatTheServerSends() {
        // Each listed type needs a renderer, or the client could not draw it. The type's string is
        // the failure message, so a failure names the missing one.
        for (EntityType<?> type : List.of(BladeEntities.SLASH_EFFECT, BladeEntities.DRIVE, SwordEntities.SUMMONED_SWORD,
                StandEntities.SELVITEC_STAND, SelvitecCreatures.SUNSTRIKE, SelvitecCreatures.FALLING_BLOCK_EFFECT)) {
            assertNotNull(EntityRendererRegistry.get(type), type.toString());
        }
        // canSend is true only once the client has told the server it has a receiver for that
        // payload type, so these four assertions prove the receivers were registered.
        assertTrue(ServerPlayNetworking.canSend(player, CooldownPayload.TYPE));
        assertTrue(ServerPlayNetworking.canSend(player, RankSyncPayload.TYPE));
        assertTrue(ServerPlayNetworking.canSend(player, CreatureBossBar.Skin.TYPE));
        assertTrue(ServerPlayNetworking.canSend(player, CreatureAnimations.Sync.TYPE));
    }

    @Test
    void anAvatarSoundsDecodedBufferIsCachedWhereTheGameLooksSoundsUp() {
        Identifier path = Identifier.fromNamespaceAndPath("selvitec", "avatar_sound/beep");
        // Checking that the path is absent first shows that the put below, not some earlier test,
        // is what caches it.
        assertFalse(AvatarSoundBuffersProbe.cached(path));
        // What the avatar engine hands the buffer sink the client installs.
        AvatarSoundBuffers.put(path, new SoundBuffer(ByteBuffer.allocate(0), new AudioFormat(44100, 16, 1, true, false)));
        // A zero-length buffer is enough, because the test checks where the buffer is stored, not
        // what it holds.
        assertTrue(AvatarSoundBuffersProbe.cached(path));
    }

    @Test
    void anEmptyHandUnderTheSunsBlessingCallsASunstrikeWhereThePlayerLooks() {
        // The player stands at x 90.5, z 90.5 and looks 60 degrees down. The test expects the
        // sunstrike inside the box checked below, which runs from 80 to 101 on x and z.
        player.teleportTo(90.5, 0, 90.5);
        player.setXRot(60);
        player.setItemInHand(InteractionHand.MAIN_HAND, net.minecraft.world.item.ItemStack.EMPTY);
        player.addEffect(new MobEffectInstance(SunsBlessing.SUNS_BLESSING, 2400));
        // One tick lets the effect take hold before the key goes down.
        Launcher.tick(1);
        mc.options.keyUse.setDown(true);
        // The use key is held for two ticks because the server sees client input a tick late.
        Launcher.tick(2);
        mc.options.keyUse.setDown(false);
        assertTrue(BlessingPowers.busy(player));
        assertFalse(level.getEntitiesOfClass(SunstrikeEntity.class, new AABB(80, -5, 80, 101, 5, 101)).isEmpty());
        // With the effect removed, the loop ticks until the power is no longer busy, stopping
        // after at most 600 ticks. This keeps a running power from reaching the next test.
        player.removeAllEffects();
        for (int i = 0; i < 600 && BlessingPowers.busy(player); i++) Launcher.tick(1);
        // Returns the player to x 0.5, z 0.5 for the tests that follow.
        player.teleportTo(0.5, 0, 0.5);
    }
}
