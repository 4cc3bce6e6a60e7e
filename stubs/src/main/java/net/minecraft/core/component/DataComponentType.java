// Stand-in for Minecraft's DataComponentType: a kind of data an item stack can carry, with its codecs.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public final class DataComponentType<T> {
    private final Codec<T> codec;
    private final StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec;

    private DataComponentType(Codec<T> codec, StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec) {
        this.codec = codec;
        this.streamCodec = streamCodec;
    }

    public static <T> Builder<T> builder() {
        return new Builder<>();
    }

    /** The codec that saves this component, or null when it is not saved. */
    public Codec<T> codec() {
        return codec;
    }

    public StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec() {
        return streamCodec;
    }

    public boolean isTransient() {
        return codec == null;
    }

    @Override
    public String toString() {
        net.minecraft.resources.Identifier id = net.minecraft.core.registries.BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(this);
        return id == null ? "[unregistered component]" : id.toString();
    }

    /** Builds a component type. */
    public static class Builder<T> {
        private Codec<T> codec;
        private StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec;

        public Builder<T> persistent(Codec<T> codec) {
            this.codec = codec;
            return this;
        }

        public Builder<T> networkSynchronized(StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec) {
            this.streamCodec = streamCodec;
            return this;
        }

        public Builder<T> cacheEncoding() {
            // A no-op here, while Minecraft wraps the save codec in an encoding cache.
            return this;
        }

        public DataComponentType<T> build() {
            // With only a save codec, the network codec stays null here; Minecraft derives one
            // from the save codec and throws if neither is set.
            return new DataComponentType<>(codec, streamCodec);
        }
    }
}
