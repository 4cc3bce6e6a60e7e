/*
 * Registers three flare launcher items, tiers one to three, each named "flare_launcher_" plus its
 * tier, as soon as the class is first loaded.
 */
package com.selvitec.airdrop;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;

public final class FlareLauncherItems {
    private FlareLauncherItems() {}

    private static Item register(int tier) {
        String name = "flare_launcher_" + tier;
        // The key goes into the properties through setId before the item is built, so the item and
        // its registry entry share one id.
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, SupplyCrateBlocks.id(name));
        return Registry.register(BuiltInRegistries.ITEM, key,
                new FlareLauncherItem(new Item.Properties().setId(key), tier));
    }

    public static final Item TIER_1 = register(1);
    public static final Item TIER_2 = register(2);
    public static final Item TIER_3 = register(3);

    /**
     * Has no body: calling it loads the class, and loading the class runs the three registrations
     * above.
     */
    public static void init() {}
}
