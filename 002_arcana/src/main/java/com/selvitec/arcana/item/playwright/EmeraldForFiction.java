/*
 * Offers a villager trade built from a stored fiction record. Each getOffer call draws from the
 * context's random source and picks one of two offers with equal chance. The first sells a written
 * book carrying the fiction's content for emeralds scaled by its fame. The second buys one book
 * with matching content for a single emerald.
 */
package com.selvitec.arcana.item.playwright;

import com.selvitec.arcana.dataattachments.worldsave.FictionData;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentExactPredicate;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.WrittenBookContent;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.TradeCost;
import net.minecraft.world.item.trading.VillagerTrade;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.providers.number.ints.ConstantValue;

import org.jetbrains.annotations.Nullable;

public class EmeraldForFiction extends VillagerTrade {
    FictionData fiction;
    public EmeraldForFiction (FictionData fiction){

        // The offer returned by getOffer is built from the fiction record, not from these
        // constructor values.
        super(new TradeCost(Items.EMERALD,1), Optional.empty(),new ItemStackTemplate(Items.WRITTEN_BOOK), Holder.direct(new ConstantValue(5)),Holder.direct(new ConstantValue(1 )),Holder.direct(new net.minecraft.world.level.storage.loot.providers.number.floats.ConstantValue(0.0F)),Optional.empty(),Optional.empty(),Optional.empty());
        this.fiction=fiction;
    }
    @Override
    public @Nullable MerchantOffer getOffer(LootContext context)
    {
        RandomSource randomsource = context.getRandom();
        ItemStack stack=new ItemStack(Items.WRITTEN_BOOK);
        stack.set(DataComponents.WRITTEN_BOOK_CONTENT,fiction.content);
        int emeralds=fiction.fame;
        // With fame above 0 the price is uniform from 1 to fame, so fame 4 gives 1 to 4. With zero
        // or negative fame the price is 1.
        if(emeralds>0)
            emeralds=randomsource.nextInt(emeralds)+1;
        else
            emeralds=1;
        int minBooksToSell=5;
        int minBooksToBuy=10;
        if(randomsource.nextDouble()<0.5){//emerald->book

            ItemCost cost=new ItemCost(Items.EMERALD,emeralds);
            // maxUses is at least 5. For example, a price of 8 draws 0 to 7 and so gives 5 to 7.
            return new MerchantOffer(cost, stack, Math.max(minBooksToSell,randomsource.nextInt(Math.max(1,emeralds))),5, 1.1F);
        }else{//book->emerald
            // The exact-match predicate only accepts a book whose content matches in full,
            // including generation 3 set by copyOfCopy, so books with another generation do not
            // qualify.
            WrittenBookContent wanted=copyOfCopy(fiction.content);
            ItemCost cost=new ItemCost(BuiltInRegistries.ITEM.wrapAsHolder(Items.WRITTEN_BOOK),1 , DataComponentExactPredicate.builder().expect(DataComponents.WRITTEN_BOOK_CONTENT,wanted).build());
            return new MerchantOffer(cost, new ItemStack(Items.EMERALD,1), minBooksToBuy,5, 0.9F);
        }
    }
    public WrittenBookContent copyOfCopy(WrittenBookContent content){
        // Keeps the title, author, pages and resolved flag, and sets only the generation to 3.
        return new WrittenBookContent(content.title(),content.author(),3,content.pages(),content.resolved());
    }
}
