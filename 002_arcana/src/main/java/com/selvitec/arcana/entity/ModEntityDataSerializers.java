/*
 * Adds entity-data serializers for Vec3, UUID, optional UUID and integer lists, each built from a
 * network stream codec, and registers each one under the "selvitec" namespace through the
 * SERIALIZERS register.
 */
package com.selvitec.arcana.entity;

import com.selvitec.arcana.platform.registry.DeferredHolder;
import com.selvitec.arcana.platform.registry.DeferredRegister;
import com.selvitec.arcana.platform.registry.PlatformRegistries;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.syncher.EntityDataSerializer;
import net.minecraft.world.phys.Vec3;

public class ModEntityDataSerializers
{
    public static final DeferredRegister<EntityDataSerializer<?>> SERIALIZERS = DeferredRegister.create(PlatformRegistries.Keys.ENTITY_DATA_SERIALIZERS, "selvitec");
    /**
     * The serializers are built eagerly as static fields, and the register suppliers below return
     * these same instances. Entity classes can therefore pass VEC3 and the others straight to
     * defineId while the registry holds the identical objects.
     */
    public static final EntityDataSerializer<Vec3> VEC3 = EntityDataSerializer.forValueType(Vec3.STREAM_CODEC);
    public static final EntityDataSerializer<UUID> UUID = EntityDataSerializer.forValueType(UUIDUtil.STREAM_CODEC);
    public static final EntityDataSerializer<Optional<UUID>> OPTIONAL_UUID = EntityDataSerializer.forValueType(ByteBufCodecs.optional(UUIDUtil.STREAM_CODEC));
    /**
     * VAR_INT.apply(list()) writes the element count, then each element as a VarInt. For example,
     * [3, 300] is sent as count 2, then 3 in one byte and 300 in two bytes.
     */
    public static final EntityDataSerializer<List<Integer>> INT_LIST = EntityDataSerializer.forValueType(ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list()));
    public static final DeferredHolder<EntityDataSerializer<?>, EntityDataSerializer<Vec3>> VEC3_REGISTRY = SERIALIZERS.register("vec3", () -> VEC3);
    public static final DeferredHolder<EntityDataSerializer<?>, EntityDataSerializer<UUID>> UUID_REGISTRY = SERIALIZERS.register("uuid", () -> UUID);
    public static final DeferredHolder<EntityDataSerializer<?>, EntityDataSerializer<Optional<UUID>>> OPTIONAL_UUID_REGISTRY = SERIALIZERS.register("optional_uuid", () -> OPTIONAL_UUID);
    public static final DeferredHolder<EntityDataSerializer<?>, EntityDataSerializer<List<Integer>>> INT_LIST_REGISTRY = SERIALIZERS.register("int_list", () -> INT_LIST);

}
