package com.selvitec.blade.item;

import com.selvitec.SelvitecMaxMod;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;

/**
 * The blade stand items: one placed on a floor, one hung on a wall.
 */
public final class StandItems {
    private StandItems() {}

    public static final Item BLADE_STAND = register("blade_stand", false);
    public static final Item BLADE_STAND_WALL = register("blade_stand_wall", true);

    /** Forces static init so both stands are registered. */
    public static void init() {}

    public static List<Item> all() {
        return List.of(BLADE_STAND, BLADE_STAND_WALL);
    }

    private static Item register(String path, boolean wall) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, SelvitecMaxMod.id(path));
        return Registry.register(BuiltInRegistries.ITEM, key,
                new SelvitecStandItem(new Item.Properties().setId(key), wall));
    }
}
