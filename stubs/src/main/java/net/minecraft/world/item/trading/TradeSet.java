// Stand-in for Minecraft's TradeSet: the trades a villager may roll at one level, and how many.
package net.minecraft.world.item.trading;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.storage.loot.LootContext;

public record TradeSet(List<Holder<VillagerTrade>> trades, int amount, boolean allowDuplicates, Optional<Identifier> randomSequence) {
    public int calculateNumberOfTrades(LootContext context) {
        return amount;
    }
}
