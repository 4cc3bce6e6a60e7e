// Stand-in for Minecraft's MapRenderer: draws a map's picture; here it only submits its quad.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.state.MapRenderState;
import net.minecraft.world.level.saveddata.maps.MapId;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;

public class MapRenderer {
    /**
     * Only the colours are copied here; the game's renderer also prepares the map's texture and
     * decorations.
     */
    public void extractRenderState(MapId id, MapItemSavedData data, MapRenderState state) {
        state.colors = data.colors.clone();
    }

    /**
     * Draws no decorations and ignores active, unlike the game's renderer.
     */
    public void render(MapRenderState state, PoseStack pose, SubmitNodeCollector collector, boolean active, int light) {
        collector.submitCustomGeometry(pose, net.minecraft.client.renderer.rendertype.RenderTypes.text(
                net.minecraft.resources.Identifier.withDefaultNamespace("map")), (at, out) -> {
            out.addVertex(at, 0, 128, -0.01F).setColor(-1).setUv(0, 1).setLight(light);
            out.addVertex(at, 128, 128, -0.01F).setColor(-1).setUv(1, 1).setLight(light);
            out.addVertex(at, 128, 0, -0.01F).setColor(-1).setUv(1, 0).setLight(light);
            out.addVertex(at, 0, 0, -0.01F).setColor(-1).setUv(0, 0).setLight(light);
        });
    }
}
