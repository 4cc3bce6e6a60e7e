#version 330

// Placeholder art: the frame passes through unchanged. The blocks are laid out as the renderer writes them.

layout(std140) uniform FxFrame {
    mat4 InvProj;
    mat4 InvView;
    mat4 ViewProj;
    vec2 OutSize;
    float GTime;
};

layout(std140) uniform FxPass {
    vec2 TexelSize;
    float Prefilter;
    float Synthetic;
    float MaskAlpha;
};

uniform sampler2D DiffuseSampler;

in vec2 texCoord;

out vec4 fragColor;

void main() {
    fragColor = texture(DiffuseSampler, texCoord);
}
