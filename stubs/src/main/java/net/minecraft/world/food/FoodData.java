// Stand-in for Minecraft's FoodData: a player's food level and saturation.
package net.minecraft.world.food;

public class FoodData {
    private int foodLevel = 20;
    private float saturationLevel = 5.0F;

    /** Adds food; saturation grows by food x modifier x 2, capped at the food level. */
    public void eat(int food, float saturationModifier) {
        add(food, food * saturationModifier * 2.0F);
    }

    private void add(int food, float saturation) {
        foodLevel = Math.max(0, Math.min(food + foodLevel, 20));
        saturationLevel = Math.max(0.0F, Math.min(saturation + saturationLevel, foodLevel));
    }

    public int getFoodLevel() {
        return foodLevel;
    }

    public void setFoodLevel(int foodLevel) {
        this.foodLevel = foodLevel;
    }

    public float getSaturationLevel() {
        return saturationLevel;
    }

    public void setSaturation(float saturation) {
        this.saturationLevel = saturation;
    }

    public boolean needsFood() {
        return foodLevel < 20;
    }
}
