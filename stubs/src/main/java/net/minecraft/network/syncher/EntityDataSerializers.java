// Stand-in for Minecraft's EntityDataSerializers: serializers for synced entity values.
package net.minecraft.network.syncher;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.world.item.ItemStack;

/**
 * Block states travel as JSON text in this stub, where Minecraft sends a numeric state id.
 */
public final class EntityDataSerializers {
    private EntityDataSerializers() {
    }

    public static final EntityDataSerializer<Byte> BYTE = EntityDataSerializer.forValueType(ByteBufCodecs.BYTE);
    public static final EntityDataSerializer<Integer> INT = EntityDataSerializer.forValueType(ByteBufCodecs.VAR_INT);
    public static final EntityDataSerializer<Float> FLOAT = EntityDataSerializer.forValueType(ByteBufCodecs.FLOAT);
    public static final EntityDataSerializer<String> STRING = EntityDataSerializer.forValueType(ByteBufCodecs.STRING_UTF8);
    public static final EntityDataSerializer<Boolean> BOOLEAN = EntityDataSerializer.forValueType(ByteBufCodecs.BOOL);
    public static final EntityDataSerializer<ItemStack> ITEM_STACK = new EntityDataSerializer<>() {
        @Override
        public net.minecraft.network.codec.StreamCodec<? super net.minecraft.network.RegistryFriendlyByteBuf, ItemStack> codec() {
            return ItemStack.OPTIONAL_STREAM_CODEC;
        }

        @Override
        public ItemStack copy(ItemStack value) {
            return value.copy();
        }
    };

    /** A block state, sent as its saved form (block id and properties) in JSON text. */
    public static final EntityDataSerializer<net.minecraft.world.level.block.state.BlockState> BLOCK_STATE = EntityDataSerializer.forValueType(
            net.minecraft.network.codec.StreamCodec.of(
                    (buf, state) -> net.minecraft.network.FriendlyByteBuf.writeUtf(buf,
                            net.minecraft.world.level.block.state.BlockState.CODEC.encodeStart(com.mojang.serialization.JsonOps.INSTANCE, state)
                                    .getOrThrow().toString(), Short.MAX_VALUE),
                    buf -> net.minecraft.world.level.block.state.BlockState.CODEC.parse(com.mojang.serialization.JsonOps.INSTANCE,
                            com.google.gson.JsonParser.parseString(net.minecraft.network.FriendlyByteBuf.readUtf(buf, Short.MAX_VALUE))).getOrThrow()));
    public static final EntityDataSerializer<java.util.Optional<java.util.UUID>> OPTIONAL_UUID =
            EntityDataSerializer.forValueType(ByteBufCodecs.optional(net.minecraft.core.UUIDUtil.STREAM_CODEC));
    public static final EntityDataSerializer<net.minecraft.core.Direction> DIRECTION =
            EntityDataSerializer.forValueType(net.minecraft.core.Direction.STREAM_CODEC);
    public static final EntityDataSerializer<org.joml.Vector3fc> VECTOR3 = EntityDataSerializer.forValueType(
            net.minecraft.network.codec.StreamCodec.of(
                    (buf, v) -> { buf.writeFloat(v.x()); buf.writeFloat(v.y()); buf.writeFloat(v.z()); },
                    buf -> new org.joml.Vector3f(buf.readFloat(), buf.readFloat(), buf.readFloat())));
    public static final EntityDataSerializer<java.util.Optional<net.minecraft.world.entity.EntityReference<net.minecraft.world.entity.LivingEntity>>> OPTIONAL_LIVING_ENTITY_REFERENCE =
            EntityDataSerializer.forValueType(ByteBufCodecs.optional(net.minecraft.core.UUIDUtil.STREAM_CODEC)
                    .map(o -> o.map(u -> new net.minecraft.world.entity.EntityReference<net.minecraft.world.entity.LivingEntity>(u)),
                            o -> o.map(net.minecraft.world.entity.EntityReference::getUUID)));

    /** Every serializer by number; those of mods are numbered when first sent. */
    private static final net.minecraft.core.IdMapper<EntityDataSerializer<?>> SERIALIZERS = new net.minecraft.core.IdMapper<>();

    public static void registerSerializer(EntityDataSerializer<?> serializer) {
        if (SERIALIZERS.getId(serializer) < 0) {
            SERIALIZERS.add(serializer);
        }
    }

    public static EntityDataSerializer<?> getSerializer(int id) {
        return SERIALIZERS.byId(id);
    }

    /**
     * Registers the serializer first, so ids here follow the order of first use; Minecraft
     * registers its serializers up front and gives -1 for one it does not know.
     */
    public static int getSerializedId(EntityDataSerializer<?> serializer) {
        registerSerializer(serializer);
        return SERIALIZERS.getId(serializer);
    }
}
