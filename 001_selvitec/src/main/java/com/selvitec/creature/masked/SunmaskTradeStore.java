package com.selvitec.creature.masked;

import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * The trades a sunmask can offer; it shows one of them at random at a time.
 */
public final class SunmaskTradeStore {
    /** The offers every sunmask draws from. */
    public static final SunmaskTradeStore DEFAULT = new SunmaskTradeStore(List.of(
            new SunmaskOffer(new ItemStack(Items.GOLD_INGOT, 2), new ItemStack(Items.COOKED_CHICKEN, 4)),
            new SunmaskOffer(new ItemStack(Items.GOLD_INGOT, 3), new ItemStack(Items.MELON_SLICE, 8)),
            new SunmaskOffer(new ItemStack(Items.GOLD_NUGGET, 12), new ItemStack(Items.ARROW, 16)),
            new SunmaskOffer(new ItemStack(Items.EMERALD, 2), new ItemStack(Items.BONE, 6)),
            new SunmaskOffer(new ItemStack(Items.GOLD_INGOT, 6), new ItemStack(Items.GOLDEN_APPLE, 1))));

    private final List<SunmaskOffer> offers;

    private SunmaskTradeStore(List<SunmaskOffer> offers) {
        this.offers = offers;
    }

    public boolean hasStock() {
        return !offers.isEmpty();
    }

    /** A random offer, as fresh stacks the caller may keep. */
    public SunmaskOffer roll(RandomSource random) {
        SunmaskOffer offer = offers.get(random.nextInt(offers.size()));
        return new SunmaskOffer(offer.input().copy(), offer.output().copy());
    }
}
