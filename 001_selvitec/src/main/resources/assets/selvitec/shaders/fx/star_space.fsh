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
    vec3 SiteRel;
    vec3 ThreadRel;
    vec3 EarthX;
    vec3 EarthY;
    vec3 EarthZ;
    vec3 SunDir;
    vec3 SunRelS;
    vec4 Planet[8];
    vec3 Ecliptic;
    vec3 SaturnPole;
    vec3 CentreRel;
    vec3 SunRelG;
    vec3 GalaxyN;
    vec3 ToCentre;
    vec3 GunRel;
    vec4 S0;
    vec4 S1;
    vec4 S2;
    vec4 S3;
    vec4 S4;
    vec4 S5;
    float Cover;
};

uniform sampler2D DiffuseSampler;

in vec2 texCoord;

out vec4 fragColor;

void main() {
    fragColor = texture(DiffuseSampler, texCoord);
}
