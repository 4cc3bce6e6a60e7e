// Stand-in for Minecraft's ByteBufCodecs: stream codecs for numbers, strings, tags and collections.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.function.IntFunction;
import java.util.function.ToIntFunction;

/**
 * Stream codecs that write primitives, strings, byte and long arrays, NBT compounds, optionals,
 * eithers, collections and id-mapped values to a ByteBuf, reading them back in the same order.
 */
public interface ByteBufCodecs {
    StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    StreamCodec<ByteBuf, Byte> BYTE = StreamCodec.of((buf, v) -> buf.writeByte(v), ByteBuf::readByte);
    StreamCodec<ByteBuf, Short> SHORT = StreamCodec.of((buf, v) -> buf.writeShort(v), ByteBuf::readShort);
    StreamCodec<ByteBuf, Integer> INT = StreamCodec.of(ByteBuf::writeInt, ByteBuf::readInt);
    StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(FriendlyByteBuf::writeVarInt, FriendlyByteBuf::readVarInt);
    StreamCodec<ByteBuf, Long> LONG = StreamCodec.of(ByteBuf::writeLong, ByteBuf::readLong);
    StreamCodec<ByteBuf, Long> VAR_LONG = StreamCodec.of(FriendlyByteBuf::writeVarLong, FriendlyByteBuf::readVarLong);
    StreamCodec<ByteBuf, Float> FLOAT = StreamCodec.of(ByteBuf::writeFloat, ByteBuf::readFloat);
    StreamCodec<ByteBuf, Double> DOUBLE = StreamCodec.of(ByteBuf::writeDouble, ByteBuf::readDouble);
    StreamCodec<ByteBuf, String> STRING_UTF8 = stringUtf8(Short.MAX_VALUE);
    StreamCodec<ByteBuf, byte[]> BYTE_ARRAY = StreamCodec.of((buf, v) -> {
        FriendlyByteBuf.writeVarInt(buf, v.length);
        buf.writeBytes(v);
    }, buf -> {
        // The count is used as read; Minecraft's byte-array codec refuses a count above the
        // readable bytes.
        byte[] b = new byte[FriendlyByteBuf.readVarInt(buf)];
        buf.readBytes(b);
        return b;
    });
    StreamCodec<ByteBuf, long[]> LONG_ARRAY = StreamCodec.of((buf, v) -> {
        FriendlyByteBuf.writeVarInt(buf, v.length);
        for (long l : v) buf.writeLong(l);
    }, buf -> {
        long[] a = new long[FriendlyByteBuf.readVarInt(buf)];
        for (int i = 0; i < a.length; i++) a[i] = buf.readLong();
        return a;
    });
    StreamCodec<ByteBuf, CompoundTag> COMPOUND_TAG = StreamCodec.of(FriendlyByteBuf::writeNbt, buf -> {
        CompoundTag tag = FriendlyByteBuf.readNbt(buf);
        if (tag == null) throw new IllegalStateException("Expected a compound tag, got none");
        return tag;
    });
    StreamCodec<ByteBuf, Optional<CompoundTag>> OPTIONAL_COMPOUND_TAG = StreamCodec.of(
            (buf, v) -> FriendlyByteBuf.writeNbt(buf, v.orElse(null)),
            buf -> Optional.ofNullable(FriendlyByteBuf.readNbt(buf)));

    static StreamCodec<ByteBuf, String> stringUtf8(int maxLength) {
        return StreamCodec.of((buf, s) -> FriendlyByteBuf.writeUtf(buf, s, maxLength),
                buf -> FriendlyByteBuf.readUtf(buf, maxLength));
    }

    static <B extends ByteBuf, V> StreamCodec<B, Optional<V>> optional(StreamCodec<? super B, V> codec) {
        return StreamCodec.of((buf, v) -> {
            buf.writeBoolean(v.isPresent());
            v.ifPresent(value -> codec.encode(buf, value));
        }, buf -> buf.readBoolean() ? Optional.of(codec.decode(buf)) : Optional.empty());
    }

    /** A flag, then the left or the right value. */
    static <B extends ByteBuf, L, R> StreamCodec<B, com.mojang.datafixers.util.Either<L, R>> either(
            StreamCodec<? super B, L> left, StreamCodec<? super B, R> right) {
        return StreamCodec.of((buf, v) -> {
            buf.writeBoolean(v.left().isPresent());
            v.ifLeft(l -> left.encode(buf, l)).ifRight(r -> right.encode(buf, r));
        }, buf -> buf.readBoolean() ? com.mojang.datafixers.util.Either.left(left.decode(buf)) : com.mojang.datafixers.util.Either.right(right.decode(buf)));
    }

    static <B extends ByteBuf, V, C extends Collection<V>> StreamCodec<B, C> collection(
            IntFunction<C> factory, StreamCodec<? super B, V> element) {
        return collection(factory, element, Integer.MAX_VALUE);
    }

    /** A VarInt count, then each element; a count above maxSize throws. */
    static <B extends ByteBuf, V, C extends Collection<V>> StreamCodec<B, C> collection(
            IntFunction<C> factory, StreamCodec<? super B, V> element, int maxSize) {
        return StreamCodec.of((buf, c) -> {
            if (c.size() > maxSize) throw new IllegalStateException(c.size() + " elements exceed max size " + maxSize);
            FriendlyByteBuf.writeVarInt(buf, c.size());
            for (V v : c) element.encode(buf, v);
        }, buf -> {
            int n = FriendlyByteBuf.readVarInt(buf);
            if (n > maxSize) throw new IllegalStateException(n + " elements exceed max size " + maxSize);
            C c = factory.apply(Math.min(n, 65536));
            for (int i = 0; i < n; i++) c.add(element.decode(buf));
            return c;
        });
    }

    static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list() {
        return codec -> collection(ArrayList::new, codec);
    }

    static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list(int maxSize) {
        return codec -> collection(ArrayList::new, codec, maxSize);
    }

    /** Writes a value as its number in an id map. */
    static <T> StreamCodec<ByteBuf, T> idMapper(IntFunction<T> byId, ToIntFunction<T> toId) {
        return StreamCodec.of((buf, v) -> FriendlyByteBuf.writeVarInt(buf, toId.applyAsInt(v)),
                buf -> byId.apply(FriendlyByteBuf.readVarInt(buf)));
    }

    /** A value sent as its number in the id map. */
    static <T> StreamCodec<ByteBuf, T> idMapper(net.minecraft.core.IdMapper<T> ids) {
        return idMapper(ids::byId, ids::getId);
    }
}
