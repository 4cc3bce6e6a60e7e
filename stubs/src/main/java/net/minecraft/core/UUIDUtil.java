// Stand-in for Minecraft's UUIDUtil: codecs for UUIDs (saved as their string form here; sent as two longs).
package net.minecraft.core;

import com.mojang.serialization.Codec;
import io.netty.buffer.ByteBuf;
import net.minecraft.network.codec.StreamCodec;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public final class UUIDUtil {
    private UUIDUtil() {
    }

    /**
     * Minecraft's CODEC writes a UUID as an array of four ints, and only STRING_CODEC uses the
     * text form.
     */
    public static final Codec<UUID> CODEC = Codec.STRING.xmap(UUID::fromString, UUID::toString);
    public static final Codec<UUID> STRING_CODEC = CODEC;
    public static final Codec<Set<UUID>> CODEC_SET = Codec.list(CODEC).xmap(LinkedHashSet::new, List::copyOf);
    public static final StreamCodec<ByteBuf, UUID> STREAM_CODEC = StreamCodec.of(
            (buf, id) -> {
                buf.writeLong(id.getMostSignificantBits());
                buf.writeLong(id.getLeastSignificantBits());
            },
            buf -> new UUID(buf.readLong(), buf.readLong()));
}
