/*
 * Takes over villager trade selection when the villager's random is a ProbabilityAlterRandom or,
 * for librarians, when the world's Arcana data holds player-written fiction. The head injection
 * collects fiction trades, looks up the trade set and builds a loot context on the villager's own
 * random. It then draws offers from the set's trades plus one EmeraldForFiction per chosen
 * fiction, and cancels the vanilla method. If neither condition holds, or the trade set key is
 * missing from the registry, vanilla runs unchanged.
 */
package com.selvitec.arcana.mixin;

import com.google.common.collect.Lists;
import com.selvitec.arcana.dataattachments.worldsave.ArcanaSavedData;
import com.selvitec.arcana.dataattachments.worldsave.FictionData;
import com.selvitec.arcana.item.pactbreaker.ProbabilityAlterRandom;
import com.selvitec.arcana.item.playwright.EmeraldForFiction;
import com.selvitec.arcana.util.Utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.util.Unit;
import net.minecraft.world.entity.npc.villager.AbstractVillager;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.item.trading.TradeSet;
import net.minecraft.world.item.trading.VillagerTrade;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AbstractVillager.class)
public class MixinAbstractVillager {

  @Inject(method = "addOffersFromTradeSet", at = @At(value = "HEAD"), cancellable = true)
  public void arcanaPactbreakerVillagerFix(ServerLevel level, MerchantOffers offers,
      ResourceKey<TradeSet> resourceKey, CallbackInfo info) {

    AbstractVillager current = (AbstractVillager) (Object) this;
    RandomSource random = current.random;
    // For a librarian with stored fiction this draws from the villager's random even when it
    // yields no trades and vanilla then runs.
    List<VillagerTrade> fictionTrades = getFictionTrades(current);

    if (random instanceof ProbabilityAlterRandom || !fictionTrades.isEmpty()) {
      Optional<TradeSet> tradeSetOpt = current.registryAccess()
          .lookupOrThrow(Registries.TRADE_SET)
          .getOptional(resourceKey);

      if (!tradeSetOpt.isEmpty()) {
        TradeSet tradeSet = tradeSetOpt.get();
        LootContext lootContext = this.createTradeContext(level, current, random, tradeSet.randomSequence());
        // Fiction trades join the candidates but not this count: a set count of 2 over 5 set
        // trades and 3 fictions still yields at most 2 offers.
        int tradeCnt = tradeSet.calculateNumberOfTrades(lootContext);

        List<Holder<VillagerTrade>> trades = Lists.newArrayList(tradeSet.trades());
        for (VillagerTrade fictionTrade : fictionTrades) {
          trades.add(Holder.direct(fictionTrade));
        }

        int offersFound;
        int attempts;
        MerchantOffer merchantoffer;
        // Picks with replacement, capped at tradeCnt picks, so a null offer spends a pick:
        // tradeCnt 2 with one null pick adds one offer.
        if (random instanceof ProbabilityAlterRandom) {
          offersFound = 0;
          attempts = 0;

          while (offersFound < tradeCnt && attempts < tradeCnt && !trades.isEmpty()) {
            ++attempts;
            merchantoffer = trades.get(random.nextInt(trades.size())).value().getOffer(lootContext);
            if (merchantoffer != null) {
              offers.add(merchantoffer);
              ++offersFound;
            }
          }
        } else if (tradeSet.allowDuplicates()) {
          // Picks with replacement until tradeCnt non-null offers exist, so one trade may appear
          // twice.
          offersFound = 0;

          while (offersFound < tradeCnt && !trades.isEmpty()) {
            merchantoffer = trades.get(random.nextInt(trades.size())).value().getOffer(lootContext);
            if (merchantoffer != null) {
              offers.add(merchantoffer);
              ++offersFound;
            }
          }
        } else {
          // Each pick is removed, so every candidate is used at most once; an emptied list stops
          // early with fewer than tradeCnt offers.
          offersFound = 0;

          while (offersFound < tradeCnt && !trades.isEmpty()) {
            merchantoffer = trades.remove(random.nextInt(trades.size())).value().getOffer(lootContext);
            if (merchantoffer != null) {
              offers.add(merchantoffer);
              ++offersFound;
            }
          }
        }

        info.cancel();
      }
    }
  }

  /**
   * Only librarian villagers with a non-empty creations map get trades; other entities, missing
   * data or no creations give an empty list.
   */
  private List<VillagerTrade> getFictionTrades(AbstractVillager current) {
    ArcanaSavedData data = Utils.getWorldArcana(current.level());
    int ADD_BOOK_LIMIT = 10;
    List<VillagerTrade> trades = new ArrayList<>();

    if (current instanceof Villager v) {
      Holder<VillagerProfession> prof = v.getVillagerData().profession();

      if (prof.is(VillagerProfession.LIBRARIAN) && data != null &&
          data.playerCreations != null && !data.playerCreations.isEmpty()) {
        ArrayList<FictionData> actual = new ArrayList<>();
        ArrayList<FictionData> available = new ArrayList<>(data.playerCreations.keySet());
        
        if (!available.isEmpty()) {
          HashSet<Integer> locs = new HashSet<>();
          // Draw count is uniform in 0..size and capped at 10; repeated indices collapse in the
          // set, so 3 works with 2 draws both hitting index 1 sell one book.
          int HOW_MANY_TO_SELL = Math.min(ADD_BOOK_LIMIT, v.random.nextInt(available.size() + 1));
          for (int q = 0; q < HOW_MANY_TO_SELL; q++) {
            locs.add(v.random.nextInt(available.size()));
          }
          for (Integer loc : locs) {
            actual.add(available.get(loc));
          }
          for (FictionData fictionData : actual) {
            trades.add(new EmeraldForFiction(fictionData));
          }
        }
      }
    }

    return trades;
  }

  /**
   * Puts the villager's random in the context, so rolls made through it, in trade counts and
   * getOffer, can draw from the same source as the picks.
   */
  private LootContext createTradeContext(ServerLevel level, AbstractVillager current, RandomSource random, Optional<Identifier> randomSequence) {
    return new LootContext.Builder(
        new LootParams.Builder(level)
            .withParameter(LootContextParams.ORIGIN, current.position())
            .withParameter(LootContextParams.THIS_ENTITY, current)
            .withParameter(LootContextParams.ADDITIONAL_COST_COMPONENT_ALLOWED, Unit.INSTANCE)
            .create(LootContextParamSets.VILLAGER_TRADE)).withOptionalRandomSource(random).create(randomSequence);
  }
}
