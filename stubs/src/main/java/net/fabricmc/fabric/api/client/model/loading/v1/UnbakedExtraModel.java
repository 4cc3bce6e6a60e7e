// Stand-in for Fabric's UnbakedExtraModel: an extra model before baking, which bakes into a model of type T.
package net.fabricmc.fabric.api.client.model.loading.v1;

@FunctionalInterface
public interface UnbakedExtraModel<T> {
    /** Bakes the model; models whose file is missing bake to their empty form. */
    T bake(net.minecraft.client.resources.model.ModelBaker baker);
}
