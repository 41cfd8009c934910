#version 300 es
// Colour lookup: m_texture is a 512x512 table of 8x8 tiles, 64x64 each; blue picks the tile,
// red and green the texel inside it. The two nearest blue tiles are mixed.
precision mediump float;
uniform sampler2D s_texture;
uniform sampler2D m_texture;
in vec2 texCoord;
out vec4 fragColor;
void main() {
    vec4 color = texture(s_texture, texCoord);
    float blue = color.b * 63.0;
    vec2 tile1;
    tile1.y = floor(floor(blue) / 8.0);
    tile1.x = floor(blue) - tile1.y * 8.0;
    vec2 tile2;
    tile2.y = floor(ceil(blue) / 8.0);
    tile2.x = ceil(blue) - tile2.y * 8.0;
    vec2 inTile = 0.5 / 512.0 + (63.0 / 512.0) * color.rg;
    vec2 pos1 = tile1 * 0.125 + inTile;
    vec2 pos2 = tile2 * 0.125 + inTile;
    vec4 c1 = texture(m_texture, pos1);
    vec4 c2 = texture(m_texture, pos2);
    fragColor = vec4(mix(c1, c2, fract(blue)).rgb, color.a);
}
