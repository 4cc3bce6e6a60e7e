// Stand-in for Fabric's level render context: what a level render event's listener gets.
package net.fabricmc.fabric.api.client.rendering.v1.level;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.LevelRenderState;

public record LevelRenderContext(SubmitNodeCollector submitNodeCollector, PoseStack poseStack, LevelRenderState levelState) {
}
