// Stand-in for ZlwAudioRecorder (com.zlw.main.recorderlib.recorder.RecordHelper): the recorder states.
package com.zlw.main.recorderlib.recorder;

/**
 * Only the state enum; the library's RecordHelper also drives recording.
 */
public class RecordHelper {
    public enum RecordState {
        IDLE,
        RECORDING,
        PAUSE,
        STOP,
        FINISH
    }
}
