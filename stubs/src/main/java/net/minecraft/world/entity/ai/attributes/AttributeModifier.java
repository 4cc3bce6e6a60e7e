// Stand-in for Minecraft's AttributeModifier: an id'd change to an attribute's value.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.resources.Identifier;

public record AttributeModifier(Identifier id, double amount, Operation operation) {
    /** How the amount combines: added to the base, times the base, or times the total. */
    public enum Operation {
        ADD_VALUE, ADD_MULTIPLIED_BASE, ADD_MULTIPLIED_TOTAL
    }
}
