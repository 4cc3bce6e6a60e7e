/*
 * Drives CutsceneDirector through the calls the camera and HUD hooks make each frame: apply for
 * the pose, fov, hideHud, renderHud and weight per subject. scene builds a single ten-tick cut
 * from 12 blocks above the origin with field of view 50, after an optional delay. The director
 * keeps its state across tests, so cleanUp switches cutscenes back on after the toggle test leaves
 * them off.
 */
package com.selvitec.client.cinematic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvitec.Launched;
import java.util.List;

import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The cinematic camera that spells hand their shots to, as the camera and HUD hooks read it each frame. */
class CutsceneDirectorTest extends Launched {
    /**
     * The player's eye as apply receives it; while a scene plays, the returned pose replaces it.
     */
    private static final Vec3 EYE = new Vec3(0, 1.6, 0);

    /** A subject standing at the origin, facing +Z. */
    private static final Subject SUBJECT = new Subject() {
        public Vec3 feet(float partial) { return Vec3.ZERO; }
        public Vec3 target() { return new Vec3(0, 0, 20); }
        public Vec3 forward() { return new Vec3(0, 0, 1); }
    };

    /** Ten ticks looking at the target from 12 blocks up, after {@code delay} ticks. */
    private static Cutscene scene(int delay) {
        CameraPose high = new CameraPose(new Vec3(0, 12, 0), new Vec3(0, 0, 20), 50F, 5F);
        return new Cutscene(SUBJECT, "tier", "Title", 0xFFFFFF, delay, List.of(Shot.cut(0, 10, (s, p, k) -> high)));
    }

    @AfterEach
    void cleanUp() {
        CutsceneDirector.setEnabled(true);
    }

    @Test
    void aPlayedCutsceneTakesTheCameraHidesTheHudAndLetsGoWhenItEnds() {
        CutsceneDirector.play(scene(0));
        // Eight ticks in, the ten-tick cut is still playing, so apply gives its pose at y 12 and
        // fov gives 50 in place of the 70 passed in.
        Launcher.tick(8);
        CameraPose pose = CutsceneDirector.apply(EYE, 0F, 0F, 0F);
        assertEquals(12, pose.position().y, 0.01);
        assertEquals(50F, CutsceneDirector.fov(70F), 0.01F);
        assertTrue(CutsceneDirector.hideHud() && CutsceneDirector.active());
        GuiGraphicsExtractor g = new GuiGraphicsExtractor(480, 270);
        CutsceneDirector.renderHud(g, 0F);
        assertTrue(g.drawCount() >= 2, "letterbox bars");
        Launcher.tick(20);
        // Twenty more ticks run past the shot's end, so apply returns null and the view is the
        // player's again.
        assertNull(CutsceneDirector.apply(EYE, 0F, 0F, 0F));
        assertFalse(CutsceneDirector.active());
    }

    @Test
    void theKeySkipsAStartedCutsceneOtherwiseTogglesCutscenesOff() {
        CutsceneDirector.play(scene(0));
        Launcher.tick(2);
        // While a scene plays, the key skips it and returns no message; the subject's weight then
        // drops to 0.
        assertNull(CutsceneDirector.toggleOrSkip());
        assertEquals(0F, CutsceneDirector.weight(SUBJECT));
        // With nothing playing, the same key turns cutscenes off and returns the message.
        assertEquals("message.selvitec.cutscenes.off", CutsceneDirector.toggleOrSkip().getString());
        CutsceneDirector.clear();
        CutsceneDirector.play(scene(0));
        // While cutscenes are off, play is ignored, so apply has no pose to return.
        assertNull(CutsceneDirector.apply(EYE, 0F, 0F, 0F), "switched off: nothing plays");
    }

    @Test
    void aStartedHigherPriorityCutsceneKeepsTheCameraWhileALaterOneWaits() {
        Subject other = new Subject() {
            public Vec3 feet(float partial) { return Vec3.ZERO; }
            public Vec3 target() { return new Vec3(20, 0, 0); }
            public Vec3 forward() { return new Vec3(1, 0, 0); }
        };
        // The first scene has priority 5; the later one keeps the default and also waits 30 ticks
        // before it starts.
        CutsceneDirector.play(scene(0).priority(5));
        Launcher.tick(2);
        CutsceneDirector.play(new Cutscene(other, "tier", "Later", 0xFFFFFF, 30,
                List.of(Shot.cut(0, 10, (s, p, k) -> new CameraPose(Vec3.ZERO, new Vec3(20, 0, 0), 60F, 0F)))));
        // apply is called so that the director updates the weights read below.
        CutsceneDirector.apply(EYE, 0F, 0F, 0F);
        assertTrue(CutsceneDirector.weight(SUBJECT) > 0F);
        assertEquals(0F, CutsceneDirector.weight(other));
        // Forty ticks outlast both the first scene's shot and the later scene's delay, so the
        // later subject gains weight.
        Launcher.tick(40);
        CutsceneDirector.apply(EYE, 0F, 0F, 0F);
        assertTrue(CutsceneDirector.weight(other) > 0F);
    }
}
