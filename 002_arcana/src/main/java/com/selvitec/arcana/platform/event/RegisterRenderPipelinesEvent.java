/*
 * Gathers RenderPipeline instances that listeners hand in. The live list is returned to the caller
 * once the event has been posted.
 */
package com.selvitec.arcana.platform.event;

import com.mojang.blaze3d.api.pipeline.RenderPipeline;

import java.util.ArrayList;
import java.util.List;

public class RegisterRenderPipelinesEvent extends Event {

    private final List<RenderPipeline> pipelines = new ArrayList<>();

    public RegisterRenderPipelinesEvent() {
    }

    public void registerPipeline(RenderPipeline pipeline) {
        pipelines.add(pipeline);
    }

    /**
     * Returns the backing list itself, so changes made through it show up in this event.
     */
    public List<RenderPipeline> getPipelines() {
        return this.pipelines;
    }
}
