package com.selvitec.client.rifle.lib.client;

import com.selvitec.client.cinematic.CameraPose;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.function.BooleanSupplier;

/**
 * Client-side hook slots for the rifle's camera and hand effects. A null slot means the hook is off.
 */
public final class ClientHooks {
    /** Applies a camera shake to the pose. */
    @FunctionalInterface public interface Shake { void apply(PoseStack pose, float partial); }
    /** Supplies a staged camera pose, or null when none. */
    @FunctionalInterface public interface Stage { CameraPose pose(float partial); }
    /** A turn correction (yaw, pitch to yaw, pitch), or null when none. */
    @FunctionalInterface public interface Turn { double[] turn(double packedYaw, double packedPitch); }

    /**
     * Each slot holds one handler. Passing null turns that hook off.
     */
    private static Shake shake;
    private static Stage stage;
    /**
     * Defaults to a supplier, not null, because handHidden calls it without a check. hideHand must
     * not be given null.
     */
    private static BooleanSupplier hideHand = () -> false;
    private static Turn limitTurn;

    /**
     * Each setter replaces any earlier handler for its slot.
     */
    public static void shake(Shake handler) { shake = handler; }
    public static void stage(Stage handler) { stage = handler; }
    public static void hideHand(BooleanSupplier handler) { hideHand = handler; }
    public static void limitTurn(Turn handler) { limitTurn = handler; }

    /** Applies the registered shake, if any. */
    public static void applyShake(PoseStack pose, float partial) {
        // Does nothing when no shake is set.
        if (shake != null) shake.apply(pose, partial);
    }

    /** The staged camera pose for this frame, null when no stage is registered or it supplies none. */
    public static CameraPose stagePose(float partial) { return stage == null ? null : stage.pose(partial); }

    /** Whether the first-person hand is hidden. */
    public static boolean handHidden() { return hideHand.getAsBoolean(); }

    /** The corrected (yaw, pitch), or null when no corrector is registered. */
    public static double[] turn(double yaw, double pitch) {
        // A null result means no correction, either because no corrector is set or because it
        // returned null. Callers must handle both cases.
        return limitTurn == null ? null : limitTurn.turn(yaw, pitch);
    }

    /**
     * Static hooks only; this class is never instantiated.
     */
    private ClientHooks() {}
}
