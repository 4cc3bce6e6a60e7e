// Stand-in for Minecraft's ItemCooldowns: per-group item cooldowns of one player, counted in ticks.
package net.minecraft.world.item;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.component.UseCooldown;

import java.util.HashMap;
import java.util.Map;

public class ItemCooldowns {
    /**
     * Each group's array holds its start tick at index 0 and its end tick at index 1, both counted
     * on tickCount; the game keeps these two ticks in a small record instead.
     */
    private final Map<Identifier, int[]> cooldowns = new HashMap<>();
    private int tickCount;

    /** The group a stack cools down in: its use_cooldown group, else its item id. */
    public Identifier getCooldownGroup(ItemStack stack) {
        UseCooldown use = stack.get(DataComponents.USE_COOLDOWN);
        Identifier item = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return use == null ? item : use.cooldownGroup().orElse(item);
    }

    public boolean isOnCooldown(ItemStack stack) {
        return getCooldownPercent(stack, 0.0F) > 0.0F;
    }

    public float getCooldownPercent(ItemStack stack, float partialTick) {
        int[] c = cooldowns.get(getCooldownGroup(stack));
        if (c == null) return 0.0F;
        float total = c[1] - c[0];
        float left = c[1] - (tickCount + partialTick);
        return Math.max(0.0F, Math.min(1.0F, left / total));
    }

    public void addCooldown(ItemStack stack, int ticks) {
        addCooldown(getCooldownGroup(stack), ticks);
    }

    public void addCooldown(Identifier group, int ticks) {
        cooldowns.put(group, new int[] {tickCount, tickCount + ticks});
        onCooldownStarted(group, ticks);
    }

    public void removeCooldown(Identifier group) {
        cooldowns.remove(group);
        onCooldownEnded(group);
    }

    protected void onCooldownStarted(Identifier group, int ticks) {
    }

    protected void onCooldownEnded(Identifier group) {
    }

    public void tick() {
        tickCount++;
        cooldowns.entrySet().removeIf(e -> {
            boolean done = e.getValue()[1] <= tickCount;
            if (done) onCooldownEnded(e.getKey());
            return done;
        });
    }
}
