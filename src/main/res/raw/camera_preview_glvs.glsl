#version 300 es
// Full-quad vertex stage shared by the preview programs. vMatrix rotates/flips the quad about its centre.
uniform mat4 vMatrix;
in vec4 vPosition;
in vec2 vTexCoord;
out vec2 texCoord;
void main() {
    gl_Position = vMatrix * vPosition;
    texCoord = vTexCoord;
}
