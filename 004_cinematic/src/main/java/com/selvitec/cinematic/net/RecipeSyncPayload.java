package com.selvitec.cinematic.net;

import com.selvitec.cinematic.Cinematic;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.item.crafting.RecipeHolder;

/**
 * The server's crafting recipes. The client no longer receives recipes from the game, yet it must
 * know what a table's grid makes to show the result and lay out the recipe book.
 */
public record RecipeSyncPayload(List<RecipeHolder<?>> recipes) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<RecipeSyncPayload> TYPE =
            new CustomPacketPayload.Type<>(Cinematic.id("recipe_sync"));
    public static final StreamCodec<RegistryFriendlyByteBuf, RecipeSyncPayload> CODEC = StreamCodec.composite(
            RecipeHolder.STREAM_CODEC.apply(ByteBufCodecs.list()), RecipeSyncPayload::recipes,
            RecipeSyncPayload::new);

    @Override
    public Type<RecipeSyncPayload> type() {
        return TYPE;
    }
}
