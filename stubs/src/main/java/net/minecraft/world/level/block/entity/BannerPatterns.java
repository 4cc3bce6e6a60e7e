// Stand-in for Minecraft's BannerPatterns: the patterns the loom offers for a banner and dye.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;

import java.util.List;

public final class BannerPatterns {
    private BannerPatterns() {
    }

    private static final List<Holder<BannerPattern>> LOOM = List.of(pattern("stripe_bottom"), pattern("stripe_top"),
            pattern("stripe_left"), pattern("stripe_right"), pattern("cross"), pattern("border"), pattern("circle"));

    private static Holder<BannerPattern> pattern(String name) {
        return Holder.direct(new BannerPattern(Identifier.withDefaultNamespace(name), "block.minecraft.banner." + name));
    }

    /** The patterns that need no pattern item. */
    public static List<Holder<BannerPattern>> all() {
        return LOOM;
    }
}
