// Stand-in for Minecraft's ItemStack: an item, a count, and components over the item's defaults.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentHolder;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.UnaryOperator;

public final class ItemStack implements DataComponentHolder {
    /** The item read back for a stack; air stands for "no item". */
    private static final Item AIR_ITEM = new Item(new Item.Properties());
    public static final ItemStack EMPTY = new ItemStack(AIR_ITEM, 0);

    /** Any saved tree, kept as NBT. */
    private static final Codec<net.minecraft.nbt.Tag> TAG = Codec.of(new Codec.Encode<>() {
        @Override
        public <T> DataResult<T> encode(net.minecraft.nbt.Tag input, com.mojang.serialization.DynamicOps<T> ops) {
            return DataResult.success(net.minecraft.nbt.NbtOps.INSTANCE.convertTo(ops, input));
        }
    }, new Codec.Decode<>() {
        @Override
        public <T> DataResult<net.minecraft.nbt.Tag> decode(com.mojang.serialization.DynamicOps<T> ops, T input) {
            return DataResult.success(ops.convertTo(net.minecraft.nbt.NbtOps.INSTANCE, input));
        }
    });

    /** A saved stack: item id, count, and the components that differ from the item's and can be saved. */
    public static final Codec<ItemStack> CODEC = RecordCodecBuilder.<ItemStack>create(i -> i.group(
            Identifier.CODEC.fieldOf("id").forGetter(s -> BuiltInRegistries.ITEM.getKey(s.getItem())),
            Codec.INT.optionalFieldOf("count", 1).forGetter(ItemStack::getCount),
            Codec.unboundedMap(Identifier.CODEC, TAG).optionalFieldOf("components", Map.of()).forGetter(ItemStack::savedComponents)
    ).apply(i, ItemStack::fromSaved)).validate(s -> s.isEmpty() ? DataResult.error(() -> "Item must not be minecraft:air") : DataResult.success(s));
    /** As CODEC, but an empty stack is saved as an empty map. */
    public static final Codec<ItemStack> OPTIONAL_CODEC = Codec.of(new Codec.Encode<>() {
        @Override
        public <T> DataResult<T> encode(ItemStack input, com.mojang.serialization.DynamicOps<T> ops) {
            return input.isEmpty() ? DataResult.success(ops.createMap(Map.of())) : CODEC.encodeStart(ops, input);
        }
    }, new Codec.Decode<>() {
        @Override
        public <T> DataResult<ItemStack> decode(com.mojang.serialization.DynamicOps<T> ops, T input) {
            DataResult<Map<String, T>> map = ops.getMap(input);
            if (map.isSuccess() && map.getOrThrow().isEmpty()) return DataResult.success(EMPTY);
            return CODEC.parse(ops, input);
        }
    });

    /** On the wire: VarInt count (0 = empty), item number, then the patched components. */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC = StreamCodec.of(
            ItemStack::write, ItemStack::read);
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> STREAM_CODEC = StreamCodec.of(
            (buf, s) -> {
                if (s.isEmpty()) throw new IllegalStateException("Empty ItemStack not allowed");
                write(buf, s);
            }, buf -> {
                ItemStack s = read(buf);
                if (s.isEmpty()) throw new IllegalStateException("Empty ItemStack not allowed");
                return s;
            });

    private final Item item;
    private int count;
    /** Overrides of the item's components: a value, or empty for a removed default. */
    private final Map<DataComponentType<?>, Optional<?>> patch = new LinkedHashMap<>();

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? AIR_ITEM : item.asItem();
        this.count = count;
    }

    public ItemStack(Holder<Item> item) {
        this(item.value(), 1);
    }

    public ItemStack(Holder<Item> item, int count) {
        this(item.value(), count);
    }

    public ItemStack(Holder<Item> item, int count, net.minecraft.core.component.DataComponentPatch components) {
        this(item.value(), count);
        applyComponents(components);
    }

    /** Adds the enchantment, or raises it to this level. */
    public void enchant(Holder<net.minecraft.world.item.enchantment.Enchantment> enchantment, int level) {
        net.minecraft.world.item.enchantment.EnchantmentHelper.updateEnchantments(this, m -> m.upgrade(enchantment, level));
    }

    public boolean isEnchanted() {
        net.minecraft.world.item.enchantment.ItemEnchantments e = get(net.minecraft.core.component.DataComponents.ENCHANTMENTS);
        return e != null && !e.isEmpty();
    }

    /** What this stack sets or removes over its item's components. */
    public net.minecraft.core.component.DataComponentPatch getComponentsPatch() {
        return net.minecraft.core.component.DataComponentPatch.of(patch);
    }

    /** Applies the sets and removals of the patch. */
    public void applyComponents(net.minecraft.core.component.DataComponentPatch components) {
        components.forEach((type, value) -> {
            if (value.isPresent()) {
                setRaw(type, value.get());
            } else {
                remove(type);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private <T> void setRaw(DataComponentType<T> type, Object value) {
        set(type, (T) value);
    }

    public Item getItem() {
        return isEmpty() ? AIR_ITEM : item;
    }

    public Holder<Item> getItemHolder() {
        return BuiltInRegistries.ITEM.wrapAsHolder(getItem());
    }

    /** How the arm swings when attacking with this stack: the game's ordinary swing. */
    public net.minecraft.world.item.component.SwingAnimation getAttackAnimation() {
        return net.minecraft.world.item.component.SwingAnimation.DEFAULT;
    }

    /** How the arm swings when using this stack: the game's ordinary swing. */
    public net.minecraft.world.item.component.SwingAnimation getInteractAnimation() {
        return net.minecraft.world.item.component.SwingAnimation.DEFAULT;
    }

    public boolean isEmpty() {
        return this == EMPTY || item == AIR_ITEM || count <= 0;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void grow(int n) {
        setCount(count + n);
    }

    public void shrink(int n) {
        grow(-n);
    }

    public void consume(int n, LivingEntity owner) {
        if (owner == null || !(owner instanceof Player p && p.getAbilities().instabuild)) {
            shrink(n);
        }
    }

    public ItemStack split(int n) {
        int taken = Math.min(n, getCount());
        ItemStack out = copyWithCount(taken);
        shrink(taken);
        return out;
    }

    public ItemStack copy() {
        if (isEmpty()) return EMPTY;
        ItemStack c = new ItemStack(item, count);
        c.patch.putAll(patch);
        return c;
    }

    public ItemStack copyWithCount(int n) {
        if (isEmpty()) return EMPTY;
        ItemStack c = copy();
        c.setCount(n);
        return c;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public boolean is(TagKey<Item> tag) {
        return getItemHolder().is(tag);
    }

    public boolean is(Holder<Item> holder) {
        return getItem() == holder.value();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        Optional<?> o = patch.get(type);
        if (o != null) return (T) o.orElse(null);
        return item.components().get(type);
    }

    @Override
    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T v = get(type);
        return v != null ? v : fallback;
    }

    @Override
    public boolean has(DataComponentType<?> type) {
        return get(type) != null;
    }

    @Override
    public DataComponentMap getComponents() {
        DataComponentMap.Builder b = DataComponentMap.builder().addAll(item.components());
        patch.forEach((type, value) -> setRaw(b, type, value.orElse(null)));
        return b.build();
    }

    @SuppressWarnings("unchecked")
    private static <T> void setRaw(DataComponentMap.Builder b, DataComponentType<T> type, Object value) {
        b.set(type, (T) value);
    }

    /** Sets a component and returns the previous value. */
    public <T> T set(DataComponentType<T> type, T value) {
        T old = get(type);
        if (Objects.equals(value, item.components().get(type))) {
            patch.remove(type);
        } else {
            patch.put(type, Optional.ofNullable(value));
        }
        return old;
    }

    public <T> T update(DataComponentType<T> type, T fallback, UnaryOperator<T> f) {
        return set(type, f.apply(getOrDefault(type, fallback)));
    }

    public <T> T remove(DataComponentType<? extends T> type) {
        T old = get(type);
        if (item.components().has(type)) {
            patch.put(type, Optional.empty());
        } else {
            patch.remove(type);
        }
        return old;
    }

    public int getMaxStackSize() {
        return getOrDefault(DataComponents.MAX_STACK_SIZE, 1);
    }

    public boolean isStackable() {
        // A damageable stack never counts as stackable here, while Minecraft excludes only
        // damageable stacks that are actually damaged.
        return getMaxStackSize() > 1 && !isDamageableItem();
    }

    public int getMaxDamage() {
        return getOrDefault(DataComponents.MAX_DAMAGE, 0);
    }

    public int getDamageValue() {
        return Math.max(0, Math.min(getOrDefault(DataComponents.DAMAGE, 0), getMaxDamage()));
    }

    public void setDamageValue(int damage) {
        set(DataComponents.DAMAGE, Math.max(0, Math.min(damage, getMaxDamage())));
    }

    public boolean isDamageableItem() {
        return has(DataComponents.MAX_DAMAGE) && !has(DataComponents.UNBREAKABLE) && has(DataComponents.DAMAGE);
    }

    public boolean isDamaged() {
        return isDamageableItem() && getDamageValue() > 0;
    }

    /** Adds damage; at max damage the stack breaks (one item is used up). Creative players take none. */
    public void hurtAndBreak(int amount, LivingEntity owner, EquipmentSlot slot) {
        if (!isDamageableItem() || amount <= 0 || (owner instanceof Player p && p.getAbilities().instabuild)) return;
        if (owner != null && owner.level().isClientSide()) return;
        // The damage is added unchanged here. Minecraft first lets enchantments such as Unbreaking
        // reduce it and reports the durability change to a server player's advancement criteria.
        int damage = getDamageValue() + amount;
        setDamageValue(damage);
        if (damage >= getMaxDamage()) {
            Item broken = getItem();
            shrink(1);
            setDamageValue(0);
            if (owner != null) owner.onEquippedItemBroken(broken, slot);
        }
    }

    public void hurtAndBreak(int amount, LivingEntity owner, InteractionHand hand) {
        hurtAndBreak(amount, owner, hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public Component getHoverName() {
        Component custom = get(DataComponents.CUSTOM_NAME);
        if (custom != null) return custom;
        Component name = get(DataComponents.ITEM_NAME);
        return name != null ? name : getItem().getName(this);
    }

    public Component getDisplayName() {
        // Only wraps the name in brackets. Minecraft's version also colours it by rarity, sets a
        // custom name in italics and adds a hover event that shows the item.
        return Component.literal("[").append(getHoverName()).append("]");
    }

    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // The item's result is passed straight through. After an instant, successful use,
        // Minecraft's version also applies the stack's use_cooldown and use_remainder components.
        return getItem().use(level, player, hand);
    }

    public ItemStack finishUsingItem(Level level, LivingEntity entity) {
        return getItem().finishUsingItem(this, level, entity);
    }

    public boolean releaseUsing(Level level, LivingEntity entity, int remaining) {
        return getItem().releaseUsing(this, level, entity, remaining);
    }

    public void onUseTick(Level level, LivingEntity entity, int remaining) {
        getItem().onUseTick(level, entity, this, remaining);
    }

    public int getUseDuration(LivingEntity entity) {
        return getItem().getUseDuration(this, entity);
    }

    public ItemUseAnimation getUseAnimation() {
        return getItem().getUseAnimation(this);
    }

    public void inventoryTick(Level level, Entity entity, EquipmentSlot slot) {
        if (level instanceof ServerLevel server) getItem().inventoryTick(this, server, entity, slot);
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem();
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (a.isEmpty() || b.isEmpty()) return a.isEmpty() && b.isEmpty();
        return isSameItem(a, b) && a.getComponents().keySet().equals(b.getComponents().keySet())
                && a.patch.equals(b.patch);
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        return a == b || (a.getCount() == b.getCount() && isSameItemSameComponents(a, b));
    }

    public static int hashItemAndComponents(ItemStack s) {
        return s.isEmpty() ? 0 : 31 * s.getItem().hashCode() + s.patch.hashCode();
    }

    // ---- saving: only components with a codec are saved ----

    private Map<Identifier, net.minecraft.nbt.Tag> savedComponents() {
        Map<Identifier, net.minecraft.nbt.Tag> out = new LinkedHashMap<>();
        patch.forEach((type, value) -> {
            Identifier id = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type);
            if (id == null || type.codec() == null) return;
            if (value.isEmpty()) {
                out.put(Identifier.fromNamespaceAndPath(id.getNamespace(), "!" + id.getPath()), new net.minecraft.nbt.CompoundTag());
            } else {
                out.put(id, encodeComponent(type, value.get()));
            }
        });
        return out;
    }

    @SuppressWarnings("unchecked")
    private static <T> net.minecraft.nbt.Tag encodeComponent(DataComponentType<T> type, Object value) {
        return type.codec().encodeStart(net.minecraft.nbt.NbtOps.INSTANCE, (T) value).getOrThrow();
    }

    private static ItemStack fromSaved(Identifier id, int count, Map<Identifier, net.minecraft.nbt.Tag> components) {
        Item item = BuiltInRegistries.ITEM.getValue(id);
        // An unknown item id throws IllegalStateException out of decoding here, as an unknown
        // component does below. Minecraft's stack codec returns a decoding error instead.
        if (item == null) throw new IllegalStateException("Unknown item " + id);
        ItemStack s = new ItemStack(item, count);
        components.forEach((cid, tag) -> {
            boolean removed = cid.getPath().startsWith("!");
            Identifier real = removed ? cid.withPath(cid.getPath().substring(1)) : cid;
            DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(real);
            if (type == null || type.codec() == null) throw new IllegalStateException("Unknown component " + real);
            if (removed) s.remove(type);
            else s.patch.put(type, Optional.of(type.codec().parse(net.minecraft.nbt.NbtOps.INSTANCE, tag).getOrThrow()));
        });
        return s;
    }

    private static void write(RegistryFriendlyByteBuf buf, ItemStack s) {
        if (s.isEmpty()) {
            buf.writeVarInt(0);
            return;
        }
        // This layout, with one entry count and then an id, a presence flag and an optional value
        // for each entry, differs from Minecraft's packets. Minecraft sends the added and removed
        // counts first, then the added entries, then the removed types.
        buf.writeVarInt(s.getCount());
        buf.writeVarInt(BuiltInRegistries.ITEM.getId(s.getItem()));
        buf.writeVarInt(s.patch.size());
        s.patch.forEach((type, value) -> {
            buf.writeVarInt(BuiltInRegistries.DATA_COMPONENT_TYPE.getId(type));
            buf.writeBoolean(value.isPresent());
            value.ifPresent(v -> encodeWire(buf, type, v));
        });
    }

    @SuppressWarnings("unchecked")
    private static <T> void encodeWire(RegistryFriendlyByteBuf buf, DataComponentType<T> type, Object value) {
        if (type.streamCodec() != null) {
            type.streamCodec().encode(buf, (T) value);
        } else {
            // Components without a stream codec travel as their saved NBT.
            ByteBufCodecs.COMPOUND_TAG.encode(buf, wrap(encodeComponent(type, value)));
        }
    }

    private static net.minecraft.nbt.CompoundTag wrap(net.minecraft.nbt.Tag tag) {
        net.minecraft.nbt.CompoundTag c = new net.minecraft.nbt.CompoundTag();
        c.put("v", tag);
        return c;
    }

    private static ItemStack read(RegistryFriendlyByteBuf buf) {
        int count = buf.readVarInt();
        if (count <= 0) return EMPTY;
        ItemStack s = new ItemStack(BuiltInRegistries.ITEM.byId(buf.readVarInt()), count);
        int n = buf.readVarInt();
        for (int i = 0; i < n; i++) {
            DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.byId(buf.readVarInt());
            s.patch.put(type, buf.readBoolean() ? Optional.of(decodeWire(buf, type)) : Optional.empty());
        }
        return s;
    }

    private static <T> T decodeWire(RegistryFriendlyByteBuf buf, DataComponentType<T> type) {
        if (type.streamCodec() != null) return type.streamCodec().decode(buf);
        return type.codec().parse(net.minecraft.nbt.NbtOps.INSTANCE, ByteBufCodecs.COMPOUND_TAG.decode(buf).get("v")).getOrThrow();
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }

    /** Takes {@code amount} off the stack as a new stack; a creative player keeps theirs. */
    public ItemStack consumeAndReturn(int amount, net.minecraft.world.entity.LivingEntity owner) {
        ItemStack taken = copyWithCount(amount);
        if (!(owner instanceof net.minecraft.world.entity.player.Player player && player.isCreative())) shrink(amount);
        return taken;
    }

    /** The stack was crafted by a player: its item's own reaction. */
    public void onCraftedBy(net.minecraft.world.entity.player.Player player, int amount) {
    }

    /** The tooltip: the name, the item's own lines, then whatever mods add. */
    public java.util.List<Component> getTooltipLines(Item.TooltipContext context, net.minecraft.world.entity.player.Player player,
                                                     TooltipFlag flag) {
        // Only the name, the item's own lines and the Fabric callback's lines are gathered here.
        // Minecraft also adds component lines such as enchantments, lore and attribute modifiers,
        // plus the item id and durability for advanced tooltips.
        java.util.List<Component> lines = new java.util.ArrayList<>();
        lines.add(getHoverName());
        getItem().appendHoverText(this, context, net.minecraft.world.item.component.TooltipDisplay.DEFAULT, lines::add, flag);
        net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback.EVENT.invoker().getTooltip(this, context, flag, lines);
        return lines;
    }

    public net.minecraft.world.item.enchantment.ItemEnchantments getEnchantments() {
        net.minecraft.world.item.enchantment.ItemEnchantments e = get(net.minecraft.core.component.DataComponents.ENCHANTMENTS);
        return e != null ? e : net.minecraft.world.item.enchantment.ItemEnchantments.EMPTY;
    }

    /** Whether the stack glints: the override when set, else when enchanted. */
    public boolean hasFoil() {
        Boolean override = get(net.minecraft.core.component.DataComponents.ENCHANTMENT_GLINT_OVERRIDE);
        // Item.isFoil is never consulted here, so an item class that overrides it changes nothing.
        // Minecraft falls back to the item's isFoil, which by default checks for enchantments.
        return override != null ? override : isEnchanted();
    }

    public boolean isCorrectToolForDrops(net.minecraft.world.level.block.state.BlockState state) {
        net.minecraft.world.item.component.Tool tool = get(net.minecraft.core.component.DataComponents.TOOL);
        return tool != null && tool.isCorrectForDrops(state);
    }

    public void forEachModifier(EquipmentSlot slot, java.util.function.BiConsumer<Holder<net.minecraft.world.entity.ai.attributes.Attribute>,
            net.minecraft.world.entity.ai.attributes.AttributeModifier> action) {
        // Only the stack's attribute-modifier component is walked. Minecraft's version also passes
        // on the modifiers its enchantments grant for the slot.
        getOrDefault(net.minecraft.core.component.DataComponents.ATTRIBUTE_MODIFIERS,
                net.minecraft.world.item.component.ItemAttributeModifiers.EMPTY).forEach(slot, action);
    }
}
