// Stand-in for Minecraft's PreparedRenderType: a render type whose geometry is staged for a frame and drawn in a render pass.
package net.minecraft.client.renderer.rendertype;

import com.mojang.blaze3d.api.commands.RenderPass;
import com.mojang.blaze3d.api.pipeline.RenderPipeline;
import net.minecraft.client.renderer.StagedVertexBuffer;

public class PreparedRenderType {
    private final RenderType type;

    public PreparedRenderType(RenderType type) {
        this.type = type;
    }

    public String name() {
        return type.name();
    }

    /** Binds the type's state in the pass; nothing is drawn. */
    public void draw(StagedVertexBuffer.ExecuteInfo executeInfo, RenderPass renderPass, RenderPipeline renderPipeline) {
    }
}
