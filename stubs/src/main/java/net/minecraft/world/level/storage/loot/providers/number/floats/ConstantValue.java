// Stand-in for Minecraft's float ConstantValue: a number provider that always gives the same number.
package net.minecraft.world.level.storage.loot.providers.number.floats;

import net.minecraft.world.level.storage.loot.LootContext;

public record ConstantValue(float value) {
    public float getFloat(LootContext context) {
        return value;
    }
}
