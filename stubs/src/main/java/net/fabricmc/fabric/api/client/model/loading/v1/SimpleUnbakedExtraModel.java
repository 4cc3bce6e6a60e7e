// Stand-in for Fabric's SimpleUnbakedExtraModel: an extra model read from a model id and baked by a function.
package net.fabricmc.fabric.api.client.model.loading.v1;

import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.client.resources.model.ResolvedModel;
import net.minecraft.resources.Identifier;

import java.util.function.BiFunction;

public class SimpleUnbakedExtraModel<T> implements UnbakedExtraModel<T> {
    private final Identifier model;
    private final BiFunction<ResolvedModel, ModelBaker, T> bake;

    public SimpleUnbakedExtraModel(Identifier model, BiFunction<ResolvedModel, ModelBaker, T> bake) {
        this.model = model;
        this.bake = bake;
    }

    public Identifier model() {
        return model;
    }

    @Override
    public T bake(ModelBaker baker) {
        return bake.apply(baker.getModel(model), baker);
    }
}
