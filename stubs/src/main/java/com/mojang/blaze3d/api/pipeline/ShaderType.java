// Stand-in for Blaze3D's ShaderType: a shader stage.
package com.mojang.blaze3d.api.pipeline;

public enum ShaderType {
    VERTEX, FRAGMENT
}
