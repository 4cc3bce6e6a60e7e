package com.selvitec.blade.ability;

import com.selvitec.blade.combo.ComboState;
import com.selvitec.blade.event.InputCommandEvents;
import com.selvitec.blade.state.BladeState;
import com.selvitec.blade.util.InputCommand;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

/**
 * Slayer style: pressing sprint in the air dashes along the look once per jump; the dash keeps
 * the holder level and spares it the fall damage it built up.
 */
final class SlayerStyleArts {
    private SlayerStyleArts() {}

    static final String DASH_TICKS = "air_dash_ticks";
    static final String DASH_USED = "air_dash_used";
    /** How long a dash carries the holder. */
    static final int DASH_DURATION = 6;
    static final double DASH_SPEED = 1.2;

    static void init() {
        InputCommandEvents.register((player, state, old, current) -> {
            if (old.contains(InputCommand.SPRINT) || !current.contains(InputCommand.SPRINT)) return;
            if (player.onGround() || !BladeState.has(player.getMainHandItem())) return;
            var tags = BladeAbilities.tags(player);
            if (tags.getBooleanOr(DASH_USED, false)) return;
            tags.putBoolean(DASH_USED, true);
            tags.putInt(DASH_TICKS, DASH_DURATION);
            BladeAbilities.setMainHandCombo(player, s -> ComboState.AIR_DASH);
            BladeAbilities.playNotify(player, SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 0.5F, 1.8F);
        });
    }

    /** Landing gives the dash back. */
    static void tickStart(ServerPlayer player) {
        if (player.onGround()) {
            BladeAbilities.tags(player).putBoolean(DASH_USED, false);
        }
    }

    /** Carries a running dash on, horizontally, and clears the fall it would end in. */
    static void tickEnd(ServerPlayer player) {
        var tags = BladeAbilities.tags(player);
        int ticks = tags.getIntOr(DASH_TICKS, 0);
        if (ticks <= 0) return;
        tags.putInt(DASH_TICKS, ticks - 1);
        Vec3 look = player.getLookAngle();
        Vec3 flat = new Vec3(look.x, 0, look.z);
        if (flat.lengthSqr() > 1.0E-4) {
            player.setDeltaMovement(flat.normalize().scale(DASH_SPEED));
            player.hurtMarked = true;
        }
        player.resetFallDistance();
    }
}
