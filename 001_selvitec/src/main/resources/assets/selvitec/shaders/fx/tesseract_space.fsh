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
    vec3 SiteN;
    vec3 SunRelS;
    vec4 Planet[8];
    vec3 Ecliptic;
    vec3 SaturnPole;
    vec3 GalaxyN;
    vec3 ToCentre;
    vec3 CentreRel;
    vec3 SunRelG;
    vec3 FloorRel;
    vec3 BulkX;
    vec3 BulkZ;
    vec3 MapX;
    vec3 MapY;
    vec3 MapZ;
    vec3 MouthE;
    vec3 MouthRel;
    vec4 EngC;
    vec3 EngX;
    vec3 EngY;
    vec3 EngZ;
    vec4 Eng[48];
    vec4 T0;
    vec4 T1;
    vec4 T2;
    vec4 T3;
    vec4 T4;
    vec4 T5;
    vec4 T6;
};

uniform sampler2D DiffuseSampler;

in vec2 texCoord;

out vec4 fragColor;

void main() {
    fragColor = texture(DiffuseSampler, texCoord);
}
