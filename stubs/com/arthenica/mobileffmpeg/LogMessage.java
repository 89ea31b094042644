// Stand-in for mobile-ffmpeg's LogMessage: runs the machine's ffmpeg binary instead of the
// bundled library; one message is one stderr line of that binary, ending with "\n".
package com.arthenica.mobileffmpeg;

public class LogMessage {
    private final String text;

    public LogMessage(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return text;
    }
}
