// Stand-in for Minecraft's MobEffect: a status effect kind with its category, colour, tick action and attribute modifiers.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

import java.util.LinkedHashMap;
import java.util.Map;

public class MobEffect {
    private final MobEffectCategory category;
    private final int color;
    private final Map<Holder<Attribute>, AttributeTemplate> attributeModifiers = new LinkedHashMap<>();

    protected MobEffect(MobEffectCategory category, int color) {
        this.category = category;
        this.color = color;
    }

    public MobEffectCategory getCategory() {
        return category;
    }

    public int getColor() {
        return color;
    }

    public boolean isBeneficial() {
        return category == MobEffectCategory.BENEFICIAL;
    }

    public boolean isInstantenous() {
        return false;
    }

    /** Called on ticks where shouldApplyEffectTickThisTick holds; false removes the effect. */
    public boolean applyEffectTick(ServerLevel level, LivingEntity entity, int amplifier) {
        return true;
    }

    public boolean shouldApplyEffectTickThisTick(int remainingDuration, int amplifier) {
        return false;
    }

    public void onEffectStarted(LivingEntity entity, int amplifier) {
    }

    public void onEffectAdded(LivingEntity entity, int amplifier) {
    }

    public MobEffect addAttributeModifier(Holder<Attribute> attribute, Identifier id, double amount, AttributeModifier.Operation op) {
        attributeModifiers.put(attribute, new AttributeTemplate(id, amount, op));
        return this;
    }

    /** Puts this effect's modifiers on the entity's attributes, scaled by amplifier + 1. */
    public void addAttributeModifiers(LivingEntity entity, int amplifier) {
        attributeModifiers.forEach((attr, t) -> {
            AttributeInstance inst = entity.getAttribute(attr);
            if (inst != null) {
                inst.removeModifier(t.id());
                inst.addTransientModifier(new AttributeModifier(t.id(), t.amount() * (amplifier + 1), t.operation()));
            }
        });
    }

    public void removeAttributeModifiers(LivingEntity entity) {
        attributeModifiers.forEach((attr, t) -> {
            AttributeInstance inst = entity.getAttribute(attr);
            if (inst != null) inst.removeModifier(t.id());
        });
    }

    public String getDescriptionId() {
        Identifier id = net.minecraft.core.registries.BuiltInRegistries.MOB_EFFECT.getKey(this);
        // An effect missing from the registry gets "effect.unregistered" in this stub, where
        // Minecraft's MobEffect gives "effect.unregistered_sadface".
        return id == null ? "effect.unregistered" : id.toLanguageKey("effect");
    }

    /** One attribute modifier an effect applies. */
    record AttributeTemplate(Identifier id, double amount, AttributeModifier.Operation operation) {
    }
}
