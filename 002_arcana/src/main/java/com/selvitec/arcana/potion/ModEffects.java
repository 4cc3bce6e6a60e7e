/*
 * Builds the deferred registry of the mod's status effects, keeping each entry as a public static
 * holder that the rest of the code reads. Each field passes EFFECTS a key from ArcanaRegistry and
 * a supplier that constructs the effect, so the register calls run in field order while the class
 * initialises. The BORROWED_AUTHORITY, MISFORTUNE and RAGE suppliers also attach attribute
 * modifiers before returning the effect. Effect classes such as RagePotion and
 * ProbabilityAlterPotion read their own entry through a holder's getDelegate() when testing
 * whether an entity has the effect, and take their tint from getColorNumber.
 */
package com.selvitec.arcana.potion;

import com.selvitec.arcana.ArcanaRegistry;
import com.selvitec.arcana.platform.registry.DeferredHolder;
import com.selvitec.arcana.platform.registry.DeferredRegister;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Every member is static. Constructors such as those of RagePotion and ProbabilityAlterPotion are
 * protected, and the suppliers below can call them only because they share this package.
 */
public class ModEffects {
    /**
     * All effects here are registered under the "selvitec" namespace. The attribute modifier
     * identifiers below use the same namespace, so they cannot collide with modifiers from other
     * namespaces.
     */
    public static final DeferredRegister<MobEffect> EFFECTS = DeferredRegister.create(Registries.MOB_EFFECT, "selvitec");

    // borrowed authority
    public static final DeferredHolder<MobEffect, MobEffect> BORROWED_AUTHORITY = EFFECTS.register(ArcanaRegistry.EFFECT_BORROWED_AUTHORITY, () -> new BorrowedAuthorityPotion().addAttributeModifier(Attributes.STEP_HEIGHT, Identifier.fromNamespaceAndPath("selvitec", "authority_step_height"), 2, AttributeModifier.Operation.ADD_VALUE));
    /**
     * Static fields initialise in textual order, so each holder must stay below EFFECTS; Java
     * rejects a simple-name use of EFFECTS in an initializer placed above its declaration. A
     * constructor reference is enough when an effect needs no modifiers, while the lambdas chain
     * addAttributeModifier onto the new instance.
     */
    public static final DeferredHolder<MobEffect, MobEffect> BINDING_EYES = EFFECTS.register(ArcanaRegistry.EFFECT_BINDING_EYES, BindingEyesPotion::new);
    public static final DeferredHolder<MobEffect, MobEffect> BOUND = EFFECTS.register(ArcanaRegistry.EFFECT_BOUND, BoundPotion::new);
    public static final DeferredHolder<MobEffect, MobEffect> REVERSION_EYES = EFFECTS.register(ArcanaRegistry.EFFECT_REVERSION_EYES, ReversionEyesPotion::new);
    public static final DeferredHolder<MobEffect, MobEffect> REVERTED = EFFECTS.register(ArcanaRegistry.EFFECT_REVERTED, RevertedPotion::new);
    public static final DeferredHolder<MobEffect, MobEffect> FAY_SIGHT_EYES = EFFECTS.register(ArcanaRegistry.EFFECT_FAY_SIGHT_EYES, FaySightEyesPotion::new);
    public static final DeferredHolder<MobEffect, MobEffect> BLACK_FLAME_EYES = EFFECTS.register(ArcanaRegistry.EFFECT_BLACK_FLAME_EYES, BlackFlameEyesPotion::new);
    public static final DeferredHolder<MobEffect, MobEffect> BLACK_BURNING = EFFECTS.register(ArcanaRegistry.EFFECT_BLACK_BURNING, BlackBurningPotion::new);
    public static final DeferredHolder<MobEffect, MobEffect> CLAIRVOYANCE = EFFECTS.register(ArcanaRegistry.EFFECT_CLAIRVOYANCE, ClairvoyanceEyesPotion::new);
    public static final DeferredHolder<MobEffect, MobEffect> DEATH_COLLECTION_EYES = EFFECTS.register(ArcanaRegistry.EFFECT_DEATH_COLLECTION_EYES, DeathCollectionEyesPotion::new);
    public static final DeferredHolder<MobEffect, MobEffect> FEAR = EFFECTS.register(ArcanaRegistry.EFFECT_FEAR, FearPotion::new);
    public static final DeferredHolder<MobEffect, MobEffect> INTERESTING_BLOCK = EFFECTS.register(ArcanaRegistry.EFFECT_INTERESTING_BLOCK, InterestingBlockPotion::new);
    public static final DeferredHolder<MobEffect, MobEffect> PEACEFUL_GARDEN = EFFECTS.register(ArcanaRegistry.EFFECT_PEACEFUL_GARDEN, GardenPeacePotion::new);
    public static final DeferredHolder<MobEffect, MobEffect> BLEEDING = EFFECTS.register(ArcanaRegistry.EFFECT_BLEEDING, BleedingPotion::new);
    public static final DeferredHolder<MobEffect, MobEffect> IMMUNITY_EXCHANGE = EFFECTS.register(ArcanaRegistry.EFFECT_IMMUNITY_EXCHANGE, ImmunityExchangePotion::new);
    public static final DeferredHolder<MobEffect, MobEffect> INSIGHT = EFFECTS.register(ArcanaRegistry.EFFECT_INSIGHT, InsightEyesPotion::new);
    /**
     * Lowers luck by 8 with ADD_VALUE for as long as the effect lasts. The identifier is the key
     * under which the attribute holds this modifier, so it must differ from other modifiers on the
     * same attribute.
     */
    public static final DeferredHolder<MobEffect, MobEffect> MISFORTUNE = EFFECTS.register(ArcanaRegistry.EFFECT_MISFORTUNE, () -> new MisfortunePotion().addAttributeModifier(Attributes.LUCK,
            Identifier.fromNamespaceAndPath("selvitec", "misfortune"), -8, AttributeModifier.Operation.ADD_VALUE));
    public static final DeferredHolder<MobEffect, MobEffect> CONFUSION = EFFECTS.register(ArcanaRegistry.EFFECT_CONFUSION, ConfusionPotion::new);
    public static final DeferredHolder<MobEffect, MobEffect> WOUNDED = EFFECTS.register(ArcanaRegistry.EFFECT_WOUNDED, WoundedPotion::new);
    public static final DeferredHolder<MobEffect, MobEffect> CM_COOLDOWN = EFFECTS.register(ArcanaRegistry.EFFECT_CM_COOLDOWN, KingsbrandMistmotherCooldownPotion::new);
    /**
     * addAttributeModifier returns the effect, which lets this supplier chain two modifiers: +0.08
     * movement speed and +2.4 attack speed, both ADD_VALUE. Each has its own identifier, so both
     * apply together. RagePotion checks this holder in notifyIfRage when the effect is added.
     */
    public static final DeferredHolder<MobEffect, MobEffect> RAGE = EFFECTS.register(ArcanaRegistry.EFFECT_RAGE, () -> new RagePotion().addAttributeModifier(Attributes.MOVEMENT_SPEED,
            Identifier.fromNamespaceAndPath("selvitec", "rage_ms"), 0.08f, AttributeModifier.Operation.ADD_VALUE)
            .addAttributeModifier(Attributes.ATTACK_SPEED,
                    Identifier.fromNamespaceAndPath("selvitec", "rage_as"), 2.4f, AttributeModifier.Operation.ADD_VALUE));
    public static final DeferredHolder<MobEffect, MobEffect> WALL_STICK = EFFECTS.register(ArcanaRegistry.EFFECT_WALL_STICK, WallStickPotion::new);
    public static final DeferredHolder<MobEffect, MobEffect> AUTHORITY_JUMP = EFFECTS.register(ArcanaRegistry.EFFECT_AUTHORITY_JUMP, AuthorityJumpPotion::new);
    public static final DeferredHolder<MobEffect, MobEffect> ACTING = EFFECTS.register(ArcanaRegistry.EFFECT_ACTING, ActingPotion::new);
    public static final DeferredHolder<MobEffect, MobEffect> ABYSS = EFFECTS.register(ArcanaRegistry.EFFECT_ABYSS, AbyssPotion::new);
    public static final DeferredHolder<MobEffect, MobEffect> BA_COOLDOWN = EFFECTS.register(ArcanaRegistry.EFFECT_BA_COOLDOWN, BorrowedAuthorityCooldownPotion::new);
    public static final DeferredHolder<MobEffect, MobEffect> MANA_TAKEN_COOLDOWN = EFFECTS.register(ArcanaRegistry.EFFECT_MANA_TAKEN_COOLDOWN, ManaTakenCooldownPotion::new);
    public static final DeferredHolder<MobEffect, MobEffect> FLUNG = EFFECTS.register(ArcanaRegistry.EFFECT_FLUNG, FlungPotion::new);
    public static final DeferredHolder<MobEffect, MobEffect> FORESIGHT = EFFECTS.register(ArcanaRegistry.EFFECT_FORESIGHT, ForesightPotion::new);

    /**
     * Fogveil has three separate entries: a cooldown, an invisibility cooldown and the
     * invisibility effect itself. Each is registered under its own ArcanaRegistry key, so each can
     * be granted and checked on its own.
     */
    public static final DeferredHolder<MobEffect, MobEffect> ZAP_COOLDOWN = EFFECTS.register(ArcanaRegistry.EFFECT_ZAP_COOLDOWN, ZapCooldownPotion::new);
    public static final DeferredHolder<MobEffect, MobEffect> FOGVEIL_COOLDOWN = EFFECTS.register(ArcanaRegistry.EFFECT_FOGVEIL_COOLDOWN, FogveilCooldownPotion::new);
    public static final DeferredHolder<MobEffect, MobEffect> FOGVEIL_INVIS_COOLDOWN = EFFECTS.register(ArcanaRegistry.EFFECT_FOGVEIL_INVIS_COOLDOWN, FogveilInvisCooldownPotion::new);
    public static final DeferredHolder<MobEffect, MobEffect> FOGVEIL_INVISIBILITY = EFFECTS.register(ArcanaRegistry.EFFECT_FOGVEIL_INVISIBILITY, FogveilInvisPotion::new);
    public static final DeferredHolder<MobEffect, MobEffect> REPLICA_SHOCKWAVE_COOLDOWN = EFFECTS.register(ArcanaRegistry.EFFECT_REPLICA_SHOCKWAVE_COOLDOWN, ReplicaShockwaveCooldownPotion::new);

    /**
     * ProbabilityAlterPotion.applyProbabilityAlter checks this holder. When an entity no longer
     * has the effect, a leftover ProbabilityAlterRandom is replaced by a new RandomSource seeded
     * from the level's random.
     */
    public static final DeferredHolder<MobEffect, MobEffect> PROBABILITY_ALTER = EFFECTS.register(ArcanaRegistry.EFFECT_PROBABILITY_ALTER, ProbabilityAlterPotion::new);
    public static final DeferredHolder<MobEffect, MobEffect> SELECTIVE_DISPLACEMENT_COOLDOWN = EFFECTS.register(ArcanaRegistry.EFFECT_SELECTIVE_DISPLACEMENT_COOLDOWN, SelectiveDisplacementCooldownPotion::new);
    public static final DeferredHolder<MobEffect, MobEffect> SELECTIVE_DISPLACEMENT = EFFECTS.register(ArcanaRegistry.EFFECT_SELECTIVE_DISPLACEMENT, SelectiveDisplacementPotion::new);


    /**
     * Packs 8-bit channels into one 0xRRGGBB int for the effect constructors. For (252, 45, 45)
     * that is 16515072 + 11520 + 45 = 16526637, which is 0xFC2D2D. The channels are added rather
     * than masked, so each must lie between 0 and 255 or it carries into the next channel.
     */
    public static int getColorNumber(int r, int g, int b) {
        return (r << 16) + (g << 8) + b;
    }
}
