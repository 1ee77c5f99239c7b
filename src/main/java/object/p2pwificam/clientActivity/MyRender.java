/*
 * Draws YUV frames with OpenGL ES 2.0. writeSample, called from a producer thread, copies a frame
 * into three direct buffers under the object's lock and requests a render. onDrawFrame, on the GL
 * thread, takes the same lock, uploads each plane into its own luminance texture and draws a
 * full-screen quad whose shader converts to RGB. The program and textures are made in
 * onSurfaceCreated and freed by destroyShaders through the GL thread's queue. Only the latest
 * frame is kept, so frames written faster than they are drawn overwrite each other.
 */
package object.p2pwificam.clientActivity;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/** Draws the latest YUV420 (I420) frame on a GLSurfaceView; a shader turns YUV into RGB. */
public class MyRender implements GLSurfaceView.Renderer {

    /**
     * Passes each vertex position through unchanged and hands its texture coordinate to the
     * fragment shader as tc.
     */
    private static final String VERTEX_SHADER =
            "attribute vec4 vPosition;\n"
            + "attribute vec2 aTexCoord;\n"
            + "varying vec2 tc;\n"
            + "void main() {\n"
            + "  gl_Position = vPosition;\n"
            + "  tc = aTexCoord;\n"
            + "}\n";

    // BT.601
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
            + "uniform sampler2D tex_y;\n"
            + "uniform sampler2D tex_u;\n"
            + "uniform sampler2D tex_v;\n"
            + "varying vec2 tc;\n"
            + "void main() {\n"
            + "  float y = texture2D(tex_y, tc).r;\n"
            + "  float u = texture2D(tex_u, tc).r - 0.5;\n"
            + "  float v = texture2D(tex_v, tc).r - 0.5;\n"
            + "  gl_FragColor = vec4(y + 1.402 * v, y - 0.344 * u - 0.714 * v, y + 1.772 * u, 1.0);\n"
            + "}\n";

    /**
     * Sampler names in plane order. onDrawFrame binds plane i to texture unit i and sets
     * SAMPLERS[i] to i, so this order must match mPlanes (Y, U, V).
     */
    private static final String[] SAMPLERS = {"tex_y", "tex_u", "tex_v"};

    private GLSurfaceView mTargetSurface;
    /**
     * Two triangles as a strip covering clip space from -1 to 1, in the order bottom-left,
     * bottom-right, top-left, top-right.
     */
    private FloatBuffer mVertices = floatBuffer(new float[]{-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f});
    /**
     * Pairs with mVertices by index with t flipped: the bottom-left vertex gets t=1. The plane's
     * first row is uploaded at t=0, so this flip puts it at the top of the view.
     */
    private FloatBuffer mTexCoords = floatBuffer(new float[]{0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f});
    /**
     * 0 means no program. onDrawFrame then only clears, and destroyShaders skips the deletes.
     */
    private int mProgram = 0;
    private int[] mTextures = new int[3];

    // the kept frame: its size and its Y, U and V planes
    int mVideoWidth = 0, mVideoHeight = 0;
    /**
     * Null until the first writeSample. After that it holds the Y, U and V buffers sized for
     * mVideoWidth x mVideoHeight.
     */
    private ByteBuffer[] mPlanes;

    public MyRender(GLSurfaceView surface) {
        mTargetSurface = surface;
        // must come before the caller's setRenderer
        surface.setEGLContextClientVersion(2);
    }

    /** Keeps a copy of the frame (I420, width x height) and asks for a draw. */
    public void writeSample(byte[] data, int width, int height) {
        synchronized (this) {
            // For 640x480, Y is 307200 bytes and U and V are 76800 each, 460800 in all, which is
            // 1.5 x width x height.
            int ySize = width * height;
            // Buffers are reallocated only when the size changes, so a steady stream reuses them.
            if (width != mVideoWidth || height != mVideoHeight) {
                mVideoWidth = width;
                mVideoHeight = height;
                mPlanes = new ByteBuffer[]{ByteBuffer.allocateDirect(ySize),
                        ByteBuffer.allocateDirect(ySize / 4), ByteBuffer.allocateDirect(ySize / 4)};
            }
            int offset = 0;
            for (ByteBuffer plane : mPlanes) {
                plane.clear();
                // Each plane takes exactly its capacity from data, in Y, U, V order. An array
                // shorter than 1.5 x width x height makes put throw IndexOutOfBoundsException.
                plane.put(data, offset, plane.capacity());
                offset += plane.capacity();
            }
        }
        // Called outside the lock. In RENDERMODE_WHEN_DIRTY, this call is what triggers
        // onDrawFrame.
        mTargetSurface.requestRender();
    }

    /** Frees the program and textures on the GL thread. */
    public void destroyShaders() {
        // GL calls need the GL thread's context, so the deletes are queued instead of being run on
        // the caller's thread.
        mTargetSurface.queueEvent(new Runnable() {
            @Override
            public void run() {
                // A second call, or a call made before the surface was created, finds 0 and
                // deletes nothing.
                if (mProgram != 0) {
                    GLES20.glDeleteProgram(mProgram);
                    GLES20.glDeleteTextures(3, mTextures, 0);
                    mProgram = 0;
                }
            }
        });
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // draw only when a frame comes
        mTargetSurface.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        // Runs again when GLSurfaceView recreates its EGL context, building the program and
        // textures anew.
        mProgram = GLES20.glCreateProgram();
        GLES20.glAttachShader(mProgram, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(mProgram, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(mProgram);

        // One texture per plane. Clamping to the edge with no mipmaps is what ES 2.0 needs for
        // textures whose sides are not powers of two, and linear filtering smooths the half-size
        // chroma planes as they are stretched.
        GLES20.glGenTextures(3, mTextures, 0);
        for (int texture : mTextures) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }
        // plane rows are not 4-byte aligned for every width
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        // Black shows before the first frame and wherever nothing is drawn.
        GLES20.glClearColor(0f, 0f, 0f, 1f);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // The quad always fills the whole viewport, so the picture stretches to the view's aspect
        // ratio.
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // Draws nothing but the clear colour after destroyShaders or before onSurfaceCreated.
        if (mProgram == 0)
            return;
        GLES20.glUseProgram(mProgram);
        synchronized (this) {
            // No frame has been written yet, so the clear colour stays on screen.
            if (mPlanes == null)
                return;
            for (int i = 0; i < 3; i++) {
                // Chroma planes are half width and half height: 640x480 gives 320x240 for U and V.
                int w = i == 0 ? mVideoWidth : mVideoWidth / 2;
                int h = i == 0 ? mVideoHeight : mVideoHeight / 2;
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextures[i]);
                // glTexImage2D reads from the buffer's position, which put in writeSample left at
                // the end, so it is reset first.
                mPlanes[i].position(0);
                // The full texture is uploaded each frame, which also follows size changes without
                // a separate reallocation.
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, w, h, 0,
                        GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, mPlanes[i]);
                GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgram, SAMPLERS[i]), i);
            }
        }
        int position = GLES20.glGetAttribLocation(mProgram, "vPosition");
        int texCoord = GLES20.glGetAttribLocation(mProgram, "aTexCoord");
        GLES20.glEnableVertexAttribArray(position);
        // A stride of 8 bytes means two floats per vertex, tightly packed.
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 8, mVertices);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 8, mTexCoords);
        // Four vertices as a strip give two triangles and cover the whole screen.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    private static FloatBuffer floatBuffer(float[] values) {
        // The buffer is direct and in native byte order, as glVertexAttribPointer needs. Its
        // position is reset to 0 so GL reads from the first value.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
