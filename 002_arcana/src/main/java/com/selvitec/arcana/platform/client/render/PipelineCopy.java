/*
 * Reads each setting of an existing RenderPipeline back through its getters and feeds it into a
 * fresh builder, so a caller can alter some settings and build a second pipeline. RenderTypeCopy
 * uses it before setting a new location and applying its change.
 */
package com.selvitec.arcana.platform.client.render;

import com.mojang.blaze3d.api.pipeline.BindGroupLayout;
import com.mojang.blaze3d.api.pipeline.ColorTargetState;
import com.mojang.blaze3d.api.pipeline.RenderPipeline;
import com.mojang.blaze3d.api.pipeline.ShaderType;
import com.mojang.blaze3d.api.vertex.VertexFormat;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.renderer.ShaderDefines;
import net.minecraft.resources.Identifier;

/**
 * Copies blaze3d's pipeline creation configuration into a builder
 */
public final class PipelineCopy {

    private PipelineCopy() {
    }

    /** Returns builder reproducing {@code pipeline}'s configuration. */
    public static RenderPipeline.Builder toBuilder(RenderPipeline pipeline) {
        RenderPipeline.Builder b = RenderPipeline.builder();

        b.withLocation(pipeline.getLocation());

        Map<ShaderType, Identifier> shaders = pipeline.getShaders();
        // A shader is set only when the pipeline has one for that stage.
        if (shaders.get(ShaderType.VERTEX) != null) b.withVertexShader(shaders.get(ShaderType.VERTEX));
        if (shaders.get(ShaderType.FRAGMENT) != null) b.withFragmentShader(shaders.get(ShaderType.FRAGMENT));

        ShaderDefines defines = pipeline.getShaderDefines();
        for (String flag : defines.flags()) b.withShaderDefine(flag);
        for (Map.Entry<String, String> value : defines.values().entrySet()) {
            // Worked cases for the rule below: "1.5" gives float 1.5, "2.0f" gives float 2.0 after
            // the f is dropped, "1e3" gives 1000.0, and "4" gives the int 4.
            String v = value.getValue();
            // restore type from string: int becomes define(name, int), everything else becomes float
            if (v.contains(".") || v.contains("e") || v.endsWith("f")) b.withShaderDefine(value.getKey(), Float.parseFloat(v.replace("f", "")));
            else b.withShaderDefine(value.getKey(), Integer.parseInt(v));
        }

        for (BindGroupLayout layout : pipeline.getBindGroupLayouts()) b.withBindGroupLayout(layout);

        List<VertexFormat> bindings = pipeline.getVertexFormatBindings();
        // Using index i keeps each vertex format in the binding slot it had in the source
        // pipeline.
        for (int i = 0; i < bindings.size(); i++) b.withVertexBinding(i, bindings.get(i));

        b.withPrimitiveTopology(pipeline.getPrimitiveTopology());
        b.withPolygonMode(pipeline.getPolygonMode());
        b.withCull(pipeline.isCull());

        List<ColorTargetState> targets = pipeline.getColorTargetStates();
        // Color targets are likewise copied by index, keeping their slot order.
        for (int i = 0; i < targets.size(); i++) b.withColorTargetState(i, targets.get(i));

        // A null depth-stencil state becomes an empty Optional.
        b.withDepthStencilState(Optional.ofNullable(pipeline.getDepthStencilState()));

        // Push constant size is copied only when positive, so a zero size is left unset on the
        // builder.
        if (pipeline.pushConstantSize() > 0) b.withPushConstantSize(pipeline.pushConstantSize());

        return b;
    }
}
