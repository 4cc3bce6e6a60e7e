// Stand-in for Minecraft's AttributeMap: a living entity's attribute instances, made on first use.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

import java.util.HashMap;
import java.util.Map;

public class AttributeMap {
    private final Map<Holder<Attribute>, AttributeInstance> instances = new HashMap<>();

    public AttributeInstance getInstance(Holder<Attribute> attribute) {
        // Makes an instance at the default for any attribute asked for, where Minecraft gives null
        // for one the entity's type does not have.
        return instances.computeIfAbsent(attribute, AttributeInstance::new);
    }

    public boolean hasAttribute(Holder<Attribute> attribute) {
        return instances.containsKey(attribute);
    }

    public double getValue(Holder<Attribute> attribute) {
        return getInstance(attribute).getValue();
    }

    public double getBaseValue(Holder<Attribute> attribute) {
        return getInstance(attribute).getBaseValue();
    }
}
