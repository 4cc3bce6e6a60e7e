/*
 * Checks the Forgebound Colossus from waking to death, the greataxe's swing, and the helm. The
 * first test listens to the client sound manager to catch the theme and draws the boss bar with
 * the skin that CreatureBossBars gives for its id. It then kills the colossus and follows the
 * theme's fade and the delayed removal and drops. The second attacks motionless spiders through
 * the client and follows the swing GreataxeSwings records for the player and the swing entity
 * placed near him. The third puts on the helm and draws it through the ArmorRenderer registered
 * for it.
 */
package com.selvitec.creature.colossus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvitec.client.creature.boss.CreatureBossBars;
import com.selvitec.creature.CreatureTests;
import com.selvitec.creature.SelvitecCreatures;
import com.selvitec.registry.SelvitecItems;
import com.selvitec.registry.SelvitecSounds;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.impl.launch.Launcher;
import net.fabricmc.fabric.api.client.rendering.v1.ArmorRenderer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundEventListener;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.monster.spider.Spider;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** The Forgebound Colossus and its greataxe. */
class ForgeboundColossusTest {

    @Test
    void wakesNearAPlayerHitsHimUnderItsThemeAndDropsItsArmsAfterItsDeath() {
        ServerPlayer player = CreatureTests.playerAt(2000.5, 0, 2000.5);
        List<SoundInstance> started = new ArrayList<>();
        // Every sound the client starts is collected, so the theme's instance can be found and its
        // volume read later.
        SoundEventListener listener = (sound, events, range) -> started.add(sound);
        Minecraft.getInstance().getSoundManager().addListener(listener);
        ForgeboundColossusEntity colossus = CreatureTests.spawn(SelvitecCreatures.FORGEBOUND_COLOSSUS, 2004.5, 0, 2000.5);
        assertFalse(colossus.isActive());
        // Up to ten 10-tick steps, stopping as soon as the colossus is active.
        for (int i = 0; i < 10 && !colossus.isActive(); i++) Launcher.tick(10);
        assertTrue(colossus.isActive(), "a player within reach wakes it");
        // The boss bar follows the creature every 4 ticks.
        Launcher.tick(4);
        // The bar is shown to the player, and the client draws it with the colossus's skin, as
        // BossBarSkinMixin does in the boss overlay: its empty bar, fill, name and frame.
        assertTrue(colossus.bossBar().getPlayers().contains(player));
        assertTrue(colossus.bossBar().isVisible());
        assertTrue(CreatureBossBars.any());
        // The x of 427 / 2 - 91 = 122 centres a 182-pixel bar on the 427-wide screen, with the bar
        // drawn at y 12.
        GuiGraphicsExtractor hud = new GuiGraphicsExtractor(427, 240);
        CreatureBossBars.skinFor(colossus.bossBar().getId()).render(hud, Minecraft.getInstance().font, 427, 427 / 2 - 91, 12,
                colossus.bossBar());
        assertEquals(4, hud.drawCount());
        float before = player.getHealth();
        // Up to twenty 10-tick steps, stopping once the player's health has dropped.
        for (int i = 0; i < 20 && player.getHealth() >= before; i++) Launcher.tick(10);
        assertTrue(player.getHealth() < before, "its blows land");
        player.setHealth(player.getMaxHealth());
        Minecraft.getInstance().getSoundManager().removeListener(listener);
        // This is the first started sound with the theme's id; orElseThrow fails the test if none
        // was started.
        SoundInstance theme = started.stream().filter(s -> s.getIdentifier().equals(SelvitecSounds.COLOSSUS_THEME.location())).findFirst().orElseThrow();
        assertEquals(1F, theme.getVolume(), "its theme plays while it fights him");

        // The 100-point hit is dealt before the kill so that the bar's progress falls below full.
        colossus.hurtServer(CreatureTests.level(), player.damageSources().playerAttack(player), 100);
        Launcher.tick(4);
        // Four ticks later the bar shows health over max health to within 0.01. For example, a
        // colossus at 300 of 400 health would show 0.75.
        assertEquals(colossus.getHealth() / colossus.getMaxHealth(), colossus.bossBar().getProgress(), 0.01F);
        assertTrue(colossus.bossBar().getProgress() < 1F);
        // Float.MAX_VALUE of generic-kill damage ends it whatever health remains.
        colossus.hurtServer(CreatureTests.level(), player.damageSources().genericKill(), Float.MAX_VALUE);
        Launcher.tick(10);
        // Ten ticks after death the theme is partly faded; ten ticks later the sound manager no
        // longer has it active.
        assertTrue(theme.getVolume() > 0F && theme.getVolume() < 1F, "the theme fades once it is dead: " + theme.getVolume());
        Launcher.tick(10);
        assertFalse(Minecraft.getInstance().getSoundManager().isActive(theme), "and stops");
        // It is dead but not removed, and no greataxe lies near it yet.
        assertFalse(colossus.isRemoved(), "it stays for its death animation");
        assertTrue(CreatureTests.dropped(colossus, 8, SelvitecItems.COLOSSUS_GREATAXE).isEmpty());
        // After 45 ticks in all since the killing hit, it is removed, and exactly one greataxe and
        // one helm lie within 8 blocks.
        Launcher.tick(25);
        assertTrue(colossus.isRemoved());
        assertEquals(1, CreatureTests.dropped(colossus, 8, SelvitecItems.COLOSSUS_GREATAXE).size());
        assertEquals(1, CreatureTests.dropped(colossus, 8, SelvitecItems.COLOSSUS_HELM).size());
    }

    @Test
    void aGreataxeHitStartsALongSwingThatCleavesAndBlocksOtherActionsUntilItRests() {
        ServerPlayer player = CreatureTests.playerAt(2100.5, 0, 2100.5);
        // Yaw 0 faces toward +z, where both spiders stand at a larger z than the player.
        player.setYRot(0);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(SelvitecItems.COLOSSUS_GREATAXE));
        // The first spider, 2 blocks ahead, is hit directly. The second, one block to the side and
        // 3 blocks ahead, is only reached by the swing.
        Spider first = CreatureTests.spawn(EntityTypes.SPIDER, 2100.5, 0, 2102.5);
        Spider second = CreatureTests.spawn(EntityTypes.SPIDER, 2101.5, 0, 2103.5);
        first.setNoAi(true);
        second.setNoAi(true);
        Minecraft mc = Minecraft.getInstance();
        // One tick runs before the client attacks, and one after, so the server has handled the
        // hit.
        Launcher.tick(1);
        mc.gameMode.attack(mc.player, first);
        Launcher.tick(1);
        assertTrue(first.getHealth() < first.getMaxHealth());
        // The hit records a swing for the player and places exactly one swing entity within 2
        // blocks of him.
        assertNotNull(GreataxeSwings.swing(player), "the hit starts a swing");
        assertEquals(1, CreatureTests.level().getEntitiesOfClass(GreataxeSwingEntity.class, player.getBoundingBox().inflate(2)).size());
        // Twelve ticks into the swing, the second spider has lost health without being attacked
        // directly.
        Launcher.tick(12);
        assertTrue(second.getHealth() < second.getMaxHealth(), "the swing cleaves what stands in front");
        // While it rests, the axe cannot hit again.
        float health = second.getHealth();
        // With its invulnerable time cleared, unchanged health can only mean that the axe's hit
        // was blocked.
        second.invulnerableTime = 0;
        mc.gameMode.attack(mc.player, second);
        Launcher.tick(1);
        assertEquals(health, second.getHealth());
        // Thirty more ticks, 44 after the first hit, and the swing is over: no recorded swing,
        // zero ticks until the next one, and no swing entity left.
        Launcher.tick(30);
        assertEquals(null, GreataxeSwings.swing(player));
        assertEquals(0, GreataxeSwings.untilSwing(player));
        assertTrue(CreatureTests.level().getEntitiesOfClass(GreataxeSwingEntity.class, player.getBoundingBox().inflate(2)).isEmpty());
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    void theWornHelmArmoursItsWearerAndIsDrawnOnHisHead() {
        ServerPlayer player = CreatureTests.playerAt(2150.5, 0, 2150.5);
        // The player's armor without the helm is the baseline.
        double bare = player.getAttributeValue(Attributes.ARMOR);
        ItemStack helm = new ItemStack(SelvitecItems.COLOSSUS_HELM);
        player.setItemSlot(EquipmentSlot.HEAD, helm);
        // Armor is read one tick after the helm is put on.
        Launcher.tick(1);
        assertTrue(player.getAttributeValue(Attributes.ARMOR) > bare);
        Minecraft mc = Minecraft.getInstance();
        // The player's renderer supplies the humanoid model; raw types let it be passed as a
        // HumanoidModel.
        LivingEntityRenderer renderer = (LivingEntityRenderer) mc.getEntityRenderDispatcher().getRenderer(mc.player);
        SubmitNodeStorage drawn = new SubmitNodeStorage();
        // The helm is drawn into a fresh storage with an empty avatar state, the head slot and a
        // packed light value.
        ArmorRenderer.get(SelvitecItems.COLOSSUS_HELM).render(new PoseStack(), drawn, helm, new AvatarRenderState(),
                EquipmentSlot.HEAD, 0xF000F0, (HumanoidModel) renderer.getModel());
        assertTrue(drawn.vertexCount() > 0);
        // The head slot is emptied again so that the helm stays off the shared player.
        player.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
    }
}
