#version 330

// Placeholder art: each quad takes its vertex colour.

in vec4 vertexColor;

out vec4 fragColor;

void main() {
    fragColor = vertexColor;
}
