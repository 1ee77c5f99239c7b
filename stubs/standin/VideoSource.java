// Stand-in for a camera device's sensor: a small changing picture encoded as H.264 (jcodec), and a PCM tone.
package standin;

import java.nio.ByteBuffer;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

public class VideoSource {
    public static final int WIDTH = 320, HEIGHT = 240;
    private final H264Encoder _enc = H264Encoder.createH264Encoder();
    private final Picture _pic = Picture.create(WIDTH, HEIGHT, ColorSpace.YUV420J);
    private final ByteBuffer _buf = ByteBuffer.allocate(WIDTH * HEIGHT * 3);
    private int _frame = 0;
    private double _phase = 0;

    /** The next frame as Annex-B H.264 bytes; every frame is a key frame so a viewer can start anywhere. */
    public synchronized byte[] nextFrame() {
        byte[] y = _pic.getPlaneData(0), u = _pic.getPlaneData(1), v = _pic.getPlaneData(2);
        // jcodec samples are signed: value - 128
        int bar = (_frame * 8) % WIDTH;
        for (int r = 0; r < HEIGHT; r++)
            for (int c = 0; c < WIDTH; c++) {
                int val = (c >= bar && c < bar + 32) ? 235 : (r * 255 / HEIGHT);
                // frame counter: 8 bits as blocks along the top
                if (r < 16 && c < 128)
                    val = ((_frame >> (c / 16)) & 1) != 0 ? 255 : 16;
                y[r * WIDTH + c] = (byte) (val - 128);
            }
        java.util.Arrays.fill(u, (byte) ((_frame * 3) % 64 - 32));
        java.util.Arrays.fill(v, (byte) 0);
        _frame++;
        _buf.clear();
        ByteBuffer out = _enc.encodeIDRFrame(_pic, _buf);
        byte[] data = new byte[out.remaining()];
        out.get(data);
        return data;
    }

    public int frameCount() {
        return _frame;
    }

    /** The next n samples of a 440 Hz sine, 8 kHz 16-bit mono little-endian PCM. */
    public synchronized byte[] nextAudio(int n) {
        byte[] pcm = new byte[n * 2];
        for (int i = 0; i < n; i++) {
            short s = (short) (Math.sin(_phase) * 8000);
            _phase += 2 * Math.PI * 440 / 8000;
            pcm[i * 2] = (byte) s;
            pcm[i * 2 + 1] = (byte) (s >> 8);
        }
        return pcm;
    }
}
