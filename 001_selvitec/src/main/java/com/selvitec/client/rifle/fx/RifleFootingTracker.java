package com.selvitec.client.rifle.fx;

import com.selvitec.client.rifle.RifleMath;
import com.selvitec.rifle.RifleFooting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.util.Util;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Footing states read from the gravity attribute modifiers (stand and drift):
 * local vertical motion prediction and the footing pockets drawn around
 * standing players.
 */
public final class RifleFootingTracker {
    /**
     * Downward speed the drift eases toward.
     */
    private static final double STANCE_TIME = 0.15;
    /**
     * Ticks over which the drift fall ramps in.
     */
    private static final float RAMP_TICKS = 25.0F;
    private static final Map<Integer, FootingState> states = new HashMap<>();
    private static long lastMillis = -1L;
    /**
     * Ticks spent drifting; drives the fall ramp.
     */
    private static int driftTicks;

    private RifleFootingTracker() {
    }

    public static boolean isStanding(Player player) {
        return hasFooting(player, RifleFooting.STAND);
    }

    public static boolean isDrifting(Player player) {
        return hasFooting(player, RifleFooting.DRIFT);
    }

    private static boolean hasFooting(Player player, Identifier footing) {
        AttributeInstance gravity = player.getAttribute(Attributes.GRAVITY);
        return gravity != null && gravity.hasModifier(footing);
    }

    /**
     * Client-side prediction of the vertical motion of the local player while
     * standing or drifting.
     */
    public static void applyDrift(Minecraft client) {
        LocalPlayer player = client.player;
        // Skipped while paused so the drift ramp does not advance.
        if (player == null || client.isPaused()) {
            return;
        }

        Vec3 move = player.getDeltaMovement();
        if (isStanding(player)) {
            driftTicks = 0;
            // damp vertical motion while standing
            player.setDeltaMovement(move.x, move.y * 0.6D, move.z);
        } else if (isDrifting(player)) {
            driftTicks++;
            // ease vertical motion toward a fall speed that ramps in over RAMP_TICKS
            double target = -STANCE_TIME * Math.min(1.0F, driftTicks / RAMP_TICKS);
            // Each tick closes 35% of the gap to the target.
            player.setDeltaMovement(move.x, move.y + (target - move.y) * 0.35D, move.z);
        } else {
            driftTicks = 0;
        }
    }

    /**
     * True while any pocket is tracked or any player in the level is standing.
     */
    public static boolean anyFooting(Minecraft client) {
        // Pockets that are still fading count as active.
        if (!states.isEmpty()) {
            return true;
        }
        ClientLevel level = client.level;
        if (level == null) {
            return false;
        }
        for (AbstractClientPlayer player : level.players()) {
            if (isStanding(player)) {
                return true;
            }
        }
        return false;
    }

    static List<FootingState> collectStates(RenderContext ctx) {
        long now = Util.getMillis();
        // A -1 sentinel gives dt 0 on the first call. The clamp caps each step at 0.1 s, so a 2 s
        // gap advances fades by only 0.1 s.
        float dt = lastMillis < 0L ? 0.0F : Mth.clamp((now - lastMillis) / 1000.0F, 0.0F, 0.1F);
        lastMillis = now;

        ClientLevel level = ctx.client().level;
        if (level == null) {
            states.clear();
            return new ArrayList<>();
        }

        // Standing players get a fresh or updated pocket that grows in;
        // players that stop standing start fading out.
        HashSet<Integer> present = new HashSet<>();
        for (AbstractClientPlayer player : level.players()) {
            present.add(player.getId());
            FootingState state = states.get(player.getId());
            if (isStanding(player)) {
                // A leaving pocket is replaced rather than revived, so it grows in again from zero
                // instead of resuming mid-fade.
                if (state == null || state.leaving) {
                    state = new FootingState();
                    states.put(player.getId(), state);
                }
                state.pos = player.getPosition(ctx.partialTick());
                updateState(state, player, ctx.partialTick());
                // Stance reaches 1 after 0.15 s of frames, and drift after 0.35 s.
                state.stance = Math.min(1.0F, state.stance + dt / 0.15F);
                state.drift = Math.min(1.0F, state.drift + dt / 0.35F);
            } else if (state != null && !state.leaving) {
                // drifting players fade slower
                state.leaving = true;
                state.fadeSpeed = isDrifting(player) ? 1.2F : 0.3F;
            }
        }

        // advance fades and drop finished or absent entries
        ArrayList<FootingState> out = new ArrayList<>();
        Iterator<Map.Entry<Integer, FootingState>> it = states.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, FootingState> entry = it.next();
            FootingState state = entry.getValue();
            if (state.leaving) {
                // fadeSpeed is in seconds; for example, 0.3 s at a dt of 0.05 takes 6 frames to
                // reach 1.
                state.fade = Math.min(1.0F, state.fade + dt / state.fadeSpeed);
            }
            // Players gone from the level lose their pocket at once, without fading.
            if (!present.contains(entry.getKey()) || state.fade >= 1.0F) {
                it.remove();
                continue;
            }
            out.add(state);
        }
        return out;
    }

    private static void updateState(FootingState state, Player player, float partialTick) {
        float charge;
        boolean full;
        if (RifleMarkTracker.isMarking(player)) {
            int gauge = (int) RifleMarkTracker.getChargeProgress(player, partialTick);
            charge = RifleMath.chargeFraction(gauge);
            full = RifleMath.isFullyCharged(gauge);
        } else {
            RifleShotEffect shot = RifleFx.findShotBy(player.getId());
            if (shot == null) {
                // With no mark and no shot, radius and full keep their previous values; a new
                // state keeps the default radius of 1.3.
                return;
            }
            charge = shot.payload.charge();
            full = shot.boosted;
        }
        // pocket radius grows with the charge
        state.radius = 1.3F + 0.6F * charge;
        state.full = full;
    }

    public static void reset() {
        states.clear();
        lastMillis = -1L;
        driftTicks = 0;
    }

    static final class FootingState {
        Vec3 pos = Vec3.ZERO;
        float radius = 1.3F;
        boolean full;
        float stance;
        float drift;
        /**
         * Fade-out progress from 0 to 1 once leaving.
         */
        float fade;
        /**
         * The player stopped standing: the pocket fades out.
         */
        boolean leaving;
        /**
         * Seconds the fade-out takes.
         */
        float fadeSpeed = 1.0F;
    }

}
