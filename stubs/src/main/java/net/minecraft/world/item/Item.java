// Stand-in for Minecraft's Item: an item kind with default components and the hooks the game calls on use.
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.UseCooldown;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

public class Item implements ItemLike {
    private final DataComponentMap components;
    private final ResourceKey<Item> key;
    private final boolean blockDescription;

    public Item(Properties properties) {
        this.components = properties.components.build();
        this.key = properties.id;
        this.blockDescription = properties.blockDescription;
    }

    @Override
    public Item asItem() {
        return this;
    }

    public DataComponentMap components() {
        return components;
    }

    public int getDefaultMaxStackSize() {
        return components.getOrDefault(DataComponents.MAX_STACK_SIZE, 1);
    }

    public Holder<Item> builtInRegistryHolder() {
        return BuiltInRegistries.ITEM.wrapAsHolder(this);
    }

    public ItemStack getDefaultInstance() {
        return new ItemStack(this);
    }

    public String getDescriptionId() {
        Identifier id = key != null ? key.identifier() : BuiltInRegistries.ITEM.getKey(this);
        return id == null ? "item.unregistered" : id.toLanguageKey(blockDescription ? "block" : "item");
    }

    public Component getName(ItemStack stack) {
        return Component.translatable(getDescriptionId());
    }

    public Component getName() {
        return Component.translatable(getDescriptionId());
    }

    /** Right click with the item in hand. */
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // Food is eaten over time when the player is hungry (or it may always be eaten).
        net.minecraft.world.food.FoodProperties food = components().get(DataComponents.FOOD);
        if (food != null && (food.canAlwaysEat() || player.getFoodData().needsFood() || player.getAbilities().instabuild)) {
            player.startUsingItem(hand);
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }

    public InteractionResult useOn(UseOnContext context) {
        // Items override the game's form, which takes the context from item.context.
        return useOn(net.minecraft.world.item.context.UseOnContext.of(context));
    }

    public InteractionResult useOn(net.minecraft.world.item.context.UseOnContext context) {
        return InteractionResult.PASS;
    }

    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        net.minecraft.world.food.FoodProperties food = stack.get(DataComponents.FOOD);
        if (food != null && entity instanceof Player player) {
            player.getFoodData().eat(food.nutrition(), food.nutrition() == 0 ? 0.0F : food.saturation() / (food.nutrition() * 2.0F));
            if (!player.getAbilities().instabuild) {
                stack.shrink(1);
            }
        }
        return stack;
    }

    public boolean releaseUsing(ItemStack stack, Level level, LivingEntity entity, int remainingUseTicks) {
        return false;
    }

    public void onUseTick(Level level, LivingEntity entity, ItemStack stack, int remainingUseTicks) {
    }

    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return stack.has(DataComponents.FOOD) ? 32 : 0;
    }

    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        return stack.has(DataComponents.FOOD) ? ItemUseAnimation.EAT : ItemUseAnimation.NONE;
    }

    /** Called each server tick for a stack in an entity's inventory; slot is null outside equipment slots. */
    public void inventoryTick(ItemStack stack, ServerLevel level, Entity entity, EquipmentSlot slot) {
    }

    public void hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
    }

    public void postHurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
    }

    public boolean isFoil(ItemStack stack) {
        return false;
    }

    @Override
    public String toString() {
        Identifier id = BuiltInRegistries.ITEM.getKey(this);
        return id == null ? super.toString() : id.toString();
    }

    /** What a tooltip is shown in: the level, if any. */
    public interface TooltipContext {
        TooltipContext EMPTY = () -> null;

        net.minecraft.world.level.Level level();

        static TooltipContext of(net.minecraft.world.level.Level level) {
            return () -> level;
        }
    }

    /** The settings an item is built from: its id and default components. */
    public static class Properties {
        final DataComponentMap.Builder components = DataComponentMap.builder();
        ResourceKey<Item> id;
        boolean blockDescription;

        public Properties() {
            components.set(DataComponents.MAX_STACK_SIZE, 64);
            components.set(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY);
        }

        public Properties setId(ResourceKey<Item> id) {
            this.id = id;
            return this;
        }

        public <T> Properties component(DataComponentType<T> type, T value) {
            components.set(type, value);
            return this;
        }

        public Properties stacksTo(int max) {
            return component(DataComponents.MAX_STACK_SIZE, max);
        }

        /** A damageable item: stacks to 1, with max damage and zero damage. */
        public Properties durability(int max) {
            component(DataComponents.MAX_DAMAGE, max);
            component(DataComponents.MAX_STACK_SIZE, 1);
            return component(DataComponents.DAMAGE, 0);
        }

        public Properties attributes(ItemAttributeModifiers modifiers) {
            return component(DataComponents.ATTRIBUTE_MODIFIERS, modifiers);
        }

        /** An edible item. */
        public Properties food(net.minecraft.world.food.FoodProperties food) {
            return component(DataComponents.FOOD, food);
        }

        /** What a crafting result leaves behind in the grid (a bucket for a filled one). */
        public Properties craftRemainder(Item remainder) {
            this.craftingRemainder = remainder;
            return this;
        }

        Item craftingRemainder;

        /**
         * A component that needs the registries (tags of damage types and the like). The stand-in
         * builds items before any registries are loaded, so these are not applied.
         */
        public <T> Properties delayedComponent(DataComponentType<T> type,
                java.util.function.Function<net.minecraft.core.HolderLookup.Provider, T> factory) {
            return this;
        }

        public Properties useCooldown(float seconds) {
            return component(DataComponents.USE_COOLDOWN, new UseCooldown(seconds));
        }

        /** Names the item after its block: block.ns.path. */
        public Properties useBlockDescriptionPrefix() {
            this.blockDescription = true;
            return this;
        }

        public Properties enchantable(int value) {
            return component(DataComponents.ENCHANTABLE, new net.minecraft.world.item.enchantment.Enchantable(value));
        }

        public Properties repairable(net.minecraft.tags.TagKey<Item> items) {
            return component(DataComponents.REPAIRABLE, new net.minecraft.world.item.enchantment.Repairable(items));
        }

        public Properties rarity(Rarity rarity) {
            return component(DataComponents.RARITY, rarity);
        }

        /** The stand-in has no fire or lava to destroy dropped items, so there is nothing to resist. */
        public Properties fireResistant() {
            return this;
        }
    }

    /** Adds the item's own lines to its tooltip; a plain item adds none. */
    public void appendHoverText(ItemStack stack, TooltipContext context, net.minecraft.world.item.component.TooltipDisplay display,
                                java.util.function.Consumer<Component> out, TooltipFlag flag) {
    }
}
