#version 300 es
// Like camera_preview_glvs, and also passes the untransformed 0..1 position in the quad so the
// fragment stage can round the corners of the viewport whatever the texture matrix does.
uniform mat4 vMatrix;
in vec4 vPosition;
in vec2 vTexCoord;
out vec2 texCoord;
out vec2 rectCoord;
void main() {
    gl_Position = vMatrix * vPosition;
    texCoord = vTexCoord;
    rectCoord = vPosition.xy * 0.5 + 0.5;
}
