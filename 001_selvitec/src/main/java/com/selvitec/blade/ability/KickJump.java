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
 * Kick jump: jumping in the air against a wall kicks off it, up and away, once per wall contact
 * until the holder lands.
 */
final class KickJump {
    private KickJump() {}

    static final String USED = "kick_jump_used";
    static final double KICK_UP = 0.7;
    static final double KICK_AWAY = 0.4;

    static void init() {
        InputCommandEvents.register((player, state, old, current) -> {
            if (old.contains(InputCommand.JUMP) || !current.contains(InputCommand.JUMP)) return;
            if (player.onGround() || !BladeState.has(player.getMainHandItem())) return;
            var tags = BladeAbilities.tags(player);
            if (tags.getBooleanOr(USED, false)) return;
            // A wall within reach: the box grown sideways overlaps a block.
            boolean wall = !player.level().noCollision(player, player.getBoundingBox().inflate(0.2, 0, 0.2));
            if (!wall) return;
            tags.putBoolean(USED, true);
            Vec3 look = player.getLookAngle();
            player.setDeltaMovement(-look.x * KICK_AWAY, KICK_UP, -look.z * KICK_AWAY);
            player.hurtMarked = true;
            player.resetFallDistance();
            BladeAbilities.setMainHandCombo(player, s -> ComboState.KICK_JUMP);
            BladeAbilities.playNotify(player, SoundEvents.PLAYER_ATTACK_KNOCKBACK, SoundSource.PLAYERS, 0.5F, 1.0F);
        });
    }

    /** Landing allows the next kick. */
    static void tickStart(ServerPlayer player) {
        if (player.onGround()) {
            BladeAbilities.tags(player).putBoolean(USED, false);
        }
    }
}
