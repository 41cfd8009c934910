#version 300 es
// Outline or fill of the viewport from the 2-float RECT_POSITION buffer.
uniform mat4 vMatrix;
in vec4 vPosition;
void main() {
    gl_Position = vMatrix * vPosition;
}
