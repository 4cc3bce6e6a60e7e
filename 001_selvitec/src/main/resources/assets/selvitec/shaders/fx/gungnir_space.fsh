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
    vec3 JupRel;
    vec3 JupPole;
    vec3 JupX;
    vec3 JupZ;
    vec3 SunJ;
    vec3 NeedleJ;
    vec3 BreechJ;
    vec3 Heading;
    vec4 G0;
    vec4 G1;
    vec4 G2;
    vec4 G3;
    vec4 G4;
    vec4 G5;
};

uniform sampler2D DiffuseSampler;

in vec2 texCoord;

out vec4 fragColor;

void main() {
    fragColor = texture(DiffuseSampler, texCoord);
}
