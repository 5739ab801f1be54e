/*
 * Creates a GLES 2.0 shader of the given type, attaches the source, compiles it and returns the
 * handle without querying compile status.
 */
package com.valvirex.module.call.board.view;

import android.opengl.GLES20;

public class ShaderHelper {

    public static int shaderHandle;

    public static int compileShader(final int type, final String shaderSourceCode) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, shaderSourceCode);
        GLES20.glCompileShader(shader);

        return shader;
    }
}
