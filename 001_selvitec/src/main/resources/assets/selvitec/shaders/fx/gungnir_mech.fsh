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
    vec3 CamPos;
    vec3 CamFwd;
    vec3 CamUp;
    vec3 CamRight;
    vec3 KeyDir;
    vec4 KeyCol;
    vec3 FillDir;
    vec4 FillCol;
    vec4 JupC;
    vec4 EarthC;
    vec3 RingU;
    vec3 RingV;
    vec3 RingN;
    vec4 N0;
    vec4 N1;
    vec4 N2;
    vec4 N3;
    vec4 N4;
    vec4 N5;
    vec4 N6;
};

uniform sampler2D DiffuseSampler;

in vec2 texCoord;

out vec4 fragColor;

void main() {
    fragColor = texture(DiffuseSampler, texCoord);
}
