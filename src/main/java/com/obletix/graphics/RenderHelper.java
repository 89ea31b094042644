/*
 * Finds the device's largest OpenGL texture side and turns it into a quality level from 1 to 3.
 * checkTextureSize builds a throwaway EGL pbuffer context just long enough to query
 * GL_MAX_TEXTURE_SIZE, then stores the result. The setter and the dialog in overideQualityLevel
 * can replace that value. All state is static, so the last writer wins.
 */
package com.obletix.graphics;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.os.Build;
import android.util.Log;

//This gets the maximum texture size of the phone

public class RenderHelper {

    private static final String LOG_TAG = "RenderHelper";

    /**
     * Read once, when the class loads.
     */
    private static int currentapiVersion = android.os.Build.VERSION.SDK_INT;
    /**
     * Stays 0 until the query, the setter or a dialog choice changes it, and 0 counts as level 1.
     */
    private static int maxTextureSize = 0;

    public static int getMaxTextureSize() {
        return maxTextureSize;
    }

    public static void setMaxTextureSize(int maxTextureSize) {
        RenderHelper.maxTextureSize = maxTextureSize;
    }

    /**
     * The thresholds are inclusive, so 2048 gives 1, 4096 gives 2 and 8192 gives 3.
     */
    public static int getQualityLevel() {
        if (maxTextureSize <= 2048) {
            return 1;
        }
        if (maxTextureSize <= 4096) {
            return 2;
        }
        return 3;
    }

    /**
     * The dialog only writes maxTextureSize, and its values 1024, 4096 and 8192 map back to levels
     * 1, 2 and 3 through getQualityLevel.
     */
    public static void overideQualityLevel(Context context) {
        final CharSequence[] sizeList = {"1", "2", "3"};

        getQualityLevel();

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Quality overide");
        builder.setItems(sizeList, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                switch (which) {
                    case 0:
                        maxTextureSize = 1024;
                        break;
                    case 1:
                        maxTextureSize = 4096;
                        break;
                    case 2:
                        maxTextureSize = 8192;
                        break;
                    default:
                        maxTextureSize = 0;
                        break;
                }
            }
        });

        builder.create().show();
    }

    public static void checkTextureSize(Context context) {
        // Skipped below API 17, where EGL14 is not available, so older devices keep the stored
        // size.
        if (currentapiVersion >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1){

            try {
                EGLDisplay dpy = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
                int[] vers = new int[2];
                // Writes the EGL major version into vers[0] and the minor version into vers[1].
                EGL14.eglInitialize(dpy, vers, 0, vers, 1);

                int[] configAttr = {
                        EGL14.EGL_COLOR_BUFFER_TYPE, EGL14.EGL_RGB_BUFFER,
                        EGL14.EGL_LEVEL, 0,
                        EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                        EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
                        EGL14.EGL_NONE
                };

                EGLConfig[] configs = new EGLConfig[1];
                int[] numConfig = new int[1];
                // Asks for at most one config that can render OpenGL ES 2 into a pbuffer.
                EGL14.eglChooseConfig(dpy, configAttr, 0, configs, 0, configs.length,
                        numConfig, 0);
                EGLConfig config = configs[0];

                // The tiny offscreen surface only exists so the context can be made current, which
                // glGetIntegerv needs.
                int[] surfAttr = {
                        EGL14.EGL_WIDTH, 64,
                        EGL14.EGL_HEIGHT, 64,
                        EGL14.EGL_NONE
                };

                EGLSurface surf = EGL14.eglCreatePbufferSurface(dpy, config, surfAttr, 0);

                final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
                // Requests an OpenGL ES 2 context, matching the ES2 renderable bit in the config.
                int[] ctxAttrib = {
                        EGL_CONTEXT_CLIENT_VERSION, 2,
                        EGL14.EGL_NONE
                };

                EGLContext ctx = EGL14.eglCreateContext(dpy, config, EGL14.EGL_NO_CONTEXT, ctxAttrib, 0);

                EGL14.eglMakeCurrent(dpy, surf, surf, ctx);

                int[] maxSize = new int[1];
                GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, maxSize, 0);
                Log.i(LOG_TAG, "max texture size is " + maxSize[0]);


                // Unbinds the surface and context before destroying them, then terminates the
                // display.
                EGL14.eglMakeCurrent(dpy, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
                EGL14.eglDestroySurface(dpy, surf);
                EGL14.eglDestroyContext(dpy, ctx);
                EGL14.eglTerminate(dpy);

                // If the query wrote nothing, the array keeps its initial 0 and the earlier size
                // stays.
                if (maxSize[0]>0) {
                    RenderHelper.setMaxTextureSize(maxSize[0]);
                }

            } catch(Exception ex) {
                // Any failure is only logged, and maxTextureSize stays unchanged.
                ex.printStackTrace();
            }
        }
    }
}
