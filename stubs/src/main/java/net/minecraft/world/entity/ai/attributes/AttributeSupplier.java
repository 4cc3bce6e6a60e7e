// Stand-in for Minecraft's AttributeSupplier: the base attribute values an entity type starts with.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Holder;

public class AttributeSupplier {
    private final Map<Holder<Attribute>, Double> baseValues;

    private AttributeSupplier(Map<Holder<Attribute>, Double> baseValues) {
        this.baseValues = Map.copyOf(baseValues);
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Sets these base values on an entity's attributes. */
    public void applyTo(AttributeMap attributes) {
        baseValues.forEach((attribute, value) -> attributes.getInstance(attribute).setBaseValue(value));
    }

    public boolean hasAttribute(Holder<Attribute> attribute) {
        return baseValues.containsKey(attribute);
    }

    public static class Builder {
        private final Map<Holder<Attribute>, Double> baseValues = new HashMap<>();

        public Builder add(Holder<Attribute> attribute) {
            baseValues.put(attribute, attribute.value().getDefaultValue());
            return this;
        }

        public Builder add(Holder<Attribute> attribute, double value) {
            baseValues.put(attribute, value);
            return this;
        }

        public AttributeSupplier build() {
            return new AttributeSupplier(baseValues);
        }
    }
}
