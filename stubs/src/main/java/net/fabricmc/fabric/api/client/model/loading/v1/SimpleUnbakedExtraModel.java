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

    /**
     * A block state model read from a model id: one part with the model's baked top geometry (none
     * in the stand-in) and a particle sprite named after the model.
     */
    public static SimpleUnbakedExtraModel<net.minecraft.client.renderer.block.dispatch.BlockStateModel> blockStateModel(Identifier model) {
        return new SimpleUnbakedExtraModel<>(model, (resolved, baker) -> {
            java.util.List<net.minecraft.client.resources.model.geometry.BakedQuad> quads = resolved.bakeTopGeometry(
                    resolved.getTopTextureSlots(), baker,
                    net.minecraft.client.renderer.block.dispatch.BlockModelRotation.IDENTITY).getAll();
            // The particle sprite here has the model id as its name and UVs from 0 to 1; Fabric's
            // block state model takes its particle sprite from the model's particle texture.
            net.minecraft.client.renderer.texture.TextureAtlasSprite particle =
                    new net.minecraft.client.renderer.texture.TextureAtlasSprite(model, 0.0F, 1.0F, 0.0F, 1.0F);
            net.minecraft.client.renderer.block.dispatch.BlockStateModelPart part =
                    new net.minecraft.client.renderer.block.dispatch.BlockStateModelPart() {
                        @Override
                        public java.util.List<net.minecraft.client.resources.model.geometry.BakedQuad> getQuads(
                                net.minecraft.core.Direction direction) {
                            // Every baked quad comes back as unculled, and each face direction
                            // gets none; a baked model in the game files quads by their cull face.
                            return direction == null ? quads : java.util.List.of();
                        }

                        @Override
                        public boolean useAmbientOcclusion() {
                            // Ambient occlusion is fixed on in this stub, where the game takes it
                            // from the model's ambient occlusion setting.
                            return true;
                        }

                        @Override
                        public net.minecraft.client.renderer.texture.TextureAtlasSprite particleIcon() {
                            return particle;
                        }
                    };
            return new net.minecraft.client.renderer.block.dispatch.BlockStateModel() {
                @Override
                public void collectParts(net.minecraft.util.RandomSource random,
                        java.util.List<net.minecraft.client.renderer.block.dispatch.BlockStateModelPart> output) {
                    output.add(part);
                }

                @Override
                public net.minecraft.client.renderer.texture.TextureAtlasSprite particleIcon() {
                    return particle;
                }
            };
        });
    }
}
