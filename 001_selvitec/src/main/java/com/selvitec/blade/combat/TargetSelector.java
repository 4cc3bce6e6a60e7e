package com.selvitec.blade.combat;

import com.selvitec.blade.attach.InputState;
import com.selvitec.blade.state.BladeState;
import com.selvitec.blade.util.InputCommand;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;

/**
 * Which entities a blade holder may lock on to or reflect.
 */
public final class TargetSelector {
    private TargetSelector() {}

    /** A test of a candidate target for a player in a level. */
    @FunctionalInterface
    public interface Condition {
        boolean test(ServerLevel level, ServerPlayer player, LivingEntity target);
    }

    /** Largest distance at which a lock holds. */
    public static final double LOCKON_RANGE = 40.0;

    /** What the look ray may lock on to: any living, visible, non-allied entity. */
    public static final Condition lockon_focus = (level, player, target) ->
            target != player && target.isAlive() && !target.isSpectator() && !target.isInvisible()
                    && !player.isAlliedTo(target);

    /** What the nearby search may pick: as above, and also in the player's sight. */
    public static final Condition lockon = (level, player, target) ->
            lockon_focus.test(level, player, target) && player.hasLineOfSight(target);

    /** Projectiles within reach of the attacker's blade, which a guard may send back. */
    public static List<Entity> getReflectableEntitiesWithinAABB(LivingEntity attacker) {
        return attacker.level().getEntities(attacker, attacker.getBoundingBox().inflate(3.0, 2.0, 3.0),
                e -> e instanceof Projectile && e.isAlive());
    }

    /**
     * Drops a lock whose target died, left or moved out of range, on the next input change, so a
     * stale lock never outlives the target.
     */
    public static void onInputChange(ServerPlayer player, InputState state,
                                     EnumSet<InputCommand> old, EnumSet<InputCommand> current) {
        ItemStack stack = player.getMainHandItem();
        if (!BladeState.has(stack)) return;
        BladeState bs = BladeState.of(stack);
        if (bs.getTargetEntityId() < 0) return;
        Entity target = bs.getTargetEntity(player.level());
        if (!(target instanceof LivingEntity living) || !living.isAlive()
                || living.distanceToSqr(player) > LOCKON_RANGE * LOCKON_RANGE) {
            bs.setTargetEntityId(-1);
        }
    }
}
