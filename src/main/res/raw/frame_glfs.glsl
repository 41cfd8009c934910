#version 300 es
// Draws a 2D texture for GLShader; u_alpha scales its alpha for blended watermarks.
precision mediump float;
uniform sampler2D s_texture;
uniform float u_alpha;
in vec2 texCoord;
out vec4 fragColor;
void main() {
    vec4 color = texture(s_texture, texCoord);
    fragColor = vec4(color.rgb, color.a * u_alpha);
}
