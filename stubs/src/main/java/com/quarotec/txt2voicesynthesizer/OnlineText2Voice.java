// Stand-in for the maker's online text-to-voice module (com.quarotec.txt2voicesynthesizer.OnlineText2Voice): its
// engine is the platform's TextToSpeech.
package com.quarotec.txt2voicesynthesizer;

import android.content.Context;
import android.speech.tts.TextToSpeech;

public class OnlineText2Voice {
    private static final OnlineText2Voice instance = new OnlineText2Voice();
    private TextToSpeech engine;

    public static OnlineText2Voice getInstance() {
        return instance;
    }

    public synchronized void initEngine(Context context) {
        if (engine == null) engine = new TextToSpeech(context.getApplicationContext(), null);
    }
}
