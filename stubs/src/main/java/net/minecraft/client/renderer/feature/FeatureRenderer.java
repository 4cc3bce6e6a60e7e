// Stand-in for Minecraft's FeatureRenderer: draws the submitted work of one type.
package net.minecraft.client.renderer.feature;

import java.util.List;

import net.minecraft.client.renderer.feature.submit.SubmitNode;

public interface FeatureRenderer<T extends SubmitNode> {
    void render(List<T> nodes);
}
