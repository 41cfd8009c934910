#version 300 es
// One pass of a separable Gaussian blur. uBlurOffset is the step between taps in texture units
// (along x for the horizontal pass, along y for the vertical one), uBlurRadius the number of taps
// per side including the centre, and uSumWeight the sum of all tap weights, used to normalise.
// Sigma is a third of the radius.
precision mediump float;
uniform sampler2D s_texture;
uniform int uBlurRadius;
uniform vec2 uBlurOffset;
uniform float uSumWeight;
in vec2 texCoord;
out vec4 fragColor;
void main() {
    if (uBlurRadius < 1 || uSumWeight <= 0.0) {
        fragColor = texture(s_texture, texCoord);
        return;
    }
    float sigma = float(uBlurRadius) / 3.0;
    float norm = 1.0 / sqrt(6.2831853 * sigma * sigma);
    vec4 sum = texture(s_texture, texCoord) * norm;
    for (int i = 1; i < uBlurRadius; i++) {
        float fi = float(i);
        float weight = norm * exp(-fi * fi / (2.0 * sigma * sigma));
        sum += texture(s_texture, texCoord + uBlurOffset * fi) * weight;
        sum += texture(s_texture, texCoord - uBlurOffset * fi) * weight;
    }
    fragColor = sum / uSumWeight;
}
