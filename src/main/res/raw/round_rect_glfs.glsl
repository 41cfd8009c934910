#version 300 es
// Texture clipped to a rounded rectangle. u_ratio is the viewport's width / height,
// u_round_radius the corner radius and u_line_width the border width, both in units of the
// viewport height. u_show_border draws the border in uColor; u_only_border leaves the inside
// empty.
precision mediump float;
uniform sampler2D s_texture;
uniform float u_alpha;
uniform vec4 uColor;
uniform float u_round_radius;
uniform float u_ratio;
uniform int u_show_border;
uniform int u_only_border;
uniform float u_line_width;
in vec2 texCoord;
in vec2 rectCoord;
out vec4 fragColor;
void main() {
    vec2 halfSize = vec2(u_ratio, 1.0) * 0.5;
    vec2 p = rectCoord * vec2(u_ratio, 1.0) - halfSize;
    float r = min(u_round_radius, min(halfSize.x, halfSize.y));
    vec2 q = abs(p) - (halfSize - vec2(r));
    // signed distance to the rounded edge, negative inside
    float d = length(max(q, 0.0)) + min(max(q.x, q.y), 0.0) - r;
    if (d > 0.0) {
        discard;
    }
    bool onBorder = d > -u_line_width;
    vec4 color;
    if (u_show_border == 1 && onBorder) {
        color = uColor;
    } else if (u_only_border == 1) {
        discard;
    } else {
        color = texture(s_texture, texCoord);
    }
    fragColor = vec4(color.rgb, color.a * u_alpha);
}
