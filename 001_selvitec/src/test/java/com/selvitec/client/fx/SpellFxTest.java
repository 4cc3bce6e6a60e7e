package com.selvitec.client.fx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvitec.Launched;
import com.selvitec.client.cinematic.CutsceneDirector;
import com.selvitec.client.render.FxRenderer;
import com.selvitec.client.render.PostPass;
import com.selvitec.client.render.ScreenFx;
import com.selvitec.magic.SkillSet;
import com.selvitec.network.SpellFxPayload;
import com.selvitec.star.StarSkill;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.client.gui.GuiGraphicsExtractor;

import org.joml.Matrix4f;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The client side of a star cast: its effect, the passes it hands the renderer, its title, the caster's arm and the clouds. */
class SpellFxTest extends Launched {
    private final FxRenderer renderer = FxManager.renderer();
    private final List<String> passes = new ArrayList<>();
    private float shake;

    /** Records what a frame hands the renderer. */
    private final FxRenderer recorder = new FxRenderer() {
        public void render(List<PostPass> frame, ScreenFx screen, Matrix4f projection, Matrix4f view, float time) {
            frame.forEach(pass -> passes.add(pass.program()));
            shake = screen.shake;
        }
        public void forgetKeptDepth() {}
        public void keepSceneDepth() {}
        public boolean warm(String effect) { return true; }
        public void clearPrograms() {}
    };

    @AfterEach
    void cleanUp() {
        FxManager.setRenderer(renderer);
        FxManager.clear();
        player.teleportTo(0.5, 0, 0.5);
        Launcher.tick(71);
    }

    /** A Gungnir cast by {@code caster}, aimed 30 blocks east of the player, as the server announces it. */
    private static void gungnir(int caster, double dx) {
        player.teleportTo(-90000.5, 0, 0.5);
        // The client sees the player there before the effect arrives.
        Launcher.tick(1);
        ServerPlayNetworking.send(player, new SpellFxPayload(SkillSet.indexOf(StarSkill.GUNGNIR), caster,
                -90000.5, 0, 0.5, -90000.5 + dx, 0, 0.5, 0F, 7L, new int[0], 0));
    }

    private static int titleDraws() {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(480, 270);
        CastTitles.render(graphics, 0F);
        return graphics.drawCount();
    }

    @Test
    void aCastSeenByAnotherPlayerShowsItsTitleAndWorldPassShakesAtImpactAndTearsTheClouds() {
        FxManager.setRenderer(recorder);
        gungnir(-1, 30);
        Launcher.tick(GungnirFx.MARK + 1);
        assertTrue(titleDraws() > 0);
        FxManager.render(mc.player.getEyePosition(), 0F);
        assertEquals(List.of("gungnir_world"), passes);
        assertEquals(0F, shake);
        Launcher.tick(GungnirFx.IMPACT + 4);
        assertEquals(0, titleDraws(), "the title is gone after 70 ticks");
        FxManager.render(mc.player.getEyePosition(), 0F);
        assertTrue(shake > 0F);
        long now = mc.level.getGameTime();
        assertTrue(CloudHoles.rebuild(now) && CloudHoles.cleared(-89970.5, 0.5, now));
        assertTrue(!CloudHoles.cleared(-80000.5, 0.5, now));
    }

    @Test
    void theCastersOwnEffectRaisesHisArmAndFilmsItForHimWithNoTitleAsNoCastBeyondItsRangeShowsOne() {
        FxManager.setRenderer(recorder);
        gungnir(player.getId(), 30);
        gungnir(-1, 400);
        Launcher.tick(20);
        CasterPose pose = FxManager.casterPose(player.getId(), 0F);
        assertEquals(-2.6F, pose.rightX(), 1e-4F);
        assertTrue(Float.isNaN(pose.leftX()));
        assertNull(FxManager.casterPose(player.getId() + 1, 0F));
        assertEquals(0, titleDraws());
        // The camera hook asks the director each frame; by the climb his film has covered the world.
        for (int i = 20; i < 70; i++) {
            Launcher.tick(1);
            CutsceneDirector.apply(mc.player.getEyePosition(), 0F, 0F, 0F);
        }
        FxManager.render(mc.player.getEyePosition(), 0F);
        assertTrue(passes.contains("gungnir_space"), passes.toString());
        GuiGraphicsExtractor film = new GuiGraphicsExtractor(480, 270);
        FxManager.renderFilmHud(film, 0F);
        assertTrue(film.drawCount() > 0);
    }
}
