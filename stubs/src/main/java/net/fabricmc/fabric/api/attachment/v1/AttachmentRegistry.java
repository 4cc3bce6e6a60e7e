// Stand-in for Fabric API's AttachmentRegistry: creates attachment types (by id) with a builder.
package net.fabricmc.fabric.api.attachment.v1;

import com.mojang.serialization.Codec;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

public final class AttachmentRegistry {
    private static final Map<Identifier, AttachmentType<?>> TYPES = new LinkedHashMap<>();

    private AttachmentRegistry() {
    }

    public static <A> AttachmentType<A> create(Identifier id) {
        return create(id, builder -> {
        });
    }

    public static <A> AttachmentType<A> create(Identifier id, Consumer<Builder<A>> setup) {
        Builder<A> builder = new Builder<>();
        setup.accept(builder);
        return builder.buildAndRegister(id);
    }

    public static <A> AttachmentType<A> createDefaulted(Identifier id, Supplier<A> initializer) {
        return create(id, builder -> builder.initializer(initializer));
    }

    public static <A> AttachmentType<A> createPersistent(Identifier id, Codec<A> codec) {
        return create(id, builder -> builder.persistent(codec));
    }

    public static <A> Builder<A> builder() {
        return new Builder<>();
    }

    /** Every type created, by id (the persistence of entities reads them back through it). */
    public static Map<Identifier, AttachmentType<?>> types() {
        return Collections.unmodifiableMap(TYPES);
    }

    public static final class Builder<A> {
        private Codec<A> codec;
        private Supplier<A> initializer;
        private boolean copyOnDeath;
        private StreamCodec<? super RegistryFriendlyByteBuf, A> syncCodec;
        private AttachmentSyncPredicate syncPredicate;

        public Builder<A> persistent(Codec<A> codec) {
            this.codec = codec;
            return this;
        }

        public Builder<A> copyOnDeath() {
            this.copyOnDeath = true;
            return this;
        }

        public Builder<A> initializer(Supplier<A> initializer) {
            this.initializer = initializer;
            return this;
        }

        public Builder<A> syncWith(StreamCodec<? super RegistryFriendlyByteBuf, A> codec, AttachmentSyncPredicate predicate) {
            this.syncCodec = codec;
            this.syncPredicate = predicate;
            return this;
        }

        public AttachmentType<A> buildAndRegister(Identifier id) {
            if (TYPES.containsKey(id)) throw new IllegalArgumentException("Attachment type already registered: " + id);
            AttachmentType<A> type = new Impl<>(id, codec, initializer, copyOnDeath, syncCodec, syncPredicate);
            TYPES.put(id, type);
            return type;
        }
    }

    private record Impl<A>(Identifier identifier, Codec<A> persistenceCodec, Supplier<A> initializer, boolean copyOnDeath,
                           StreamCodec<? super RegistryFriendlyByteBuf, A> syncCodec,
                           AttachmentSyncPredicate syncPredicate) implements AttachmentType<A> {
        @Override
        public String toString() {
            return "AttachmentType[" + identifier + "]";
        }
    }
}
