// Stand-in for RenderPearl's ShaderType: a shader stage.
package com.mojang.renderpearl.api.pipeline;

public enum ShaderType {
    VERTEX, FRAGMENT
}
