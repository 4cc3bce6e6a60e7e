// Stand-in for Minecraft's ModelBaker: hands models being baked the models they refer to.
package net.minecraft.client.resources.model;

import net.minecraft.resources.Identifier;

public class ModelBaker {
    public ResolvedModel getModel(Identifier id) {
        return new ResolvedModel(id);
    }
}
