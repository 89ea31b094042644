// Stand-in for mobile-ffmpeg's Statistics: runs the machine's ffmpeg binary instead of the
// bundled library; the values come from the binary's progress lines
// ("frame=   10 fps=0.0 q=-1.0 size=N/A time=00:00:01.00 bitrate=N/A speed=...").
package com.arthenica.mobileffmpeg;

public class Statistics {
    private final int videoFrameNumber;
    private final int time;

    public Statistics(int videoFrameNumber, int time) {
        this.videoFrameNumber = videoFrameNumber;
        this.time = time;
    }

    /** Frames written so far ("frame=" field); 0 for audio-only runs. */
    public int getVideoFrameNumber() {
        return videoFrameNumber;
    }

    /** Output time reached so far in milliseconds ("time=" field); 0 when ffmpeg prints N/A. */
    public int getTime() {
        return time;
    }

    /** Parses one progress line; returns null if the line is not one. */
    static Statistics parse(String line) {
        if (!line.contains("time=") || !(line.startsWith("frame=") || line.startsWith("size="))) {
            return null;
        }
        return new Statistics((int) number(field(line, "frame=")), timeMillis(field(line, "time=")));
    }

    /** The value after key, e.g. field("frame=  12 fps=3", "frame=") = "12"; "" if absent. */
    private static String field(String line, String key) {
        int i = line.indexOf(key);
        if (i < 0) {
            return "";
        }
        i += key.length();
        while (i < line.length() && line.charAt(i) == ' ') {
            i++;
        }
        int end = i;
        while (end < line.length() && line.charAt(end) != ' ') {
            end++;
        }
        return line.substring(i, end);
    }

    private static double number(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** "HH:MM:SS.xx" (maybe with a leading '-') to milliseconds; 0 if not in that form. */
    private static int timeMillis(String s) {
        String[] p = s.replace("-", "").split(":");
        if (p.length != 3) {
            return 0;
        }
        double seconds = number(p[0]) * 3600 + number(p[1]) * 60 + number(p[2]);
        return (int) Math.round((s.startsWith("-") ? -seconds : seconds) * 1000);
    }
}
