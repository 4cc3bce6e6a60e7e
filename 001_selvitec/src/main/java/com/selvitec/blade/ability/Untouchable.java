package com.selvitec.blade.ability;

import com.selvitec.blade.event.InputCommandEvents;
import com.selvitec.blade.state.BladeState;
import com.selvitec.blade.util.InputCommand;

import java.util.EnumSet;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

/**
 * Untouchable: a sidestep (sneak with a direction, on the ground) gives a short moment in which
 * no damage lands.
 */
final class Untouchable {
    private Untouchable() {}

    static final String UNTIL = "untouchable_until";
    /** How long the moment lasts. */
    static final int DURATION = 10;
    static final EnumSet<InputCommand> MOVES = EnumSet.of(InputCommand.FORWARD, InputCommand.BACK, InputCommand.LEFT, InputCommand.RIGHT);

    static void init() {
        InputCommandEvents.register((player, state, old, current) -> {
            // The step is the moment sneak is pressed while a direction is held.
            if (old.contains(InputCommand.SNEAK) || !current.contains(InputCommand.SNEAK)) return;
            if (!player.onGround() || !BladeState.has(player.getMainHandItem())) return;
            if (current.stream().noneMatch(MOVES::contains)) return;
            BladeAbilities.tags(player).putLong(UNTIL, player.level().getGameTime() + DURATION);
        });
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, amount) -> {
            long until = BladeAbilities.tags(entity).getLongOr(UNTIL, 0L);
            if (entity.level().getGameTime() >= until) return true;
            BladeAbilities.playNotify(entity, SoundEvents.PLAYER_ATTACK_NODAMAGE, SoundSource.PLAYERS, 0.5F, 2.0F);
            return false;
        });
    }
}
