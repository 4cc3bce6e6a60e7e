/*
 * Pure functions over plain numbers for blade durability, soul points, refinement and damage, so
 * callers pass in component and config values. Durability is handled as a damage fraction of a
 * maximum, and refinement can raise that maximum up to a cap. The soul helpers convert experience,
 * soul points and enchant values into counts. The combat helpers produce an attack attribute, a
 * rank bonus and a final product of multipliers.
 */
package com.selvitec.blade;

/**
 * 刀的纯数学公式，不依赖世界 / 注册表，便于单元测试。
 */
public final class BladeRules {

    private BladeRules() {
    }

    /** 每个灵魂物品代表的灵魂点数。 */
    public static final int SOUL_POINTS_PER_ITEM = 100;

    /** 每段精炼获得灵魂的上限。 */
    public static final int REFINE_SOUL_PER_STEP_CAP = 5000;

    /** 精炼增加最大耐久的精炼值上限。 */
    public static final int REFINE_MAX_DAMAGE_CAP = 200;

    // ==================== 耐久 / 损耗 ====================

    /**
     * 读取刀当前的 {@code MAX_DAMAGE} 组件值；未设置时回退默认 100。
     */
    public static int maxDamageOf(Integer component) {
        // A null component means the stack has no `MAX_DAMAGE` set.
        return component == null ? 100 : component;
    }

    /**
     * 给定损耗分数与最大耐久，判断刀是否处于断刃状态（按四舍五入后的损耗值判断）。
     */
    public static boolean isBrokenAt(float fraction, int max) {
        // With max 100, fraction 0.995 gives 99.5, which rounds to 100, so the blade is broken.
        // Fraction 0.994 gives 99.4, which rounds to 99, so it is not.
        return Math.round(fraction * max) >= max;
    }

    /**
     * 把损耗分数从旧最大耐久换算到新最大耐久，保持绝对损耗量不变。
     */
    public static float rescaleFraction(float fraction, int oldMax, int newMax) {
        // A fraction of 0.5 at max 100 (50 damage) rescales to 0.25 at max 200, which is still 50
        // damage.
        return fraction * oldMax / newMax;
    }

    // ==================== 灵魂量 ====================

    /** 基于掉落经验与刀等级计算灵魂获取量，上限 {@code maxGot}。 */
    public static int soulGainFromExperience(int droppedExperience, int rankLevel, int maxGot) {
        // For example, 10 experience at rank 3 gives floor(10 × 1.3) = 13 before the cap is
        // applied.
        int souls = (int) Math.floor(droppedExperience * (1.0F + rankLevel * 0.1F));
        return Math.min(maxGot, souls);
    }

    /** 断刃时应掉落的灵魂物品数量：灵魂足够则掉满 {@code maxDrop}，否则按灵魂点数折算，至少 1 颗。 */
    public static int soulItemsOnBreak(int soulPoints, int maxDrop) {
        // With `maxDrop` 10: 1000 or more points give 10 items, 450 points give 4, and 50 points
        // still give 1.
        return soulPoints >= maxDrop * SOUL_POINTS_PER_ITEM ? maxDrop : Math.max(1, soulPoints / SOUL_POINTS_PER_ITEM);
    }

    /**
     * 精炼获得的灵魂。
     *
     * <p>公式：{@code (newRefine - oldRefine) × min(5000, enchantValue × 10)}。
     */
    public static int refineSoulGain(int enchantValue, int oldRefine, int newRefine) {
        // The per-step cap is reached once `enchantValue` is 500 or more. Enchant 30 with refine
        // going from 4 to 6 gives 2 × 300 = 600.
        return (newRefine - oldRefine) * Math.min(REFINE_SOUL_PER_STEP_CAP, enchantValue * 10);
    }

    /** 精炼上限：{@code max(10, enchantValue)}。 */
    public static int refineLimit(int enchantValue) {
        // Enchant 5 gives a limit of 10; enchant 25 gives 25.
        return Math.max(10, enchantValue);
    }

    // ==================== 精炼 → 最大耐久 ====================

    private static final int REFINE_MAX_DAMAGE_ADD_CAP = 200;

    /**
     * 精炼为刀增加的最大耐久。
     *
     * <ul>
     *   <li>{@code oldRefine + newRefine < 200} 时：返回 {@code newRefine}。</li>
     *   <li>{@code oldRefine < 200} 但跨越 200：只计入到 200 为止的部分。</li>
     *   <li>{@code oldRefine ≥ 200}：最大耐久不再增加。</li>
     * </ul>
     *
     * @return 应在最大耐久组件上追加的量。
     */
    public static int maxDamageGain(int oldRefine, int newRefine) {
        int gain;
        // Old 10 and new 20 sum below 200, so the gain is 20. Old 150 and new 60 sum to 210, so
        // the gain is min(210, 200) − 150 = 50. Old 200 gives 0.
        if (oldRefine + newRefine < REFINE_MAX_DAMAGE_ADD_CAP) gain = newRefine;
        else if (oldRefine < REFINE_MAX_DAMAGE_ADD_CAP) gain = Math.min(oldRefine + newRefine, REFINE_MAX_DAMAGE_ADD_CAP) - oldRefine;
        else gain = 0;
        return gain;
    }

    // ==================== 战斗 ====================

    /**
     * 精炼带来的攻击修饰增量；断刃时抵消基础修饰并减 0.5。
     *
     * @param baseAttackModifier 基础攻击修饰
     * @param refine             刀当前精炼值
     * @param fierceEdge         是否使用更高的精炼系数（0.1 而非 0.05）
     * @param broken             刀是否断刃
     */
    public static float attackAmplifier(float baseAttackModifier, int refine,
                                        boolean fierceEdge, boolean broken) {
        float amplifier;
        // When broken, the amplifier cancels the base, so `attackAttributeDamage` yields base +
        // (−0.5 − base) − 1 = −1.5.
        if (broken) amplifier = -0.5F - baseAttackModifier;
        else {
            float refineFactor = fierceEdge ? 0.1F : 0.05F;
            // The factor grows with diminishing returns toward 1, so the amplifier stays below the
            // base. Refine 10 without fierce edge gives (1 − 1/1.5) ≈ 0.333 × base.
            amplifier = (1.0F - (1.0F / (1.0F + refineFactor * refine))) * baseAttackModifier;
        }
        return amplifier;
    }

    /**
     * 攻击伤害属性值：基础修饰加增量再减 1。
     */
    public static double attackAttributeDamage(float baseAttackModifier, float amplifier) {
        // Base 4 with amplifier 1.333 gives about 4.333.
        return (double) baseAttackModifier + amplifier - 1;
    }

    /**
     * 刀等级额外伤害。
     *
     * <ul>
     *   <li>{@code rankLevel < 5} → {@code rankLevel / 2}。</li>
     *   <li>{@code rankLevel ≥ 5} → {@code max(rankLevel / 2, min(playerLevel, refine) × refineMultiplier)}。</li>
     * </ul>
     */
    public static double rankDamageBonus(int rankLevel, int playerLevel, int refine,
                                         double refineMultiplier) {
        double bonus = rankLevel / 2.0;
        // Rank 4 always gives 2.0. Rank 6 gives at least 3.0; with player level 30, refine 20 and
        // multiplier 1.0 it gives 20.
        if (rankLevel >= 5) bonus = Math.max(bonus, Math.min(playerLevel, refine) * refineMultiplier);
        return bonus;
    }

    /**
     * 所有乘子汇总后的最终伤害。
     */
    public static double totalDamage(double attribute, double sweepingBonus, double rankBonus,
                                     double comboRatio, double scale, double multiplier) {
        // The three bonuses are added first and the sum is then multiplied, so any zero factor
        // makes the total zero.
        return (attribute + sweepingBonus + rankBonus) * comboRatio * scale * multiplier;
    }
}
