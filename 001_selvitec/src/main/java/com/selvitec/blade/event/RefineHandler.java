/*
 * Computes the anvil result for refining a Selvitec blade with a repair material, and grants the
 * refine advancement criterion once that result is taken. update copies the left stack, spends
 * right-hand items one per pass, and raises refine toward a limit set by the material's
 * enchantable value. It then repairs the copy and returns it with the level cost and the count
 * used. onRepair compares refine on the input and the output to decide on the criterion.
 */
package com.selvitec.blade.event;

import com.selvitec.SelvitecMaxMod;
import com.selvitec.blade.BladeConfig;
import com.selvitec.blade.BladeRules;
import com.selvitec.blade.item.SelvitecBladeItem;
import com.selvitec.blade.state.BladeState;
import com.selvitec.blade.util.AdvancementHelper;

import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantable;

/**
 * Refine anvil handling for the Selvitec blade.
 */
public final class RefineHandler {

    static final Identifier REFINE = SelvitecMaxMod.id("tips/refine");

    private RefineHandler() {
    }

    /**
     * Returns null, meaning no refine outcome, when the pair is not a blade plus a valid repair
     * material, when the material's enchantable value is negative, or when the blade has no state.
     */
    public static AnvilCrafting.Outcome update(ItemStack left, ItemStack right, Player player) {
        if (left.isEmpty() || right.isEmpty()) return null;
        if (!(left.getItem() instanceof SelvitecBladeItem) || !SelvitecBladeItem.isValidRepairItem(right)) return null;

        Enchantable enchantable = right.get(DataComponents.ENCHANTABLE);
        int materialValue = enchantable == null ? 0 : enchantable.value();
        if (materialValue < 0) return null;
        if (!BladeState.has(left)) return null;

        // Works on a copy so the left input stack itself is not changed by computing a preview.
        ItemStack output = left.copy();

        BladeState state = BladeState.of(output);
        int limit = BladeRules.refineLimit(materialValue);
        int levelCost = BladeConfig.get().refineLevelCost;

        int cost = 0;
        int refineTotal = state.getRefine();
        int used = 0;
        // Each pass uses one item. Refine stops at the limit but the cost keeps rising. A survival
        // player short of the next cost stops before that item, though the first is always counted:
        // at level 5 with cost 2 each, used is 2 and cost is 4.
        while (used < right.getCount()) {
            if (used > 0 && !player.getAbilities().instabuild && player.experienceLevel < cost + levelCost) break;
            used++;
            if (refineTotal < limit) refineTotal++;
            cost += levelCost;
        }

        int oldRefine = state.getRefine();
        // Max damage, soul points and refine change only when the old refine is within the limit;
        // a blade already above the limit keeps its refine but is still repaired below.
        if(oldRefine <= limit){
            int maxDamageGain = BladeRules.maxDamageGain(oldRefine, refineTotal);
            if(maxDamageGain > 0){
                int oldMaxDamage = BladeRules.maxDamageOf(output.get(DataComponents.MAX_DAMAGE));
                int newMaxDamage = oldMaxDamage + maxDamageGain;
                state.setDamage(BladeRules.rescaleFraction(state.getDamage(), oldMaxDamage, newMaxDamage));

                output.set(DataComponents.MAX_DAMAGE, newMaxDamage);
            }

            state.setSoulPoints(state.getSoulPoints() + BladeRules.refineSoulGain(materialValue, oldRefine, refineTotal));
            state.setRefine(refineTotal);
        }

        float damage = state.getDamage();
        // Repair removes used times half the material value, at least 1 per item, clamped so
        // damage never goes below zero: value 50 with 3 items removes up to 75, and value 1 gives
        // 1 per item.
        state.setDamage(damage - Math.min(damage, used * Math.max(1, materialValue / 2)));

        return new AnvilCrafting.Outcome(output, cost, used);
    }

    public static void onRepair(ServerPlayer player, ItemStack left, ItemStack right, ItemStack output) {
        if (right.isEmpty() || left.isEmpty()) return;
        if (!(left.getItem() instanceof SelvitecBladeItem) || !SelvitecBladeItem.isValidRepairItem(right)) return;

        int refine = BladeState.has(left) ? BladeState.of(left).getRefine() : 0;
        int resultRefine = BladeState.has(output) ? BladeState.of(output).getRefine() : 0;
        // The criterion is granted only when the output's refine is strictly higher than the
        // input's.
        if (refine < resultRefine) AdvancementHelper.grantCriterion(player, REFINE);
    }
}
