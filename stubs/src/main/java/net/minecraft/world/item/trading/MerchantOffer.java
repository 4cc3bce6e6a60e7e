// Stand-in for Minecraft's MerchantOffer: one trade on offer, with its costs, result and uses.
package net.minecraft.world.item.trading;

import java.util.Optional;

import net.minecraft.world.item.ItemStack;

public class MerchantOffer {
    private final ItemCost baseCostA;
    private final Optional<ItemCost> costB;
    private final ItemStack result;
    private int uses;
    private final int maxUses;
    private final int xp;
    private final float priceMultiplier;

    public MerchantOffer(ItemCost costA, Optional<ItemCost> costB, ItemStack result, int uses, int maxUses, int xp, float priceMultiplier) {
        this.baseCostA = costA;
        this.costB = costB;
        this.result = result;
        this.uses = uses;
        this.maxUses = maxUses;
        this.xp = xp;
        this.priceMultiplier = priceMultiplier;
    }

    public MerchantOffer(ItemCost costA, ItemStack result, int maxUses, int xp, float priceMultiplier) {
        this(costA, Optional.empty(), result, 0, maxUses, xp, priceMultiplier);
    }

    public ItemCost getItemCostA() {
        return baseCostA;
    }

    public ItemStack getCostA() {
        // Always the base count here; the game scales it by demand, special price and the price
        // multiplier, clamped to the stack size.
        return baseCostA.itemStack().copy();
    }

    public Optional<ItemCost> getItemCostB() {
        return costB;
    }

    public ItemStack getResult() {
        return result;
    }

    public int getUses() {
        return uses;
    }

    public int getMaxUses() {
        return maxUses;
    }

    public int getXp() {
        return xp;
    }

    public float getPriceMultiplier() {
        return priceMultiplier;
    }

    public boolean isOutOfStock() {
        return uses >= maxUses;
    }

    public void increaseUses() {
        uses++;
    }

    /** Whether the two stacks pay for this offer. */
    public boolean satisfiedBy(ItemStack a, ItemStack b) {
        if (!baseCostA.test(a) || a.getCount() < baseCostA.count()) {
            return false;
        }
        return costB.map(c -> c.test(b) && b.getCount() >= c.count()).orElse(b.isEmpty());
    }
}
