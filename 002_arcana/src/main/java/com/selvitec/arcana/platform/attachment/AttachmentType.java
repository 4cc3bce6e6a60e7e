package com.selvitec.arcana.platform.attachment;

import java.util.function.Supplier;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentSyncPredicate;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;

/**
 * Arcana's data-attachment type, backed by a Fabric data-attachment. Built as
 * {@code AttachmentType.builder(factory).serialize(io).sync(codec).build()} and {@linkplain #register(Identifier)
 * registered} to a Fabric {@code AttachmentType<T>} reachable via {@link #fabric()}.
 *
 * <p>A Fabric attachment's role is fixed once, at registration: it is persistent when an
 * {@link IAttachmentSerializer} is set and synced to clients when a {@code StreamCodec} is set.
 */
public final class AttachmentType<T> {
    /**
     * Registry lookup used by the tag I/O of the persisted form. Empty until replaced, which only suits
     * registry-independent reads.
     */
    public static volatile Supplier<HolderLookup.Provider> registries = () -> RegistryAccess.EMPTY;

    /**
     * Called once per fresh value: by createDefault and, after registration, by Fabric's
     * initializer, so it must return a new object each time.
     */
    private final Supplier<T> defaults;

    private IAttachmentSerializer<T> serializer;
    private StreamCodec<? super RegistryFriendlyByteBuf, T> sync;
    private net.fabricmc.fabric.api.attachment.v1.AttachmentType<T> fabric;

    private AttachmentType(Supplier<T> defaults) {
        this.defaults = defaults;
    }

    /** Starts a builder around {@code defaults.get()} as the fresh-holder value. */
    public static <T> Builder<T> builder(Supplier<T> defaults) {
        return new Builder<>(new AttachmentType<>(defaults));
    }

    /** A fresh default value for a holder that has no attachment of this type. */
    public T createDefault() {
        return defaults.get();
    }

    /** The underlying Fabric type. Only valid after {@link #register(Identifier)}. */
    public net.fabricmc.fabric.api.attachment.v1.AttachmentType<T> fabric() {
        if (fabric == null) {
            throw new IllegalStateException("attachment type used before its registration");
        }
        return fabric;
    }

    /**
     * Registers this type with Fabric data-attachments. Idempotent. The persisted/synced wiring degrades when its
     * parts are absent: no serializer → not persisted; no codec → not synced.
     */
    public AttachmentType<T> register(Identifier id) {
        // A second call keeps the first id and wiring, even if a different id is passed or the
        // builder was changed after the first call.
        if (fabric != null) {
            return this;
        }
        // The serializer is captured in a local, so the persistent codec keeps the one set before
        // registration.
        IAttachmentSerializer<T> codec = serializer;
        fabric = AttachmentRegistry.create(id, builder -> {
            builder.initializer(defaults);
            // absent parts are simply not wired
            if (codec != null) {
                // The persisted form is a CompoundTag codec mapped both ways. Reads get DEFAULTS
                // as their holder, and registries are fetched on each call so that a later
                // replacement of the supplier is seen.
                builder.persistent(CompoundTag.CODEC.xmap(
                        tag -> codec.read(IAttachmentHolder.DEFAULTS, TagValueInput.create(
                                ProblemReporter.DISCARDING, registries.get(), tag)),
                        value -> {
                            TagValueOutput out = TagValueOutput.createWithContext(
                                    ProblemReporter.DISCARDING, registries.get());
                            // The boolean returned by write is not consulted; the tag is built
                            // from whatever was written.
                            codec.write(value, out);
                            return out.buildResult();
                        }));
            }
            if (sync != null) {
                // The synced value goes to all players, with no per-player filter.
                builder.syncWith(sync, AttachmentSyncPredicate.all());
            }
        });
        return this;
    }

    /**
     * Mutates the wrapped type in place. build() returns that same instance, so setters called
     * before register() still take effect.
     */
    public static final class Builder<T> {
        private final AttachmentType<T> type;

        private Builder(AttachmentType<T> type) {
            this.type = type;
        }

        /** The persisted form, written through tag I/O. */
        public Builder<T> serialize(IAttachmentSerializer<T> serializer) {
            type.serializer = serializer;
            return this;
        }

        /** The client-sync form. */
        public Builder<T> sync(StreamCodec<? super RegistryFriendlyByteBuf, T> codec) {
            type.sync = codec;
            return this;
        }

        public AttachmentType<T> build() {
            return type;
        }
    }
}
