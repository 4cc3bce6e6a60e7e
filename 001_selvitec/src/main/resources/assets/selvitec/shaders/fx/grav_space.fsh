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
    vec3 MoonRel;
    vec3 EarthX;
    vec3 EarthY;
    vec3 EarthZ;
    vec3 SunDir;
    vec3 SunRelS;
    vec4 Planet[8];
    vec3 Ecliptic;
    vec3 SaturnPole;
    vec3 GalaxyN;
    vec3 ToCentre;
    vec3 MachX;
    vec3 MachY;
    vec3 MachZ;
    vec4 Moons[4];
    vec4 V0;
    vec4 V1;
    vec4 V2;
    vec4 V3;
    vec4 V4;
    vec4 TitleA;
    vec4 TitleSeg[72];
    vec4 TitleL[48];
    vec4 TitleB;
};

uniform sampler2D DiffuseSampler;

in vec2 texCoord;

out vec4 fragColor;

void main() {
    fragColor = texture(DiffuseSampler, texCoord);
}
