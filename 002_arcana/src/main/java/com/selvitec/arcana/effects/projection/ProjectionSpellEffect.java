package com.selvitec.arcana.effects.projection;

import com.selvitec.arcana.datacomponents.DataComponents;
import com.selvitec.arcana.datacomponents.projected.ProjectedArcana;
import com.selvitec.arcana.util.Utils;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Mirror forging: a scroll first memorizes the item in its caster's off hand, and each later cast
 * forges a copy of it, marked as projected.
 */
public class ProjectionSpellEffect {

    /** A single copy of the item in the off hand to remember; null when that hand is empty. */
    public static ItemStack memorize(Player user) {
        ItemStack held = user.getOffhandItem();
        return held.isEmpty() ? null : held.copyWithCount(1);
    }

    /** Gives the caster a projected copy of {@code memorized}; false when nothing is memorized. */
    public static boolean projection(Player user, ItemStack memorized) {
        if (memorized == null || memorized.isEmpty()) {
            return false;
        }
        ItemStack copy = memorized.copyWithCount(1);
        copy.set(DataComponents.PROJECTED_COMPONENT.get(), new ProjectedArcana(true));
        Utils.giveOrDrop(user, copy);
        return true;
    }

    /** Whether the stack is a projected copy. */
    public static boolean getProjected(ItemStack stack) {
        ProjectedArcana projected = stack.get(DataComponents.PROJECTED_COMPONENT.get());
        return projected != null && projected.getProjected();
    }
}
