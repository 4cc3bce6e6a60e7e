// Stand-in for Minecraft's SpecialModelRenderers: the special model types by id.
package net.minecraft.client.renderer.special;

import com.mojang.serialization.MapCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ExtraCodecs;

public final class SpecialModelRenderers {
    private SpecialModelRenderers() {
    }

    public static final ExtraCodecs.LateBoundIdMapper<Identifier, MapCodec<? extends SpecialModelRenderer.Unbaked<?>>> ID_MAPPER =
            new ExtraCodecs.LateBoundIdMapper<>();
}
