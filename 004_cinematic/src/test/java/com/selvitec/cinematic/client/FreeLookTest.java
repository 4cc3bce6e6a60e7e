package com.selvitec.cinematic.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** free-look: holding the key during a scene swings the camera round behind the player; letting go brings it back. */
class FreeLookTest {
    private static final Minecraft MC = Minecraft.getInstance();
    private static final KeyEvent ALT = new KeyEvent(GLFW.GLFW_KEY_LEFT_ALT, 0, 0);

    @BeforeAll
    static void start() {
        World.start();
    }

    @BeforeEach
    void clean() {
        World.reset();
    }

    @Test
    void keyLooksAroundDuringScene() {
        // Outside a scene the key does nothing.
        assertFalse(FreeLook.keyPressed(ALT.key(), ALT.scancode()));
        assertFalse(FreeLook.looking());

        BlockPos pos = World.place(40, 400, Blocks.CRAFTING_TABLE.defaultBlockState());
        World.standAt(pos, Direction.NORTH);
        assertTrue(World.enter(pos), "the scene settles: " + Scene.refused);
        SceneScreen screen = (SceneScreen) MC.gui.screen();
        CameraRig.Pose work = Scene.station.view();

        // Holding the key: the camera eases round behind the player, who is drawn in third person.
        assertTrue(screen.keyPressed(ALT));
        assertTrue(FreeLook.looking());
        World.until(() -> FreeLook.amount() > 0.99, 3);
        assertTrue(FreeLook.showsBody());
        assertEquals(CameraType.THIRD_PERSON_BACK, MC.options.getCameraType());
        CameraRig.Pose looked = FreeLook.apply(work);
        assertTrue(looked.pos().distanceTo(work.pos()) > 1.0, "the camera has swung away from the work");

        // Letting go: back to work.
        screen.keyReleased(ALT);
        assertFalse(FreeLook.looking());
        World.until(() -> FreeLook.amount() == 0, 3);
        assertEquals(0, FreeLook.amount());
        World.until(() -> false, 0.2);
        assertTrue(MC.options.getCameraType().isFirstPerson());

        Scene.leave();
        assertTrue(World.until(() -> Scene.phase == Scene.Phase.NONE, 6));
    }
}
