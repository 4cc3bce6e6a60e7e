// Stand-in for Minecraft's DifficultyInstance: the difficulty at a place and time.
package net.minecraft.world;

public class DifficultyInstance {
    private final Difficulty base;
    private final float effectiveDifficulty;

    public DifficultyInstance(Difficulty base, long levelTime, long chunkInhabitedTime, float moonBrightness) {
        this.base = base;
        this.effectiveDifficulty = base == Difficulty.PEACEFUL ? 0F : base.getId() * 0.75F + moonBrightness * 0.25F;
    }

    public Difficulty getDifficulty() {
        return base;
    }

    public float getEffectiveDifficulty() {
        return effectiveDifficulty;
    }

    /** How far the difficulty reaches between its easy and hard ends, 0 to 1. */
    public float getSpecialMultiplier() {
        return Math.max(0F, Math.min(1F, (effectiveDifficulty - 2F) / 2F));
    }
}
