#version 300 es
// I420 frame to RGBA: separate Y, U and V planes, each uploaded as LUMINANCE. BT.601 full range.
precision mediump float;
uniform sampler2D tex_y;
uniform sampler2D tex_u;
uniform sampler2D tex_v;
in vec2 texCoord;
out vec4 fragColor;
void main() {
    float y = texture(tex_y, texCoord).r;
    float u = texture(tex_u, texCoord).r - 0.5;
    float v = texture(tex_v, texCoord).r - 0.5;
    fragColor = vec4(y + 1.402 * v,
                     y - 0.344136 * u - 0.714136 * v,
                     y + 1.772 * u,
                     1.0);
}
