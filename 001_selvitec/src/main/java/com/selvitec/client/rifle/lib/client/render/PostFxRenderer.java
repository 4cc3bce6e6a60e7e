package com.selvitec.client.rifle.lib.client.render;

import com.selvitec.client.fx.FxManager;
import com.selvitec.client.render.PostPass;
import com.selvitec.client.render.ScreenFx;

import java.util.List;

import org.joml.Matrix4f;

/**
 * Encaminha os passes de pós-processamento ao renderer do {@link FxManager}.
 */
public final class PostFxRenderer {

    /** O domínio não é usado. */
    public PostFxRenderer(String shaderDomain) {}

    /**
     * Projection comes before view here, the reverse of PostFx.capture, and the arguments are
     * passed on in this order.
     */
    public void render(List<PostPass> passes, ScreenFx fx, Matrix4f projection, Matrix4f view, float partial) {
        FxManager.renderer().render(passes, fx, projection, view, partial);
    }

    /**
     * Returns whatever FxManager reports for the id.
     */
    public boolean warm(String pipelineId) {
        return FxManager.warmShader(pipelineId);
    }
}
