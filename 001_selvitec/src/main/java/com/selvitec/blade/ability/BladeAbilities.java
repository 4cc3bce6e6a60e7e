/*
 * Gathers every blade ability's registration into one `init` call. It also adds server tick hooks
 * that run `KickJump` and `SlayerStyleArts` logic for each online player at the start and end of
 * each tick. The class holds a per-entity `CompoundTag` attachment and package-private helpers
 * that the abilities use to play sounds, read that tag and switch the main-hand blade's combo
 * state.
 */
package com.selvitec.blade.ability;

import com.selvitec.SelvitecMaxMod;
import com.selvitec.blade.combo.BladeActions;
import com.selvitec.blade.combo.ComboState;
import com.selvitec.blade.event.AllowFlightOverwrite;
import com.selvitec.blade.event.PlacePreviewEntryPoint;
import com.selvitec.blade.state.BladeState;

import java.util.function.Function;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * 刀系统能力初始化入口。
 *
 * <p>{@link #init()} 依次注册本模块的各项能力：
 *
 * <ul>
 *   <li>{@link SummonedSwordArts#init()}</li>
 *   <li>{@link LockOnManager#init()}</li>
 *   <li>{@link SlayerStyleArts#init()}</li>
 *   <li>{@link EnemyStep#init()}、{@link KickJump#init()}、{@link Guard#init()}、{@link Untouchable#init()}、{@link AllowFlightOverwrite#init()}、{@link PlacePreviewEntryPoint#init()}</li>
 *   <li>每 Tick 逻辑 —— {@link KickJump#tickStart}、{@link SlayerStyleArts#tickStart}、{@link SlayerStyleArts#tickEnd}</li>
 * </ul>
 *
 * <p>同时承载跨能力共享的 {@link AttachmentType}（见下）。
 */
public final class BladeAbilities {
    private BladeAbilities() {}

    /**
     * 每个 {@link Entity} 的能力附件 NBT，供各能力存放自身状态。
     */
    static final AttachmentType<CompoundTag> TAGS = AttachmentRegistry.create(
            SelvitecMaxMod.id("ability_tags"),
            b -> b.initializer(CompoundTag::new));

    /** 统一注册本模块所有能力 */
    public static void init() {
        SummonedSwordArts.init();
        LockOnManager.init();
        SlayerStyleArts.init();
        EnemyStep.init();
        KickJump.init();
        Guard.init();
        Untouchable.init();
        AllowFlightOverwrite.init();
        PlacePreviewEntryPoint.init();
        // 每 Tick 对所有在线玩家执行的逻辑
        ServerTickEvents.START_SERVER_TICK.register((MinecraftServer server) -> {
            for (ServerPlayer p : server.getPlayerList().getPlayers()) {
                KickJump.tickStart(p);
                SlayerStyleArts.tickStart(p);
            }
        });
        ServerTickEvents.END_SERVER_TICK.register((MinecraftServer server) -> {
            for (ServerPlayer p : server.getPlayerList().getPlayers()) {
                SlayerStyleArts.tickEnd(p);
            }
        });
    }

    // ------------------------------------------------------------------
    // 跨能力共享的 helper（音效、TAGS 读取、主手 ComboSeq 切换），同包可见。
    // ------------------------------------------------------------------

    /** 在实体位置向周围玩家播放一段音效。 */
    static void playNotify(Entity entity, SoundEvent sound, SoundSource source, float volume, float pitch) {
        // A null player argument excludes no one from hearing the sound.
        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(), sound, source, volume, pitch);
    }

    /** 取出实体的能力附件 NBT，不存在时创建。 */
    static CompoundTag tags(Entity entity) {
        return entity.getAttachedOrCreate(TAGS);
    }

    /** 主手持刀时，按 {@code pick} 选出的状态更新 ComboSeq。 */
    static void setMainHandCombo(LivingEntity user, Function<BladeState, ComboState> pick) {
        ItemStack stack = user.getMainHandItem();
        // Does nothing without a blade state in the main hand, and `pick` is only called when one
        // exists.
        if (BladeState.has(stack)) {
            BladeState state = BladeState.of(stack);
            BladeActions.updateComboSeq(state, user, pick.apply(state));
        }
    }
}
