/*
 * Creates and registers the mod's attachment types, each pairing a default-value factory with a
 * serializer, and exposes them as constant suppliers that other code passes to attachment lookups.
 * The arcane circle entity type is the only one built with a network stream codec as well; the
 * other four get a serializer but no sync codec. Registration is a side effect of static
 * initialization, so it runs once, the first time the class is used.
 */
package com.selvitec.arcana.dataattachments;

import com.selvitec.arcana.dataattachments.arcana.Arcana;
import com.selvitec.arcana.dataattachments.arcana.ArcanaProvider;
import com.selvitec.arcana.dataattachments.arcane_circleentity.ArcaneCircleData;
import com.selvitec.arcana.dataattachments.arcane_circleentity.ArcaneCircleDataProvider;
import com.selvitec.arcana.dataattachments.chunks.ChunkArcana;
import com.selvitec.arcana.dataattachments.chunks.ChunkArcanaProvider;
import com.selvitec.arcana.dataattachments.livingarcana.LivingArcana;
import com.selvitec.arcana.dataattachments.livingarcana.LivingArcanaProvider;
import com.selvitec.arcana.dataattachments.settingsarcana.SettingsArcana;
import com.selvitec.arcana.dataattachments.settingsarcana.SettingsArcanaProvider;
import com.selvitec.arcana.platform.attachment.AttachmentType;
import com.selvitec.arcana.platform.attachment.IAttachmentSerializer;

import java.util.function.Supplier;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

/**
 * Each field registers its attachment type while this class initializes, in declaration order,
 * under the "selvitec" namespace with the given name.
 */
public class DataAttachments {
    public static final Supplier<AttachmentType<ChunkArcana>> CHUNK_ATTACHMENTS =
            register("chunk_arcana",
                    ChunkArcana::new,
                    new ChunkArcanaProvider());

    public static final Supplier<AttachmentType<LivingArcana>> LIVING_ATTACHMENTS =
            register("living_arcana",
                    LivingArcana::new,
                    new LivingArcanaProvider());

    public static final Supplier<AttachmentType<Arcana>> PLAYER_ATTACHMENTS =
            register("player_arcana",
                    Arcana::new,
                    new ArcanaProvider());

    public static final Supplier<AttachmentType<ArcaneCircleData>> ARCANE_CIRCLE_ENTITY_ATTACHMENTS =
            registerSynced("arcane_circle_entity",
                    ArcaneCircleData::new,
                    new ArcaneCircleDataProvider(),
                    ArcaneCircleData.STREAM_CODEC);

    public static final Supplier<AttachmentType<SettingsArcana>> SETTINGS_ATTACHMENTS =
            register("settings_arcana",
                    SettingsArcana::new,
                    new SettingsArcanaProvider());

    /**
     * Builds the type from the default factory and serializer, registers it right away, and
     * returns a supplier that yields that same registered instance on every get; registration is
     * not deferred until get is called.
     */
    public static<T> Supplier<AttachmentType<T>> register(String name, Supplier<T> defaultValue, IAttachmentSerializer<T> provider){
        AttachmentType<T> at = AttachmentType.builder(defaultValue).serialize(provider).build().register(Identifier.fromNamespaceAndPath("selvitec", name));
        return ()->at;
    }
    /**
     * Same as register, but adds the stream codec to the builder before build, so values of this
     * type can also be encoded into a registry-aware network buffer.
     */
    public static<T> Supplier<AttachmentType<T>> registerSynced(String name, Supplier<T> defaultValue, IAttachmentSerializer<T> provider, StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec){
        AttachmentType<T> at = AttachmentType.builder(defaultValue).serialize(provider).sync(streamCodec).build().register(Identifier.fromNamespaceAndPath("selvitec", name));
        return ()->at;
    }
    /**
     * Has no body, but under Java rules a call still triggers initialization of this class if it
     * has not happened yet, which runs the registrations in the static fields above.
     */
    public static void init(){}
}
