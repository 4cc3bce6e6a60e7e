// Stand-in for Minecraft's FeatureRendererType: a kind of submitted drawing work, named.
package net.minecraft.client.renderer.feature;

import net.minecraft.client.renderer.feature.submit.SubmitNode;
import net.minecraft.resources.Identifier;

public record FeatureRendererType<T extends SubmitNode>(Identifier id) {
}
