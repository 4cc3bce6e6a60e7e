// Stand-in for Minecraft's integer ConstantValue: a number provider that always gives the same whole number.
package net.minecraft.world.level.storage.loot.providers.number.ints;

import net.minecraft.world.level.storage.loot.LootContext;

public record ConstantValue(int value) {
    public int getInt(LootContext context) {
        return value;
    }
}
