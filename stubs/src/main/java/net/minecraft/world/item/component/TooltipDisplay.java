// Stand-in for Minecraft's TooltipDisplay: whether an item's tooltip shows, and which components it leaves out.
package net.minecraft.world.item.component;

import net.minecraft.core.component.DataComponentType;

import java.util.LinkedHashSet;
import java.util.SequencedSet;

public record TooltipDisplay(boolean hideTooltip, SequencedSet<DataComponentType<?>> hiddenComponents) {
    public static final TooltipDisplay DEFAULT = new TooltipDisplay(false, new LinkedHashSet<>());

    /** A copy that hides the component (or shows it again). */
    public TooltipDisplay withHidden(DataComponentType<?> component, boolean hidden) {
        SequencedSet<DataComponentType<?>> set = new LinkedHashSet<>(hiddenComponents);
        if (hidden) set.add(component);
        else set.remove(component);
        return new TooltipDisplay(hideTooltip, set);
    }

    public boolean shows(DataComponentType<?> component) {
        return !hideTooltip && !hiddenComponents.contains(component);
    }
}
