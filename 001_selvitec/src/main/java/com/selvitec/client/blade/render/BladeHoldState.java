package com.selvitec.client.blade.render;

import com.selvitec.blade.combat.PoseRot;
import com.selvitec.blade.combo.BladeActions;
import com.selvitec.blade.combo.ComboState;
import com.selvitec.blade.state.BladeState;
import com.selvitec.blade.state.CarryType;
import com.selvitec.blade.util.TimeValueHelper;

import net.fabricmc.fabric.api.client.rendering.v1.RenderStateDataKey;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec2;

/**
 * The per-frame state the blade draw reads, captured from the avatar's
 * main-hand {@link BladeState} and the {@link ComboState} playing at that time.
 *
 * @param model        define model id, or null if unset
 * @param texture      define texture id, or null if unset
 * @param combo        the combo state being played (root combo as fallback)
 * @param carryType    held carry type
 * @param broken       broken-textured variant
 * @param noScabbard   the blade's no-scabbard flag
 * @param foil         item foil glint
 * @param effectColor  effect tint color
 * @param effectColorInverse whether the effect color is inverted
 */
public record BladeHoldState(Identifier model, Identifier texture,
                             ComboState combo, Identifier motion,
                             int startFrame, int endFrame, float speed, boolean loop,
                             double timeMs, float elapsedTicks, float partialTick,
                             CarryType carryType, boolean broken, boolean noScabbard, boolean foil,
                             int effectColor, boolean effectColorInverse,
                             HumanoidArm mainArm, float yaw, float yawPrev) {

    /**
     * Key used to attach this snapshot to a render state.
     */
    public static final RenderStateDataKey<BladeHoldState> KEY = RenderStateDataKey.create();

    /** Snapshot from the avatar's main-hand blade, or null if not holding one. */
    public static BladeHoldState capture(LivingEntity entity, float partialTick) {
        ItemStack stack = entity.getMainHandItem();
        // Null for a non-blade main hand, so callers must check before drawing.
        if (!BladeState.has(stack)) return null;
        BladeState state = BladeState.of(stack);
        // Negative gaps are clamped to 0 before the partial tick is added. With game time 105,
        // last action 100 and partial 0.4, this gives 5.4 ticks.
        float elapsedTicks = Math.max(0L, entity.level().getGameTime() - state.getLastActionTime()) + partialTick;
        double time = TimeValueHelper.getMSecFromTicks(elapsedTicks);

        // Follow timed-out combo states to the one playing at this time.
        ComboState combo = BladeActions.getComboSeq(state);
        // Each expired combo's timeout is subtracted, so the remainder is the offset into the
        // current combo. With timeouts 300 then 500, a time of 650 lands 350 into the second
        // combo. A time equal to a timeout stays in that combo.
        while (combo != ComboState.NONE && combo.getTimeoutMS() < time) {
            time -= combo.getTimeoutMS();
            combo = combo.getNextOfTimeout();
        }
        // When the chain runs out, the root combo is used and time keeps whatever remained after
        // the last subtraction.
        if (combo == ComboState.NONE) {
            combo = BladeActions.getComboRoot(state);
        }

        Vec2 rot = PoseRot.get(entity);
        // Arguments follow the record's component order. Unset model or texture become null, yaw
        // takes rot.x and yawPrev takes rot.y.
        return new BladeHoldState(
                state.getModel().orElse(null), state.getTexture().orElse(null),
                combo, combo.getMotionLoc(),
                combo.getStartFrame(), combo.getEndFrame(), combo.getSpeed(), combo.getLoop(),
                time, elapsedTicks, partialTick, state.getCarryType(), state.isBroken(), state.isNoScabbard(),
                stack.hasFoil(), state.getEffectColor(), state.isEffectColorInverse(),
                entity.getMainArm(), rot.x, rot.y);
    }
}
