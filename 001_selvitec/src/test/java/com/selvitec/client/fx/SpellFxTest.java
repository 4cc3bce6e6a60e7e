package com.selvitec.client.fx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvitec.Launched;
import com.selvitec.client.cinematic.CutsceneDirector;
import com.selvitec.magic.SkillSet;
import com.selvitec.network.SpellFxPayload;
import com.selvitec.star.StarSkill;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.client.gui.GuiGraphicsExtractor;

import org.joml.Matrix4f;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The client side of a star cast: its effect, the passes the post renderer draws for it, its title, the caster's arm and the clouds. */
class SpellFxTest extends Launched {

    @AfterEach
    void cleanUp() {
        FxManager.clear();
        player.teleportTo(0.5, 0, 0.5);
        Launcher.tick(71);
    }

    /** How many times the post renderer has drawn a pass, as the device counted it. */
    private static int drawn(String pass) {
        return RenderSystem.getDevice().createCommandEncoder().draws("selvitec fx " + pass);
    }

    /** Whether this frame's shake turns the view, as SpellFxFrameMixin hands it the view. */
    private static boolean shaken() {
        PoseStack view = new PoseStack();
        FxManager.applyShake(view, 0F);
        return !view.last().pose().equals(new Matrix4f());
    }

    /** A cast by {@code caster}, aimed {@code dx} blocks east of the player, as the server announces it. */
    private static void cast(StarSkill skill, int caster, double dx) {
        player.teleportTo(-90000.5, 0, 0.5);
        // The client sees the player there before the effect arrives.
        Launcher.tick(1);
        ServerPlayNetworking.send(player, new SpellFxPayload(SkillSet.indexOf(skill), caster,
                -90000.5, 0, 0.5, -90000.5 + dx, 0, 0.5, 0F, 7L, new int[0], 0));
    }

    /** Ticks on, the camera hook asking the director each frame, as his film takes over the view. */
    private static void film(int ticks) {
        for (int i = 0; i < ticks; i++) {
            Launcher.tick(1);
            CutsceneDirector.apply(mc.player.getEyePosition(), 0F, 0F, 0F);
        }
    }

    private static int titleDraws() {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(480, 270);
        CastTitles.render(graphics, 0F);
        return graphics.drawCount();
    }

    private static int filmHudDraws() {
        GuiGraphicsExtractor film = new GuiGraphicsExtractor(480, 270);
        FxManager.renderFilmHud(film, 0F);
        return film.drawCount();
    }

    @Test
    void aCastSeenByAnotherPlayerShowsItsTitleAndWorldPassShakesAtImpactAndTearsTheClouds() {
        cast(StarSkill.GUNGNIR, -1, 30);
        Launcher.tick(GungnirFx.MARK + 1);
        assertTrue(titleDraws() > 0);
        int world = drawn("gungnir_world"), space = drawn("gungnir_space");
        FxManager.render(mc.player.getEyePosition(), 0F);
        assertEquals(world + 1, drawn("gungnir_world"));
        assertEquals(space, drawn("gungnir_space"));
        assertFalse(shaken());
        Launcher.tick(GungnirFx.IMPACT + 4);
        assertEquals(0, titleDraws(), "the title is gone after 70 ticks");
        FxManager.render(mc.player.getEyePosition(), 0F);
        assertTrue(shaken());
        // What CloudHolesMixin asks as the clouds are drawn: build the mesh again, and leave out
        // the cells over the hole.
        long now = mc.level.getGameTime();
        assertTrue(CloudHoles.rebuild(now) && CloudHoles.any());
        assertTrue(CloudHoles.cleared(-89970.5, 0.5, now));
        assertFalse(CloudHoles.cleared(-80000.5, 0.5, now));
    }

    @Test
    void theCastersOwnEffectRaisesHisArmAndFilmsItForHimWithNoTitleAsNoCastBeyondItsRangeShowsOne() {
        cast(StarSkill.GUNGNIR, player.getId(), 30);
        cast(StarSkill.GUNGNIR, -1, 400);
        Launcher.tick(20);
        CasterPose pose = FxManager.casterPose(player.getId(), 0F);
        assertEquals(-2.6F, pose.rightX(), 1e-4F);
        assertTrue(Float.isNaN(pose.leftX()));
        assertNull(FxManager.casterPose(player.getId() + 1, 0F));
        assertEquals(0, titleDraws());
        // By the climb his film has covered the world.
        film(50);
        int space = drawn("gungnir_space");
        FxManager.render(mc.player.getEyePosition(), 0F);
        assertEquals(space + 1, drawn("gungnir_space"));
        assertTrue(filmHudDraws() > 0);
    }

    @Test
    void theCastersOwnTesseractIsFilmedForHimInItsSpacePass() {
        cast(StarSkill.TESSERACT, player.getId(), 30);
        film(70);
        int space = drawn("tesseract_space");
        FxManager.render(mc.player.getEyePosition(), 0F);
        assertEquals(space + 1, drawn("tesseract_space"));
        assertTrue(filmHudDraws() > 0);
    }
}
