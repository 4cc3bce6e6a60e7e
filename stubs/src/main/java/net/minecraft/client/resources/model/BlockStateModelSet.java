// Stand-in for Minecraft's BlockStateModelSet: the baked model of every block state; with no model files loaded, each state's particle sprite is named after its block (block/<path>).
package net.minecraft.client.resources.model;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockState;

public class BlockStateModelSet {
    /** A particle texture: the sprite, and whether it is drawn translucent regardless of its pixels. */
    public record ParticleMaterial(TextureAtlasSprite sprite, boolean forceTranslucent) {
    }

    /** The sprite particles (and stand-ins such as doors' faces) of this state use. */
    public ParticleMaterial getParticleMaterial(BlockState state) {
        Identifier block = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        Identifier sprite = block == null ? Identifier.withDefaultNamespace("missingno")
                : Identifier.fromNamespaceAndPath(block.getNamespace(), "block/" + block.getPath());
        return new ParticleMaterial(new TextureAtlasSprite(sprite, 0.0F, 1.0F, 0.0F, 1.0F), false);
    }

    /** The after-bake block hook of the last model load; ModelManager sets it and empties the models. */
    net.fabricmc.fabric.api.event.Event<net.fabricmc.fabric.api.client.model.loading.v1.ModelModifier.AfterBakeBlock> afterBake;
    final java.util.Map<BlockState, net.minecraft.client.renderer.block.dispatch.BlockStateModel> models = new java.util.HashMap<>();

    /**
     * The baked model of the state, as the after-bake hook left it. With no model files, the states of
     * a block are baked together on first use, each to its own face on the block's top, with the
     * particle sprite.
     */
    public net.minecraft.client.renderer.block.dispatch.BlockStateModel get(BlockState state) {
        if (!models.containsKey(state)) {
            for (BlockState each : state.getBlock().getStateDefinition().getPossibleStates()) {
                TextureAtlasSprite sprite = getParticleMaterial(each).sprite();
                net.minecraft.client.resources.model.geometry.BakedQuad quad = new net.minecraft.client.resources.model.geometry.BakedQuad(
                        new org.joml.Vector3f(0, 1, 0), new org.joml.Vector3f(0, 1, 1), new org.joml.Vector3f(1, 1, 1), new org.joml.Vector3f(1, 1, 0),
                        0L, 0L, 0L, 0L, net.minecraft.core.Direction.UP,
                        new net.minecraft.client.resources.model.geometry.BakedQuad.MaterialInfo(null, -1, sprite));
                net.minecraft.client.renderer.block.dispatch.BlockStateModelPart part = new net.minecraft.client.renderer.block.dispatch.BlockStateModelPart() {
                    @Override
                    public java.util.List<net.minecraft.client.resources.model.geometry.BakedQuad> getQuads(net.minecraft.core.Direction direction) {
                        return direction == net.minecraft.core.Direction.UP ? java.util.List.of(quad) : java.util.List.of();
                    }

                    @Override
                    public boolean useAmbientOcclusion() {
                        return true;
                    }

                    @Override
                    public TextureAtlasSprite particleIcon() {
                        return sprite;
                    }
                };
                net.minecraft.client.renderer.block.dispatch.BlockStateModel model = new net.minecraft.client.renderer.block.dispatch.BlockStateModel() {
                    @Override
                    public void collectParts(net.minecraft.util.RandomSource random, java.util.List<net.minecraft.client.renderer.block.dispatch.BlockStateModelPart> output) {
                        output.add(part);
                    }

                    @Override
                    public TextureAtlasSprite particleIcon() {
                        return sprite;
                    }
                };
                models.put(each, afterBake == null ? model : afterBake.invoker().modifyModelAfterBake(model, () -> each));
            }
        }
        return models.get(state);
    }
}
