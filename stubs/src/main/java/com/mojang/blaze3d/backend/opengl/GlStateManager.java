// Stand-in for Blaze3D's OpenGL state manager: there is no GL context in the stand-in, so state calls change nothing and lookups find nothing.
package com.mojang.blaze3d.backend.opengl;

public final class GlStateManager {
    private GlStateManager() {
    }

    public static void _activeTexture(int texture) {
    }

    public static void _glUniform1i(int location, int value) {
    }

    /** -1, GL's answer for a uniform the program does not have. */
    public static int _glGetUniformLocation(int program, CharSequence name) {
        return -1;
    }
}
