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
    private final Item craftingRemainder;

    public Item(Properties properties) {
        this.components = properties.components.build();
        this.key = properties.id;
        this.blockDescription = properties.blockDescription;
        this.craftingRemainder = properties.craftingRemainder;
    }

    /** What stays in the crafting grid when the stack is used in a recipe; null when nothing does. */
    public ItemStackTemplate getCraftingRemainder(ItemStack stack) {
        return craftingRemainder == null ? null : new ItemStackTemplate(craftingRemainder);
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

    /** The item that places a block, or air when it has none. */
    public static Item byBlock(net.minecraft.world.level.block.Block block) {
        Item item = block.asItem();
        return item == null ? Items.AIR : item;
    }

    /** What a tooltip is shown in: the level, if any. */
    public interface TooltipContext {
        TooltipContext EMPTY = () -> null;

        net.minecraft.world.level.Level level();

        static TooltipContext of(net.minecraft.world.level.Level level) {
            return () -> level;
        }
    }

    /** Ids of the attribute modifiers a weapon's base damage and speed use. */
    public static final net.minecraft.resources.Identifier BASE_ATTACK_DAMAGE_ID = net.minecraft.resources.Identifier.withDefaultNamespace("base_attack_damage");
    public static final net.minecraft.resources.Identifier BASE_ATTACK_SPEED_ID = net.minecraft.resources.Identifier.withDefaultNamespace("base_attack_speed");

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

        /** Dropped, the item is not destroyed by fire or lava. */
        public Properties fireResistant() {
            return component(net.minecraft.core.component.DataComponents.DAMAGE_RESISTANT, net.minecraft.tags.DamageTypeTags.IS_FIRE);
        }

        net.minecraft.world.entity.EntityType<?> spawnEggType;

        /** A spawn egg for this entity kind (read by SpawnEggItem). */
        public Properties spawnEgg(net.minecraft.world.entity.EntityType<?> type) {
            this.spawnEggType = type;
            return this;
        }

        /**
         * Repaired in an anvil by this one item. The stand-in's Repairable holds a tag, so this names
         * the tag "repairs/<item path>" in the item's namespace; a data pack may fill it.
         */
        public Properties repairable(Item item) {
            Identifier itemId = BuiltInRegistries.ITEM.getKey(item);
            Identifier tagId = itemId == null ? Identifier.withDefaultNamespace("repairs/unregistered")
                    : Identifier.fromNamespaceAndPath(itemId.getNamespace(), "repairs/" + itemId.getPath());
            return repairable(net.minecraft.tags.TagKey.create(net.minecraft.core.registries.Registries.ITEM, tagId));
        }

        /**
         * A tool of the material: its durability, repair items and enchantability, a mining rule
         * for the blocks of the tag, and attack damage and speed modifiers.
         */
        public Properties tool(ToolMaterial material, net.minecraft.tags.TagKey<net.minecraft.world.level.block.Block> mineable,
                float attackDamage, float attackSpeed, float disableBlockingForSeconds) {
            durability(material.durability());
            repairable(material.repairItems());
            enchantable(material.enchantmentValue());
            java.util.List<net.minecraft.world.item.component.Tool.Rule> rules = java.util.List.of(
                    new net.minecraft.world.item.component.Tool.Rule(taggedBlocks(material.incorrectBlocksForDrops()),
                            java.util.Optional.empty(), java.util.Optional.of(false)),
                    new net.minecraft.world.item.component.Tool.Rule(taggedBlocks(mineable),
                            java.util.Optional.of(material.speed()), java.util.Optional.of(true)));
            component(DataComponents.TOOL, new net.minecraft.world.item.component.Tool(rules, 1.0F, 1, true));
            component(DataComponents.WEAPON, new net.minecraft.world.item.component.Weapon(2, disableBlockingForSeconds));
            return attributes(toolAttributes(material.attackDamageBonus() + attackDamage, attackSpeed));
        }

        /** A sword of the material: durability, repair items, enchantability, damage and speed; a weapon that cuts cobweb quickly. */
        public Properties sword(ToolMaterial material, float attackDamage, float attackSpeed) {
            durability(material.durability());
            repairable(material.repairItems());
            enchantable(material.enchantmentValue());
            java.util.List<net.minecraft.world.item.component.Tool.Rule> rules = java.util.List.of(
                    new net.minecraft.world.item.component.Tool.Rule(
                            net.minecraft.core.HolderSet.direct(net.minecraft.world.level.block.Blocks.COBWEB.builtInRegistryHolder()),
                            java.util.Optional.of(15.0F), java.util.Optional.of(true)));
            component(DataComponents.TOOL, new net.minecraft.world.item.component.Tool(rules, 1.0F, 2, false));
            component(DataComponents.WEAPON, new net.minecraft.world.item.component.Weapon(1));
            return attributes(toolAttributes(material.attackDamageBonus() + attackDamage, attackSpeed));
        }

        /** An axe: a tool for axe-mineable blocks that disables shields for five seconds. */
        public Properties axe(ToolMaterial material, float attackDamage, float attackSpeed) {
            return tool(material, net.minecraft.tags.BlockTags.MINEABLE_WITH_AXE, attackDamage, attackSpeed, 5.0F);
        }

        private static ItemAttributeModifiers toolAttributes(float damage, float speed) {
            return ItemAttributeModifiers.builder()
                    .add(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE,
                            new net.minecraft.world.entity.ai.attributes.AttributeModifier(BASE_ATTACK_DAMAGE_ID, damage,
                                    net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_VALUE),
                            net.minecraft.world.entity.EquipmentSlotGroup.MAINHAND)
                    .add(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_SPEED,
                            new net.minecraft.world.entity.ai.attributes.AttributeModifier(BASE_ATTACK_SPEED_ID, speed,
                                    net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_VALUE),
                            net.minecraft.world.entity.EquipmentSlotGroup.MAINHAND)
                    .build();
        }

        /** The blocks of a tag, as a holder set that asks each holder whether it is in the tag. */
        private static net.minecraft.core.HolderSet<net.minecraft.world.level.block.Block> taggedBlocks(
                net.minecraft.tags.TagKey<net.minecraft.world.level.block.Block> tag) {
            return new net.minecraft.core.HolderSet<>() {
                @Override public java.util.stream.Stream<Holder<net.minecraft.world.level.block.Block>> stream() {
                    return net.minecraft.core.registries.BuiltInRegistries.BLOCK.stream()
                            .map(net.minecraft.world.level.block.Block::builtInRegistryHolder).filter(h -> h.is(tag));
                }
                @Override public int size() { return (int) stream().count(); }
                @Override public boolean isBound() { return true; }
                @Override public com.mojang.datafixers.util.Either<net.minecraft.tags.TagKey<net.minecraft.world.level.block.Block>,
                        java.util.List<Holder<net.minecraft.world.level.block.Block>>> unwrap() {
                    return com.mojang.datafixers.util.Either.left(tag);
                }
                @Override public java.util.Optional<Holder<net.minecraft.world.level.block.Block>> getRandomElement(
                        net.minecraft.util.RandomSource random) {
                    java.util.List<Holder<net.minecraft.world.level.block.Block>> all = stream().toList();
                    return all.isEmpty() ? java.util.Optional.empty() : java.util.Optional.of(all.get(random.nextInt(all.size())));
                }
                @Override public Holder<net.minecraft.world.level.block.Block> get(int index) { return stream().toList().get(index); }
                @Override public boolean contains(Holder<net.minecraft.world.level.block.Block> holder) { return holder.is(tag); }
                @Override public boolean canSerializeIn(net.minecraft.core.HolderOwner<net.minecraft.world.level.block.Block> owner) { return true; }
                @Override public java.util.Optional<net.minecraft.tags.TagKey<net.minecraft.world.level.block.Block>> unwrapKey() {
                    return java.util.Optional.of(tag);
                }
                @Override public java.util.Iterator<Holder<net.minecraft.world.level.block.Block>> iterator() { return stream().iterator(); }
            };
        }
    }

    /** Adds the item's own lines to its tooltip; a plain item adds none. */
    public void appendHoverText(ItemStack stack, TooltipContext context, net.minecraft.world.item.component.TooltipDisplay display,
                                java.util.function.Consumer<Component> out, TooltipFlag flag) {
    }

    /** Whether the item shows a bar under it: a damaged damageable item does. */
    public boolean isBarVisible(ItemStack stack) {
        return stack.isDamageableItem() && stack.getDamageValue() > 0;
    }

    /** The bar's length out of 13. */
    public int getBarWidth(ItemStack stack) {
        return Math.round(13.0F - stack.getDamageValue() * 13.0F / stack.getMaxDamage());
    }

    public int getBarColor(ItemStack stack) {
        float left = Math.max(0.0F, (stack.getMaxDamage() - (float) stack.getDamageValue()) / stack.getMaxDamage());
        return java.awt.Color.HSBtoRGB(left / 3.0F, 1.0F, 1.0F) & 0xFFFFFF;
    }

    public void onDestroyed(net.minecraft.world.entity.item.ItemEntity itemEntity) {
    }

    public boolean canBeEnchantedWith(ItemStack stack, net.minecraft.core.Holder<net.minecraft.world.item.enchantment.Enchantment> enchantment,
            net.fabricmc.fabric.api.item.v1.EnchantingContext context) {
        return context == net.fabricmc.fabric.api.item.v1.EnchantingContext.PRIMARY
                ? enchantment.value().isPrimaryItem(stack) : enchantment.value().canEnchant(stack);
    }

    public boolean allowComponentsUpdateAnimation(Player player, InteractionHand hand, ItemStack oldStack, ItemStack newStack) {
        return true;
    }

    protected static net.minecraft.world.phys.BlockHitResult getPlayerPOVHitResult(Level level, Player player, net.minecraft.world.level.ClipContext.Fluid fluid) {
        net.minecraft.world.phys.Vec3 eye = player.getEyePosition();
        net.minecraft.world.phys.Vec3 end = eye.add(player.getViewVector(1.0F).scale(4.5));
        return level.clip(new net.minecraft.world.level.ClipContext(eye, end, net.minecraft.world.level.ClipContext.Block.OUTLINE, fluid, player));
    }
}
