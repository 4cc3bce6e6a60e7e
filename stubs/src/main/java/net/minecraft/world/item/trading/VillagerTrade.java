// Stand-in for Minecraft's VillagerTrade: a data-driven trade that rolls a MerchantOffer in a loot context.
package net.minecraft.world.item.trading;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.providers.number.floats.ConstantValue;

public class VillagerTrade {
    private final TradeCost wants;
    private final Optional<TradeCost> additionalWants;
    private final ItemStackTemplate gives;
    private final Holder<?> maxUses;
    private final Holder<?> xp;
    private final Holder<?> reputationDiscount;

    public VillagerTrade(TradeCost wants, Optional<TradeCost> additionalWants, ItemStackTemplate gives, Holder<?> maxUses,
            Holder<?> xp, Holder<?> reputationDiscount, Optional<?> merchantPredicate, Optional<?> givenItemModifiers,
            Optional<?> doubleTradePriceEnchantments) {
        this.wants = wants;
        this.additionalWants = additionalWants;
        this.gives = gives;
        this.maxUses = maxUses;
        this.xp = xp;
        this.reputationDiscount = reputationDiscount;
    }

    private static int intOf(Holder<?> h, int fallback, LootContext context) {
        Object v = h == null ? null : h.value();
        return v instanceof net.minecraft.world.level.storage.loot.providers.number.ints.ConstantValue c ? c.getInt(context) : fallback;
    }

    private static float floatOf(Holder<?> h, float fallback, LootContext context) {
        Object v = h == null ? null : h.value();
        return v instanceof ConstantValue c ? c.getFloat(context) : fallback;
    }

    /** The offer this trade makes; null when it cannot be made. */
    public MerchantOffer getOffer(LootContext context) {
        // Only constant numbers are read here; others give 12 uses, 1 xp or a 0.05 discount. The
        // predicate and item modifiers are ignored, unlike the game.
        return new MerchantOffer(wants.toItemCost(), additionalWants.map(TradeCost::toItemCost), gives.create(), 0,
                intOf(maxUses, 12, context), intOf(xp, 1, context), floatOf(reputationDiscount, 0.05F, context));
    }
}
