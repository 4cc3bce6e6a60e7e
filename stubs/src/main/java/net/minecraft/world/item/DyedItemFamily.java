// Stand-in for the game's family of one item per dye colour (dyes, banners, ...): the item of a colour.
package net.minecraft.world.item;

import java.util.EnumMap;
import java.util.Map;
import java.util.function.Function;

public final class DyedItemFamily {
    private final Map<DyeColor, Item> items = new EnumMap<>(DyeColor.class);

    DyedItemFamily(Function<DyeColor, Item> maker) {
        for (DyeColor color : DyeColor.values()) items.put(color, maker.apply(color));
    }

    public Item pick(DyeColor color) {
        return items.get(color);
    }
}
