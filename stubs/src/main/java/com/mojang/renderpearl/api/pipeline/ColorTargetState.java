// Stand-in for RenderPearl's ColorTargetState: how a colour target is blended.
package com.mojang.renderpearl.api.pipeline;

public record ColorTargetState(BlendFunction blendFunction) {
}
