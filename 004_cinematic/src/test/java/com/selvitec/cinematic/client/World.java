package com.selvitec.cinematic.client;

import com.selvitec.cinematic.Cinematic;
import com.selvitec.cinematic.net.PacketDistributor;
import com.selvitec.cinematic.net.StationActionPayload;
import com.selvitec.cinematic.station.StationKind;

import java.util.function.BooleanSupplier;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.KeyboardInput;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** What the tests share: placing a station, standing the player at it, and running frames and ticks. */
final class World {
    private World() {
    }

    static void start() {
        Launcher.start();
        Minecraft mc = Minecraft.getInstance();
        // KeyboardInputMixin's call at the end of the input's tick, before the player moves by it.
        mc.player.input = new KeyboardInput(mc.options) {
            @Override
            public void tick(Options options) {
                super.tick(options);
                Scene.movementInput(this);
            }
        };
    }

    /**
     * Ends whatever scene and session is left from an earlier test, empties the player's hands,
     * puts back the settings tests change (the settings file, which a test reloads, is left from
     * earlier runs) and lets a notice or hint left on the HUD fade out.
     */
    static void reset() {
        Scene.abort();
        Launcher.tick(2);
        ServerPlayer player = Launcher.player();
        player.closeContainer();
        player.getInventory().clearContent();
        player.inventoryMenu.setCarried(ItemStack.EMPTY);
        player.setHealth(player.getMaxHealth());
        player.experienceLevel = 0;
        player.totalExperience = 0;
        Minecraft.getInstance().gui.setScreen(null);
        Settings.HEIGHT_LOGIC.set(true);
        Settings.LETTERBOX.set(true);
        Settings.DEVELOPER_MODE.set(false);
        Settings.QUICK_WINDOW.set(12);
        // The lean runs at twice the speed so the scenes settle sooner.
        Settings.APPROACH_SPEED.set(200);
        Settings.LEAVE_SPEED.set(200);
        Launcher.tick(2);
        until(() -> hud() == 0, 3);
    }

    /** What the gui of the last frame drew into. */
    private static GuiGraphicsExtractor guiFrame;

    static {
        HudElementRegistry.addLast(Cinematic.id("frame_watch"), (graphics, delta) -> guiFrame = graphics);
    }

    /** How many things the HUD elements drew in the last frame. */
    static int hud() {
        return guiFrame.drawCount();
    }

    /** Places a block on the ground (y = 0) and clears the air around it. */
    static BlockPos place(int x, int z, BlockState state) {
        BlockPos pos = new BlockPos(x, 0, z);
        for (int dx = -3; dx <= 3; dx++) {
            for (int dz = -3; dz <= 3; dz++) {
                for (int dy = 0; dy <= 2; dy++) {
                    Launcher.level().setBlock(pos.offset(dx, dy, dz), Blocks.AIR.defaultBlockState(), 3);
                }
            }
        }
        Launcher.level().setBlock(pos, state, 3);
        return pos;
    }

    /** Stands the player 0.9 out from the block's centre on the given side, facing it, and lets the client catch up. */
    static void standAt(BlockPos pos, Direction side) {
        Vec3 at = new Vec3(pos.getX() + 0.5 + side.getStepX() * 0.9, 0, pos.getZ() + 0.5 + side.getStepZ() * 0.9);
        ServerPlayer player = Launcher.player();
        player.snapTo(at.x, at.y, at.z, side.getOpposite().toYRot(), 30);
        player.setDeltaMovement(Vec3.ZERO);
        Launcher.tick(1);
    }

    /** Turns the player to look at the point; at the next tick the client takes the turn and its frame picks what is there. */
    static void lookAt(Vec3 at) {
        ServerPlayer player = Launcher.player();
        Vec3 to = at.subtract(player.getEyePosition());
        player.setYRot((float) Math.toDegrees(Math.atan2(-to.x, to.z)));
        player.setXRot((float) Math.toDegrees(-Math.atan2(to.y, to.horizontalDistance())));
        Launcher.tick(1);
    }

    /** The client uses the block as a right click on its top would. */
    static void use(BlockPos pos) {
        use(pos, Direction.UP);
    }

    /** The client uses the block as a right click on the middle of one of its faces would. */
    static void use(BlockPos pos, Direction face) {
        Minecraft mc = Minecraft.getInstance();
        Vec3 at = Vec3.atCenterOf(pos).add(face.getStepX() * 0.5, face.getStepY() * 0.5, face.getStepZ() * 0.5);
        mc.gameMode.useItemOn(mc.player, InteractionHand.MAIN_HAND, new BlockHitResult(at, face, pos, false));
    }

    /** Runs rendered frames and client/server ticks until the condition holds; false when it never does. */
    static boolean until(BooleanSupplier condition, double seconds) {
        long end = System.nanoTime() + (long) (seconds * 1e9);
        int frames = 0;
        while (System.nanoTime() < end) {
            if (condition.getAsBoolean()) return true;
            // The frame hooks (GameRendererMixin: the frame, then the scene's pass after the level), and each tick the steering hook
            // (LocalPlayerMixin) as the game would call it.
            Scene.frame();
            ScenePass.render(Minecraft.getInstance().gameRenderer);
            if (++frames % 3 == 0) {
                Scene.steer(Minecraft.getInstance().player);
                Launcher.tick(1);
            } else {
                // The frames between ticks; a tick ends with its own.
                Minecraft.getInstance().gameRenderer.render(Minecraft.getInstance().getDeltaTracker(), true);
            }
            try {
                Thread.sleep(8);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return condition.getAsBoolean();
    }

    /** Starts a scene at the station and waits until it is active. */
    static boolean enter(BlockPos pos) {
        return enter(pos, Direction.UP);
    }

    /** Starts a scene with a use on the given face and waits until it is active. */
    static boolean enter(BlockPos pos, Direction face) {
        use(pos, face);
        Launcher.tick(1);
        return until(() -> Scene.phase == Scene.Phase.ACTIVE, 6);
    }

    /** Sends one station action to the server and delivers it. */
    static void act(BlockPos pos, StationKind kind, StationActionPayload.Action action, int index, int button, boolean shift, int side) {
        PacketDistributor.sendToServer(new StationActionPayload(pos, kind, action, index, button, shift, side));
        Launcher.tick(1);
    }
}
