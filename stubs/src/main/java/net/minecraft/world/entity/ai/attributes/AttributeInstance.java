// Stand-in for Minecraft's AttributeInstance: one entity's base value and modifiers of an attribute.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class AttributeInstance {
    private final Holder<Attribute> attribute;
    private double baseValue;
    private final Map<Identifier, AttributeModifier> modifiers = new LinkedHashMap<>();

    public AttributeInstance(Holder<Attribute> attribute) {
        this.attribute = attribute;
        this.baseValue = attribute.value().getDefaultValue();
    }

    public Holder<Attribute> getAttribute() {
        return attribute;
    }

    public double getBaseValue() {
        return baseValue;
    }

    public void setBaseValue(double value) {
        this.baseValue = value;
    }

    public void addTransientModifier(AttributeModifier modifier) {
        // An id already present is silently replaced here; Minecraft throws when a modifier with
        // that id is already applied, and saves only permanent modifiers.
        modifiers.put(modifier.id(), modifier);
    }

    public void addPermanentModifier(AttributeModifier modifier) {
        modifiers.put(modifier.id(), modifier);
    }

    public void addOrReplacePermanentModifier(AttributeModifier modifier) {
        modifiers.put(modifier.id(), modifier);
    }

    public void addOrUpdateTransientModifier(AttributeModifier modifier) {
        modifiers.put(modifier.id(), modifier);
    }

    public boolean removeModifier(Identifier id) {
        return modifiers.remove(id) != null;
    }

    public boolean hasModifier(Identifier id) {
        return modifiers.containsKey(id);
    }

    public AttributeModifier getModifier(Identifier id) {
        return modifiers.get(id);
    }

    public Collection<AttributeModifier> getModifiers() {
        return modifiers.values();
    }

    public double getValue() {
        // Neither clamped nor cached here, so the result can leave the attribute's range;
        // Minecraft passes it through the attribute's sanitizeValue.
        return calculate(baseValue, modifiers.values());
    }

    /** Base plus flat amounts, then times (1 + sum of base multipliers), then each total multiplier. */
    static double calculate(double base, Collection<AttributeModifier> mods) {
        double value = base;
        for (AttributeModifier m : mods) if (m.operation() == AttributeModifier.Operation.ADD_VALUE) value += m.amount();
        double result = value;
        for (AttributeModifier m : mods) if (m.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_BASE) result += value * m.amount();
        for (AttributeModifier m : mods) if (m.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL) result *= 1.0 + m.amount();
        return result;
    }

    public void removeModifier(AttributeModifier modifier) {
        removeModifier(modifier.id());
    }
}
