// Stand-in for ZlwAudioRecorder (com.zlw.main.recorderlib.RecordManager). No microphone can be had:
// the recorder measures the recorded span (start/pause/resume/stop) and on stop writes that span as
// silence (8 kHz, 16-bit, mono; at most 10 s of data) into the record dir, then hands the file to
// the result listener on the main looper.
package com.zlw.main.recorderlib;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.zlw.main.recorderlib.recorder.RecordConfig;
import com.zlw.main.recorderlib.recorder.RecordHelper;
import com.zlw.main.recorderlib.recorder.listener.RecordResultListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RecordManager {
    private static final String TAG = "RecordManager";
    private static final int SAMPLE_RATE = 8000;
    private static final int BYTES_PER_SAMPLE = 2;
    private static final long MAX_SECONDS = 10;

    private static RecordManager instance;

    private RecordHelper.RecordState state = RecordHelper.RecordState.IDLE;
    private RecordConfig.RecordFormat format = RecordConfig.RecordFormat.WAV;
    private String recordDir;
    private RecordResultListener resultListener;
    private long startedAt;
    private long recordedMs;

    /**
     * No init call is needed before use here; ZlwAudioRecorder's RecordManager must first be given
     * the application through init(Application, boolean).
     */
    public static synchronized RecordManager getInstance() {
        if (instance == null) {
            instance = new RecordManager();
        }
        return instance;
    }

    public void changeFormat(RecordConfig.RecordFormat format) {
        this.format = format;
    }

    public void changeRecordDir(String recordDir) {
        this.recordDir = recordDir;
    }

    public void setRecordResultListener(RecordResultListener listener) {
        this.resultListener = listener;
    }

    public RecordHelper.RecordState getState() {
        return state;
    }

    public void start() {
        if (state == RecordHelper.RecordState.RECORDING || state == RecordHelper.RecordState.PAUSE) {
            return;
        }
        recordedMs = 0;
        startedAt = SystemClock.elapsedRealtime();
        state = RecordHelper.RecordState.RECORDING;
    }

    public void pause() {
        if (state != RecordHelper.RecordState.RECORDING) {
            return;
        }
        recordedMs += SystemClock.elapsedRealtime() - startedAt;
        state = RecordHelper.RecordState.PAUSE;
    }

    public void resume() {
        if (state != RecordHelper.RecordState.PAUSE) {
            return;
        }
        startedAt = SystemClock.elapsedRealtime();
        state = RecordHelper.RecordState.RECORDING;
    }

    public void stop() {
        if (state == RecordHelper.RecordState.RECORDING) {
            recordedMs += SystemClock.elapsedRealtime() - startedAt;
        } else if (state != RecordHelper.RecordState.PAUSE) {
            return;
        }
        state = RecordHelper.RecordState.STOP;
        final File file = writeFile();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (file != null && resultListener != null) {
                    resultListener.onResult(file);
                }
                if (state == RecordHelper.RecordState.STOP) {
                    state = RecordHelper.RecordState.IDLE;
                }
            }
        });
    }

    private File writeFile() {
        String dir = recordDir != null ? recordDir
                : new File(Environment.getExternalStorageDirectory(), "Record").getAbsolutePath();
        File folder = new File(dir);
        folder.mkdirs();
        String name = "record_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date())
                + format.getExtension();
        File file = new File(folder, name);
        long samples = Math.min(recordedMs * SAMPLE_RATE / 1000, MAX_SECONDS * SAMPLE_RATE);
        long dataBytes = samples * BYTES_PER_SAMPLE;
        try (OutputStream out = new FileOutputStream(file)) {
            if (format != RecordConfig.RecordFormat.PCM) {
                out.write(wavHeader((int) dataBytes));
            }
            out.write(new byte[(int) dataBytes]);
            return file;
        } catch (IOException e) {
            Log.e(TAG, "cannot write " + file, e);
            return null;
        }
    }

    private static byte[] wavHeader(int dataBytes) {
        int byteRate = SAMPLE_RATE * BYTES_PER_SAMPLE;
        byte[] h = new byte[44];
        putAscii(h, 0, "RIFF");
        putInt(h, 4, 36 + dataBytes);
        putAscii(h, 8, "WAVE");
        putAscii(h, 12, "fmt ");
        putInt(h, 16, 16);
        putShort(h, 20, 1);
        putShort(h, 22, 1);
        putInt(h, 24, SAMPLE_RATE);
        putInt(h, 28, byteRate);
        putShort(h, 32, BYTES_PER_SAMPLE);
        putShort(h, 34, 16);
        putAscii(h, 36, "data");
        putInt(h, 40, dataBytes);
        return h;
    }

    private static void putAscii(byte[] b, int at, String s) {
        for (int i = 0; i < s.length(); i++) {
            b[at + i] = (byte) s.charAt(i);
        }
    }

    private static void putInt(byte[] b, int at, int v) {
        b[at] = (byte) v;
        b[at + 1] = (byte) (v >> 8);
        b[at + 2] = (byte) (v >> 16);
        b[at + 3] = (byte) (v >> 24);
    }

    private static void putShort(byte[] b, int at, int v) {
        b[at] = (byte) v;
        b[at + 1] = (byte) (v >> 8);
    }
}
