// Stand-in for Minecraft's SpecialModelRenderers: the special model types by id.
package net.minecraft.client.renderer.special;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ExtraCodecs;

public final class SpecialModelRenderers {
    private SpecialModelRenderers() {
    }

    public static final ExtraCodecs.LateBoundIdMapper<Identifier, MapCodec<? extends SpecialModelRenderer.Unbaked<?>>> ID_MAPPER =
            new ExtraCodecs.LateBoundIdMapper<>();

    /** A special model as an item definition writes it: its "type" names the codec that reads the rest. */
    public static final Codec<SpecialModelRenderer.Unbaked<?>> CODEC = ID_MAPPER.codec(Identifier.CODEC)
            .dispatch("type", SpecialModelRenderer.Unbaked::type, codec -> codec);
}
