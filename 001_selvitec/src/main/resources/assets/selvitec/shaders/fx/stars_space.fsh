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
    vec3 CamFwd;
    vec3 CamUp;
    vec3 CamRight;
    vec3 EarthRel;
    vec3 EarthX;
    vec3 EarthY;
    vec3 EarthZ;
    vec3 SunDir;
    vec3 GalaxyN;
    vec3 ToCentre;
    vec4 Stars[7];
    vec4 Shots[7];
    vec4 S0;
    vec4 S1;
};

uniform sampler2D DiffuseSampler;

in vec2 texCoord;

out vec4 fragColor;

void main() {
    fragColor = texture(DiffuseSampler, texCoord);
}
