// Stand-in for ZlwAudioRecorder (com.zlw.main.recorderlib.recorder.RecordConfig): the output formats.
package com.zlw.main.recorderlib.recorder;

public class RecordConfig {
    /** MP3 cannot be encoded by the stand-in: it is written as WAV. */
    public enum RecordFormat {
        /**
         * The library's MP3 gives .mp3; this stub gives .wav.
         */
        MP3(".wav"),
        WAV(".wav"),
        PCM(".pcm");

        private final String extension;

        RecordFormat(String extension) {
            this.extension = extension;
        }

        public String getExtension() {
            return extension;
        }
    }
}
