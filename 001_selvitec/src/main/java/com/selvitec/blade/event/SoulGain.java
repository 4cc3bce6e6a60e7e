package com.selvitec.blade.event;

import com.selvitec.blade.BladeConfig;
import com.selvitec.blade.BladeRules;
import com.selvitec.blade.attach.BladeAttachments;
import com.selvitec.blade.attach.ConcentrationRank;
import com.selvitec.blade.state.BladeState;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Awards soul points to the <em>main-hand</em> blade of the player who last hurt
 * a mob, based on the mob's experience and the player's concentration rank.
 * Fires regardless of whether the blade actually made the kill.
 */
public final class SoulGain {

    private SoulGain() {
    }

    /**
     * @return the original {@code experience} — the player's XP is never changed,
     *         only the blade's soul points.
     */
    public static int onMobExperience(LivingEntity mob, int experience) {
        Player attacker = mob.getLastHurtByPlayer();
        // With no player attacker there is no soul gain, and the XP value passes through
        // untouched.
        if (attacker == null) return experience;

        ItemStack stack = attacker.getMainHandItem();
        if (!BladeState.has(stack)) return experience;

        ConcentrationRank.ConcentrationRanks rank =
                BladeAttachments.rank(attacker).getRank(attacker.level().getGameTime());
        int souls = BladeRules.soulGainFromExperience(experience, rank.level, BladeConfig.get().maxSoulGainPerDrop);
        BladeState state = BladeState.of(stack);
        state.setSoulPoints(state.getSoulPoints() + souls);
        return experience;
    }
}
