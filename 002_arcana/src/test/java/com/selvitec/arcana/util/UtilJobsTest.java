/*
 * Tests shared spell helpers in a game world driven by Launcher, which places blocks, advances
 * ticks and reads the client overlay. Each test builds its own state, such as projector blocks, an
 * alts file or a player's magic flag, and the first two undo that state at the end. The node
 * network test runs a search that ends over later server ticks. The alt test reads a JSON file
 * from the working directory.
 */
package com.selvitec.arcana.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvitec.arcana.SpellKit;
import com.selvitec.arcana.block.ModBlocks;
import com.selvitec.arcana.dataattachments.worldsave.FictionData;
import com.selvitec.arcana.item.kingsbrand.Kingsbrand;
import com.selvitec.arcana.tile.ArcaneCircleProjectorTileEntity;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** The shared helpers the spells lean on: node networks, alts, help messages and fake targets. */
class UtilJobsTest extends SpellKit {

    @Test
    void aNodeNetworkIsFoundHopByHopOverServerTicks() {
        // Neighbours are 5 and about 5.8 blocks apart, but the last projector is over 20 blocks
        // from the nearest other one.
        List<BlockPos> chain = List.of(new BlockPos(400, 0, 400), new BlockPos(405, 0, 400), new BlockPos(410, 0, 403), new BlockPos(430, 0, 400));
        chain.forEach(p -> Launcher.level().setBlock(p, ModBlocks.projector.get().defaultBlockState(), 3));
        AtomicReference<Set<BlockPos>> found = new AtomicReference<>();
        Launcher.tick(1);
        // The callback is only stored here; it is not called during this method.
        NodeNetworkUtil.buildNetworkIterative(UUID.randomUUID(), null, null, chain.get(0), Launcher.level(), 8, 1,
                be -> be instanceof ArcaneCircleProjectorTileEntity, found::set);
        // No result yet, because the search moves forward one hop per server tick.
        assertNull(found.get());
        // Five ticks give the search time to reach every projector in range, so found now holds
        // the finished set.
        Launcher.tick(5);
        // The last projector is out of every node's reach.
        assertEquals(new HashSet<>(chain.subList(0, 3)), found.get());
        // Removing the projectors keeps them out of later tests that use the same world.
        chain.forEach(p -> Launcher.level().removeBlock(p, false));
    }

    @Test
    void altsInTheAltsFileCountAsOnePlayer() throws IOException {
        UUID main = UUID.randomUUID();
        UUID alt = UUID.randomUUID();
        Path file = Path.of("selvitec/alts.json");
        Files.createDirectories(file.getParent());
        // The file maps the main UUID, as key, to its alt, as value.
        Files.writeString(file, "{\"" + main + "\": \"" + alt + "\"}");
        // Resetting the static field makes the check read the file just written; the finally block
        // resets it again so this pair does not leak into later tests.
        AltChecker.alts = null;
        try {
            assertTrue(AltChecker.isSamePlayer(alt, main, Launcher.level()));
            assertFalse(AltChecker.isSamePlayer(alt, UUID.randomUUID(), Launcher.level()));
            // An alt earns its main no fame.
            var world = Utils.getWorldArcana(Launcher.level());
            var fiction = new FictionData(0, 0, "alt tale", 0, main, null);
            world.playerCreations.put(fiction, main);
            // Zero fame comes back because the alt asked for fame on a creation that its main
            // owns.
            assertEquals(0, world.addFameIfExists(1, "alt tale", alt, Launcher.level()));
            world.playerCreations.remove(fiction);
        } finally {
            AltChecker.alts = null;
            Files.delete(file);
            // The file goes first, because a directory can only be deleted once it is empty.
            Files.delete(file.getParent());
        }
    }

    @Test
    void nearbyHelpReachesOnlyPlayersWhoHaveMagic() {
        var player = Launcher.player();
        var arcana = Utils.getPlayerArcana(player);
        arcana.setHasMagic(false);
        PlayerHelp.sendHelpMessageNearby(player.blockPosition(), Launcher.level(), PlayerHelp.Message.CIRCLE_TOO_MANY);
        Launcher.tick(1);
        // String.valueOf handles a null overlay, which means no message was shown.
        assertFalse(String.valueOf(Minecraft.getInstance().gui.getOverlayMessage()).contains("circle_too_many"));
        arcana.setHasMagic(true);
        PlayerHelp.sendHelpMessageNearby(player.blockPosition(), Launcher.level(), PlayerHelp.Message.CIRCLE_TOO_MANY);
        Launcher.tick(1);
        // The overlay holds the translation key unchanged, so the test compares against the key.
        assertEquals("selvitec.arcana.help.circle_too_many", Minecraft.getInstance().gui.getOverlayMessage().getString());
    }

    @Test
    void aFakeTargetMeasuresWhatAWeaponDeals() {
        ItemStack weapon = new ItemStack(Items.IRON_SWORD);
        // The modifier adds 5 attack damage while the sword is held in the main hand.
        weapon.set(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.builder().add(Attributes.ATTACK_DAMAGE,
                new AttributeModifier(Identifier.withDefaultNamespace("base_attack_damage"), 5, AttributeModifier.Operation.ADD_VALUE),
                EquipmentSlotGroup.MAINHAND).build());
        float sword = Kingsbrand.simulateHit(weapon, Launcher.level());
        float hand = Kingsbrand.simulateHit(ItemStack.EMPTY, Launcher.level());
        // The sword's hit should be exactly 5 more than an empty hand's, within 0.001.
        assertEquals(hand + 5f, sword, 1e-3);
    }
}
