// Stand-in for Fabric API's AttachmentType: names a piece of data attached to entities, with its optional codec, initializer and sync.
package net.fabricmc.fabric.api.attachment.v1;

import com.mojang.serialization.Codec;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

import java.util.function.Supplier;

public interface AttachmentType<A> {
    Identifier identifier();

    Codec<A> persistenceCodec();

    default boolean isPersistent() {
        return persistenceCodec() != null;
    }

    Supplier<A> initializer();

    boolean copyOnDeath();

    /** The codec the attachment is synced with, or null when it is not synced. */
    default StreamCodec<? super RegistryFriendlyByteBuf, A> syncCodec() {
        return null;
    }

    default AttachmentSyncPredicate syncPredicate() {
        return null;
    }
}
