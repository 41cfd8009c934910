#version 300 es
#extension GL_OES_EGL_image_external_essl3 : require
// Camera SurfaceTexture (external OES) to RGBA.
precision mediump float;
uniform samplerExternalOES s_texture;
in vec2 texCoord;
out vec4 fragColor;
void main() {
    fragColor = texture(s_texture, texCoord);
}
