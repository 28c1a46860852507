package com.luck.picture.lib.tools;

import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * The short sound played when items are selected.
 */
public class VoiceUtils {
    private static VoiceUtils instance;

    private ToneGenerator toneGenerator;

    public static synchronized VoiceUtils getInstance() {
        if (instance == null) {
            instance = new VoiceUtils();
        }
        return instance;
    }

    public void play() {
        if (toneGenerator == null) {
            try {
                toneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, 50);
            } catch (RuntimeException e) {
                // the device has no tone output free; selecting goes on without a sound
                return;
            }
        }
        toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 50);
    }
}
