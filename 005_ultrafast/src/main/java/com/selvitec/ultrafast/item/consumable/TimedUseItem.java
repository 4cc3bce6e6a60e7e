/*
 * Implements a consumable used by holding or toggling, which then heals, feeds, clears and grants
 * status effects and starts a category cooldown. The ConsumableSpec given at construction supplies
 * the stats, the stack size or durability, and the cooldown group parsed once from its category
 * string. The use method gates each press on the draw state from CombatProperties and on that
 * cooldown. Hold mode ends through the game's normal use timer, while onUseTick ends toggle mode
 * by calling finishUsingItem itself, on the server only.
 */
package com.selvitec.ultrafast.item.consumable;

import com.selvitec.ultrafast.combat.CombatProperties;
import com.selvitec.ultrafast.throwable.ThrowableCooldowns;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.level.Level;

/**
 * Held consumable with a fast use_duration and the drink animation. Releasing
 * early consumes nothing; the category cooldown starts only when the use finishes.
 */
public class TimedUseItem extends Item {
    /** use_mode "toggle": a long use duration; onUseTick finishes the use after use_duration. */
    private static final int TOGGLE_USE_TICKS = 72000;

    private final ConsumableSpec spec;
    private final Identifier cooldownGroup;

    public TimedUseItem(Item.Properties properties, ConsumableSpec spec) {
        super(withDurability(properties, spec));
        this.spec = spec;
        this.cooldownGroup = groupOf(spec);
    }

    private static Item.Properties withDurability(Item.Properties properties, ConsumableSpec spec) {
        if (spec.maxDurability() > 0) {
            // A durability item always stacks to 1 and ignores stack_size; for example,
            // max_durability 5 with durability_damage 1 gives five uses before the item breaks.
            return properties.stacksTo(1).durability(spec.maxDurability());
        }
        return properties.stacksTo(spec.stackSize());
    }

    private static Identifier groupOf(ConsumableSpec spec) {
        // The category must contain a colon. For "selvitec:heal" this gives namespace "selvitec" and
        // path "heal". Without a colon, substring throws while the item is being constructed.
        int colon = spec.cooldownCategory().indexOf(':');
        return Identifier.fromNamespaceAndPath(spec.cooldownCategory().substring(0, colon),
            spec.cooldownCategory().substring(colon + 1));
    }

    public ConsumableSpec spec() {
        return spec;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity user) {
        // Toggle mode reports a long duration so the game's own timer does not end the use, and
        // onUseTick ends it at use_duration. Hold mode with use_duration 20 finishes after 20 held
        // ticks.
        return spec.toggle() ? TOGGLE_USE_TICKS : spec.useDuration();
    }

    @Override
    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        return ItemUseAnimation.DRINK;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Presses fail until CombatProperties reports the item drawn at the current game time.
        if (!CombatProperties.drawn(player, level.getGameTime())) {
            return InteractionResult.FAIL;
        }
        // A second press while this item is in use stops the use early.
        if (!ThrowableCooldowns.isOn(player, cooldownGroup)) {
            if (player.isUsingItem() && player.getUseItem().getItem() == this) {
                player.stopUsingItem();
                return InteractionResult.CONSUME;
            }
            player.startUsingItem(hand);
            return InteractionResult.CONSUME;
        }
        // While the group is on cooldown every press fails, including one meant to stop a use
        // already in progress.
        return InteractionResult.FAIL;
    }

    @Override
    public void inventoryTick(ItemStack stack, ServerLevel level, Entity entity, EquipmentSlot slot) {
        // Only a player's main-hand stack is ticked, passing this spec's draw_time to
        // CombatProperties.heldTick.
        if (slot == EquipmentSlot.MAINHAND && entity instanceof Player player) {
            CombatProperties.heldTick(stack, player, level.getGameTime(), spec.drawTime());
        }
    }

    @Override
    public void onUseTick(Level level, LivingEntity entity, ItemStack stack, int remainingUseDuration) {
        if (!spec.toggle() || level.isClientSide()) {
            return;
        }
        // With use_duration 40, this check first passes on the tick where the ticks spent using
        // the item reach 40.
        if (entity.getTicksUsingItem() >= spec.useDuration()) {
            // Toggle mode finishes manually once use_duration has elapsed.
            InteractionHand hand = entity.getUsedItemHand();
            // Effects and consumption come first, then the returned stack replaces the one in the
            // using hand, then the use stops so the long toggle timer never runs out.
            ItemStack finished = finishUsingItem(stack, level, entity);
            entity.setItemInHand(hand, finished);
            entity.stopUsingItem();
        }
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        if (level.isClientSide()) {
            return stack;
        }
        // Consumption is applied to a copy that becomes the return value, which the caller puts in
        // the hand.
        ItemStack result = stack.copy();
        // Creative players keep the item but still get healing and effects and still start the
        // cooldown.
        boolean creative = entity instanceof Player p && p.getAbilities().instabuild;

        if (spec.heal() > 0.0f) {
            entity.heal(spec.heal());
        }
        if (entity instanceof Player p && (spec.food() > 0 || spec.saturation() > 0.0f)) {
            p.getFoodData().eat(spec.food(), spec.saturation());
        }
        // Removals run before additions, so a spec that clears @harmful and also grants a harmful
        // effect keeps the new one.
        for (String selector : spec.removeEffects()) {
            removeEffects(entity, selector);
        }
        for (ConsumableSpec.Effect e : spec.effects()) {
            // nextFloat returns a value in [0, 1), so chance 1.0 always applies and chance 0.25
            // applies on about one use in four.
            if (entity.getRandom().nextFloat() <= e.chance()) {
                entity.addEffect(new MobEffectInstance(effectHolder(e.id()),
                    e.duration(), e.amplifier()));
            }
        }
        if (!creative) {
            if (spec.maxDurability() > 0) {
                // Durability-bar consumer: slot breaks when durability runs out.
                result.hurtAndBreak(spec.durabilityDamage(), entity, entity.getUsedItemHand());
            } else {
                result.shrink(1);
            }
        }
        // Only players get a cooldown, and only when the spec's value is positive; a cooldown of 0
        // allows immediate reuse.
        if (entity instanceof Player p && spec.cooldownTicks() > 0) {
            ThrowableCooldowns.start(p, cooldownGroup, spec.cooldownTicks());
        }
        return result;
    }

    /** Removes one effect by id, or all effects of a category via "@category". */
    private static void removeEffects(LivingEntity entity, String selector) {
        if (selector.startsWith("@")) {
            net.minecraft.world.effect.MobEffectCategory category = switch (selector) {
                case "@harmful" -> net.minecraft.world.effect.MobEffectCategory.HARMFUL;
                case "@beneficial" -> net.minecraft.world.effect.MobEffectCategory.BENEFICIAL;
                case "@neutral" -> net.minecraft.world.effect.MobEffectCategory.NEUTRAL;
                // An unrecognised selector fails when the item is used, not when the spec is
                // loaded.
                default -> throw new IllegalStateException("unknown effect category " + selector);
            };
            // Matching effects are gathered first and removed afterwards, so the active-effect
            // collection is not changed while it is being iterated.
            java.util.List<net.minecraft.core.Holder<net.minecraft.world.effect.MobEffect>> matching =
                new java.util.ArrayList<>();
            for (net.minecraft.world.effect.MobEffectInstance inst : entity.getActiveEffects()) {
                if (inst.getEffect().value().getCategory() == category) {
                    matching.add(inst.getEffect());
                }
            }
            for (net.minecraft.core.Holder<net.minecraft.world.effect.MobEffect> h : matching) {
                entity.removeEffect(h);
            }
        } else {
            entity.removeEffect(effectHolder(selector));
        }
    }

    private static net.minecraft.core.Holder<net.minecraft.world.effect.MobEffect> effectHolder(String id) {
        int colon = id.indexOf(':');
        // Without a colon in the id, substring(0, -1) throws; an unknown id fails only at use
        // time, not when the spec is loaded.
        Identifier key = Identifier.fromNamespaceAndPath(id.substring(0, colon), id.substring(colon + 1));
        return BuiltInRegistries.MOB_EFFECT.get(key)
            .orElseThrow(() -> new IllegalStateException("unknown effect " + id));
    }
}
