package com.selvitec.blade.combo;

import com.selvitec.SelvitecMaxMod;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

/**
 * One step of a blade combo: its frame range in the combo motion, speed, how long it lasts,
 * the step that follows a click and the one it falls back to on timeout. States are compared by
 * identity and looked up by their path, which is what the network carries.
 */
public final class ComboState {
    private static final Map<String, ComboState> BY_PATH = new LinkedHashMap<>();
    /** Every state's frames lie in this one motion file. */
    private static final Identifier MOTION = SelvitecMaxMod.id("blade/combostate/motion.vmd");

    public static final ComboState NONE = new ComboState("none", 0, 1, 1f, false, 0, "none", "none");
    public static final ComboState STANDBY = new ComboState("standby", 0, 60, 1f, true, 1000, "none", "combo_a1");
    public static final ComboState COMBO_A1 = new ComboState("combo_a1", 60, 75, 1f, false, 400, "combo_a1_end", "combo_a2");
    public static final ComboState COMBO_A1_END = new ComboState("combo_a1_end", 75, 90, 1f, false, 300, "none", "combo_a2");
    public static final ComboState COMBO_A2 = new ComboState("combo_a2", 90, 105, 1f, false, 400, "combo_a2_end", "combo_a3");
    public static final ComboState COMBO_A2_END = new ComboState("combo_a2_end", 105, 120, 1f, false, 300, "none", "combo_a3");
    public static final ComboState COMBO_A3 = new ComboState("combo_a3", 120, 145, 1f, false, 600, "none", "combo_a1");
    public static final ComboState AERIAL_A1 = new ComboState("aerial_a1", 150, 165, 1f, false, 400, "none", "aerial_a2");
    public static final ComboState AERIAL_A2 = new ComboState("aerial_a2", 165, 185, 1f, false, 500, "none", "aerial_a1");
    /** Held use: the blade raised to guard and reflect. */
    public static final ComboState GUARD = new ComboState("guard", 190, 200, 1f, true, 500, "none", "combo_a1");
    /** The summoned-sword art, cast from the sheath. */
    public static final ComboState SLASH_ARTS = new ComboState("slash_arts", 200, 230, 1f, false, 800, "none", "combo_a1");
    /** The slayer style's air dash. */
    public static final ComboState AIR_DASH = new ComboState("air_dash", 230, 245, 1.5f, false, 350, "none", "aerial_a1");
    /** A jump kicked off a wall or an enemy. */
    public static final ComboState KICK_JUMP = new ComboState("kick_jump", 245, 260, 1f, false, 400, "none", "aerial_a1");

    private final String path;
    private final int startFrame;
    private final int endFrame;
    private final float speed;
    private final boolean loop;
    private final long timeoutMS;
    private final String nextOfTimeout;
    private final String next;

    private ComboState(String path, int startFrame, int endFrame, float speed, boolean loop,
                       long timeoutMS, String nextOfTimeout, String next) {
        this.path = path;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
        this.speed = speed;
        this.loop = loop;
        this.timeoutMS = timeoutMS;
        this.nextOfTimeout = nextOfTimeout;
        this.next = next;
        BY_PATH.put(path, this);
    }

    /** The registered state with this path, or null when there is none. */
    public ComboState valueOf(String path) {
        return path == null ? null : BY_PATH.get(path);
    }

    public String getPath() { return path; }
    public long getTimeoutMS() { return timeoutMS; }
    public Identifier getMotionLoc() { return MOTION; }
    public int getStartFrame() { return startFrame; }
    public int getEndFrame() { return endFrame; }
    public float getSpeed() { return speed; }
    public boolean getLoop() { return loop; }

    /** Where this state goes when its time runs out; NONE ends the chain. */
    public ComboState getNextOfTimeout() {
        // Resolved by path, so a state may name one declared after it.
        ComboState s = BY_PATH.get(nextOfTimeout);
        return s != null ? s : NONE;
    }

    /** The state a click leads to while this one plays. */
    public ComboState getNext() {
        ComboState s = BY_PATH.get(next);
        return s != null ? s : NONE;
    }

    @Override
    public String toString() {
        return path;
    }
}
