// Stand-in for Minecraft's SelectItemModelProperties: the select property kinds by id.
package net.minecraft.client.renderer.item.properties.select;

import net.minecraft.resources.Identifier;
import net.minecraft.util.ExtraCodecs;

public final class SelectItemModelProperties {
    private SelectItemModelProperties() {
    }

    public static final ExtraCodecs.LateBoundIdMapper<Identifier, SelectItemModelProperty.Type<?, ?>> ID_MAPPER =
            new ExtraCodecs.LateBoundIdMapper<>();

    static {
        // Registers only display_context, whereas Minecraft maps every built-in select property.
        ID_MAPPER.put(Identifier.withDefaultNamespace("display_context"), DisplayContext.TYPE);
    }
}
