package object.p2pwificam.clientActivity;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/** Draws the latest YUV frame on a GLSurfaceView. */
public class MyRender implements GLSurfaceView.Renderer {

    private GLSurfaceView mTargetSurface;

    public MyRender(GLSurfaceView surface) {
        mTargetSurface = surface;
    }

    // TODO(#8): keep the YUV frame and request a render
    public void writeSample(byte[] data, int width, int height) {
    }

    // TODO(#8)
    public void destroyShaders() {
    }

    // TODO(#8)
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    // TODO(#8)
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    // TODO(#8)
    @Override
    public void onDrawFrame(GL10 gl) {
    }
}
