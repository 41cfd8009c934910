#version 300 es
// NV21 frame to RGBA: tex_y holds luma, tex_uv the interleaved V,U pairs uploaded as
// LUMINANCE_ALPHA (V in .r, U in .a). BT.601 full range.
precision mediump float;
uniform sampler2D tex_y;
uniform sampler2D tex_uv;
in vec2 texCoord;
out vec4 fragColor;
void main() {
    float y = texture(tex_y, texCoord).r;
    vec4 vu = texture(tex_uv, texCoord);
    float v = vu.r - 0.5;
    float u = vu.a - 0.5;
    fragColor = vec4(y + 1.402 * v,
                     y - 0.344136 * u - 0.714136 * v,
                     y + 1.772 * u,
                     1.0);
}
