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
    vec4 MA[4];
    vec4 MB[4];
    float MN;
    vec4 Lens;
    float LensZoom;
    float LensSpin;
    float Widen;
    vec4 CA[4];
    vec4 CB[4];
    vec4 CC[4];
    vec4 CD[4];
    vec4 CE[4];
    float CN;
    float Dim;
    vec4 FA[4];
    vec4 FB[4];
    float FN;
    float FS;
};

uniform sampler2D DiffuseSampler;

in vec2 texCoord;

out vec4 fragColor;

void main() {
    fragColor = texture(DiffuseSampler, texCoord);
}
