/*
 * Dumps raw audio frames to three files on external storage, one file per stream type. WriteData
 * picks the stream for type 0, 1 or 2 and opens audio0.raw, audio1.raw or audio2.raw under /data
 * on first use, then writes and flushes the bytes. close shuts all three streams and nulls them,
 * so the next write reopens the file; because FileOutputStream is opened without append, that file
 * starts over. One shared instance comes from getInstance, and close and WriteData both lock on
 * it.
 */
package object.p2pipcam.utils;

import android.os.Environment;

import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class AudioDataUtil {
    /**
     * Created on the first getInstance call and never replaced afterwards.
     */
    static private AudioDataUtil _instance = null;
    //输出文件流
    private DataOutputStream _outStream0 = null;
    private DataOutputStream _outStream1 = null;
    private DataOutputStream _outStream2 = null;

    static public AudioDataUtil getInstance() {
        if (_instance == null)
            _instance = new AudioDataUtil();

        return _instance;
    }

    //创建文件
    private void createFile0() {
        if (_outStream0 == null) {
            String fileName = Environment.getExternalStorageDirectory() + "/data/audio0.raw";
            try {
                _outStream0 = new DataOutputStream(new FileOutputStream(fileName));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    //创建文件
    private void createFile1() {
        if (_outStream1 == null) {
            String fileName = Environment.getExternalStorageDirectory() + "/data/audio1.raw";
            try {
                _outStream1 = new DataOutputStream(new FileOutputStream(fileName));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    //创建文件
    private void createFile2() {
        if (_outStream2 == null) {
            String fileName = Environment.getExternalStorageDirectory() + "/data/audio2.raw";
            try {
                _outStream2 = new DataOutputStream(new FileOutputStream(fileName));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    //关闭文件
    public synchronized void close() throws IOException {
        if (_outStream0 != null) {
            _outStream0.close();
        }

        if (_outStream1 != null) {
            _outStream1.close();
        }

        if (_outStream2 != null) {
            _outStream2.close();
        }

        _outStream0 = null;
        _outStream1 = null;
        _outStream2 = null;
    }

    public void WriteData(int type, byte[] data) {
        synchronized (this) {
            // This is the default for any type other than 0, 1 or 2: such data goes to audio0.raw
            // if that file is already open, and is dropped otherwise.
            DataOutputStream stream = _outStream0;
            if (type == 0) {
                createFile0();
                stream = _outStream0;
            }
            if (type == 1) {
                createFile1();
                stream = _outStream1;
            }
            if (type == 2) {
                createFile2();
                stream = _outStream2;
            }

            //文件未能创建
            if (stream == null) {
                // The open failed and its exception was only printed, so this frame is dropped;
                // the field is still null, so the next call tries to open the file again.
                return;
            }

            try {
                stream.write(data);
                stream.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }
}
