package com.selvitec.arcana.platform.mixin;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ItemCombinerMenu;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes the {@code player} field of {@link ItemCombinerMenu}. */
@Mixin(ItemCombinerMenu.class)
public interface ItemCombinerMenuAccessor {

    /**
     * Bound to the field by name. The selvitec$ prefix keeps the accessor from clashing with methods
     * added by other mixins.
     */
    @Accessor("player")
    Player selvitec$player();
}
