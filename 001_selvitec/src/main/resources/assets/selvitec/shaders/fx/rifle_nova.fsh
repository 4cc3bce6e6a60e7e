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
    vec3 Target;
    vec3 Origin;
    vec4 P0;
    vec4 P1;
    vec4 P2;
    vec4 P3;
    vec4 Cloud0;
    vec4 Cloud1;
    vec4 Cloud2;
    vec4 Cloud3;
    vec4 WilsonA;
    vec4 WilsonB;
    vec4 Halo;
};

uniform sampler2D DiffuseSampler;

in vec2 texCoord;

out vec4 fragColor;

void main() {
    fragColor = texture(DiffuseSampler, texCoord);
}
