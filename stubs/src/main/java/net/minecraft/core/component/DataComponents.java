// Stand-in for Minecraft's DataComponents: the game's item component types.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Unit;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.UseCooldown;

import java.util.function.UnaryOperator;

public final class DataComponents {
    private DataComponents() {
    }

    public static final DataComponentType<CustomData> CUSTOM_DATA = register("custom_data",
            b -> b.persistent(CustomData.CODEC).networkSynchronized(CustomData.STREAM_CODEC));
    public static final DataComponentType<Integer> MAX_STACK_SIZE = register("max_stack_size",
            b -> b.persistent(Codec.intRange(1, 99)).networkSynchronized(ByteBufCodecs.VAR_INT));
    public static final DataComponentType<Integer> MAX_DAMAGE = register("max_damage",
            b -> b.persistent(Codec.INT).networkSynchronized(ByteBufCodecs.VAR_INT));
    public static final DataComponentType<Integer> DAMAGE = register("damage",
            b -> b.persistent(Codec.INT).networkSynchronized(ByteBufCodecs.VAR_INT));
    public static final DataComponentType<Unit> UNBREAKABLE = register("unbreakable",
            b -> b.persistent(Unit.CODEC).networkSynchronized(net.minecraft.network.codec.StreamCodec.unit(Unit.INSTANCE)));
    public static final DataComponentType<Component> CUSTOM_NAME = register("custom_name",
            b -> b.persistent(Component.CODEC));
    public static final DataComponentType<Component> ITEM_NAME = register("item_name",
            b -> b.persistent(Component.CODEC));
    public static final DataComponentType<Identifier> ITEM_MODEL = register("item_model",
            b -> b.persistent(Identifier.CODEC).networkSynchronized(Identifier.STREAM_CODEC));
    public static final DataComponentType<ItemAttributeModifiers> ATTRIBUTE_MODIFIERS = register("attribute_modifiers",
            b -> b);
    public static final DataComponentType<UseCooldown> USE_COOLDOWN = register("use_cooldown",
            b -> b.persistent(UseCooldown.CODEC));

    private static <T> DataComponentType<T> register(String name, UnaryOperator<DataComponentType.Builder<T>> builder) {
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, Identifier.withDefaultNamespace(name),
                builder.apply(DataComponentType.builder()).build());
    }
}
