/*
 * Sets or clears the lock-on target in the main-hand blade's state whenever the sneak input flips.
 * A press first ray traces 40 blocks along the player's view. A hit is accepted if it passes
 * `lockon_focus` (when living) and is not an `IShootable`. Failing that, the nearest living entity
 * in a box around the player that passes `lockon` is chosen. Ender dragon parts are resolved to
 * their parent mob before storing. A release stores null.
 */
package com.selvitec.blade.ability;

import com.selvitec.blade.attach.InputState;
import com.selvitec.blade.combat.TargetSelector;
import com.selvitec.blade.entity.IShootable;
import com.selvitec.blade.event.InputCommandEvents;
import com.selvitec.blade.state.BladeState;
import com.selvitec.blade.util.InputCommand;
import com.selvitec.blade.util.RayTraceHelper;

import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.Optional;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragonPart;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * 手持刀时由潜行输入触发的锁定逻辑：
 * <ul>
 *   <li>按下潜行：以视线射线寻找实体，用 {@link TargetSelector#lockon_focus} 检验，
 *       命中 {@link IShootable} 则跳过；未找到时在周围范围内按 {@link TargetSelector#lockon}
 *       选取最近的实体；</li>
 *   <li>释放潜行：清除锁定目标。</li>
 * </ul>
 */
public final class LockOnManager {

    private LockOnManager() {
    }

    /** 注册到 {@link InputCommandEvents}。 */
    public static void init() {
        InputCommandEvents.register(LockOnManager::onInputChange);
    }

    /** 监听 {@link InputCommand#SNEAK} 的按下 / 释放：仅在两态不同时才处理。 */
    public static void onInputChange(ServerPlayer player, InputState state,
                                     EnumSet<InputCommand> old, EnumSet<InputCommand> current) {
        boolean oldS = old.contains(InputCommand.SNEAK);
        boolean newS = current.contains(InputCommand.SNEAK);
        // Input changes that do not touch sneak reach this listener too and are ignored here.
        if (oldS == newS) return;
        ItemStack stack = player.getMainHandItem();
        if (stack.isEmpty() || !BladeState.has(stack)) return;
        Entity targetEntity;
        // 释放潜行：清除锁定
        if (oldS && !newS) {
            targetEntity = null;
        } else {
            ServerLevel level = player.level();
            // 先沿视线射线查找，失败则在周围范围内选最近的候选
            Optional<HitResult> result = RayTraceHelper.rayTrace(
                    level, player,
                    player.getEyePosition(1.0F),
                    player.getLookAngle(),
                    40D, 40D,
                    e -> true);
            Optional<Entity> foundEntity = result
                    .filter(r -> r.getType() == HitResult.Type.ENTITY)
                    .filter(r -> {
                        Entity target = ((EntityHitResult) r).getEntity();
                        // A dragon part is checked as its parent mob.
                        if (target instanceof EnderDragonPart part) target = part.parentMob;
                        boolean isMatch = true;
                        if (target instanceof LivingEntity le) {
                            isMatch = TargetSelector.lockon_focus.test(level, player, le);
                        }
                        // `IShootable` is rejected even after passing `lockon_focus`. A non-living
                        // entity that is not `IShootable` is accepted without any test.
                        if (target instanceof IShootable) {
                            isMatch = false;
                        }
                        return isMatch;
                    })
                    .map(r -> ((EntityHitResult) r).getEntity());
            if (foundEntity.isEmpty()) {
                // The search box is the player's box grown by 12 horizontally and 6 vertically,
                // excluding the player.
                List<LivingEntity> entities = level.getEntitiesOfClass(
                        LivingEntity.class,
                        player.getBoundingBox().inflate(12, 6, 12),
                        e -> e != player && TargetSelector.lockon.test(level, player, e));
                foundEntity = entities.stream()
                        .map(s->(Entity)s)
                        .min(Comparator.comparingDouble(e -> e.distanceToSqr(player)));
            }
            targetEntity = foundEntity.map(e->e instanceof EnderDragonPart part ? part.parentMob : e).orElse(null);
        }
        // A null argument clears any previous lock.
        BladeState.of(stack).setTargetEntityId(targetEntity);
    }
}
