/*
 * Loads a video or an animated GIF for the editor, records its size, duration, frame rate and
 * rotation, and produces frames for previews, trimming and rendering. For video (mediaType 0),
 * loadMedia probes metadata with MediaPlayer, MediaMetadataRetriever and an ffmpeg stream-info
 * run. trimVideo then cuts the clip into currentUri, and startExtraction exports frames from it at
 * a target rate. For GIFs, decodeGif writes every frame as a numbered PNG and evens out delays
 * through duplicateFrames; extractTrimmedFrames keeps the trimmed range, and startExtraction
 * copies those PNGs into the render folder. Each ffmpeg call is asynchronous, so the caller polls
 * a flag every 50 ms and blocks until the exit callback clears it; shared prefixes, counts and
 * durations tie these steps to that order.
 */
package app.color.store;

import app.device.DeviceInfo;
import app.editor.WorkPaths;
import ffmpeg.FfmpegRunner;
import app.util.AppUtils;
import app.util.BitmapUtils;
import app.util.FileHelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import com.obletix.gifpack.giffiledecoder.GifFileDecoder;
import com.obletix.videogifmeme.GifEditActivity;
import com.obletix.videogifmeme.VideoEditActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.IntBuffer;
import java.util.ArrayList;

public class VideoData {

    public Uri sourceUri;
    /**
     * Set by trimVideo to the trimmed output file; extractVideoFrames and captureVideoFrame read
     * from it, so a successful trimVideo must come before them for video.
     */
    public Uri currentUri;
    public String videoPath;
    public String outputPath;
    /**
     * 0 selects the video paths throughout; any other value selects the GIF paths.
     */
    private int mediaType;
    /**
     * Upper bound passed to BitmapUtils.decodeFromPath; the constructor lowers it to 1024 on
     * devices reporting two or fewer cores.
     */
    private int maxDimension = 2048;

    /**
     * User rotation in degrees, stepped by 90 in rotate90 and applied by processBitmap and
     * buildPreview.
     */
    private int rotation = 0;
    private int pixelCount = 0;
    private int width = 0;
    private int height = 0;
    private float aspectRatio = 1.0f;
    /**
     * True when the stream's rotation metadata is an odd multiple of 90 degrees, so the displayed
     * frame swaps width and height; getAspectRatio and the export sizing invert the ratio in that
     * case.
     */
    private boolean rotated = false;
    /**
     * Stays -1 until probeVideo parses it or decodeGif derives it from the average delay;
     * probeVideo reports failure unless it ends up positive.
     */
    private float fps = -1;
    private int duration = 0;
    public int originalDuration = 0;
    public int trimmedDuration = 0;
    /**
     * Trim bounds in milliseconds; both stay -1 until loading sets them to 0 and the full
     * duration.
     */
    public int trimStart = -1;
    public int trimEnd = -1;

    public Bitmap thumbnail;
    public int backgroundColor = Color.BLACK;
    private boolean portrait = false;

    private int previewPixels = 0;
    private int previewWidth = 0;
    private int previewHeight = 0;

    /**
     * Receives (0, frameTotal) for each decoded GIF frame, (1, source frame number) for each
     * duplicated copy, and (0, -1) when decoding ends.
     */
    private ProgressListener decodeListener;
    /**
     * Shortest GIF frame delay seen so far; -1 means no frame has been decoded yet.
     */
    private int minFrameDelay = -1;
    /**
     * One delay per decoded GIF frame in decoding order; duplicateFrames pairs entry i with the
     * PNG numbered i + 1.
     */
    private ArrayList<Integer> frameDelays = new ArrayList<>();
    private int totalDelay = 0;
    /**
     * Number of GIF PNGs under gifFramePrefix, numbered from 1 with four-digit padding.
     */
    private int frameTotal;
    private String gifFramePrefix;

    /**
     * Count of PNGs written by extractTrimmedFrames under trimFramePrefix in workDir, numbered
     * from 1.
     */
    private int trimmedFrameCount;
    private String workDir;
    private String trimFramePrefix;

    private MediaSource.ProgressListener progressListener;
    private String framesDir;
    /**
     * Added to each output index so frames land at framesDir/image-NNNN.jpeg after those already
     * written there by other sources.
     */
    private int frameOffset;
    private int frameCount;
    private ArrayList frameFiles;
    /**
     * Polled by probeVideo while the ffmpeg probe runs; cleared from a separate thread once the
     * probe exits.
     */
    private boolean metadataPending = true;
    private boolean is3gp;
    /**
     * When true, trimVideo re-encodes and scales instead of a plain cut; set by detectFormat,
     * setReencode, or by a failed plain trim.
     */
    private boolean reencode;
    /**
     * Records whether the last trimVideo run re-encoded; isTrimAccurate only checks the duration
     * when it is false.
     */
    private boolean reencoded;
    private String tempFramePath;
    /**
     * Expected number of extracted frames in extractVideoFrames, used as the progress divisor.
     */
    private int progressMax;
    /**
     * Kept in a field so release can cancel the frame extraction started by extractVideoFrames.
     */
    private FfmpegRunner ffmpeg;

    /**
     * Set by loadMedia; its flags gate the frame loops in extraction, trimming and decoding, so
     * loadMedia must run first.
     */
    private RenderOptions options;

    public Bitmap firstFrame;


    /**
     * Records the media kind and picks the decode size bound from the device's core count.
     */
    public VideoData(int mediaType) {
        this.mediaType = mediaType;
        maxDimension = 2048;

        int coreCount = DeviceInfo.getCoreCount();
        if (coreCount <= 2) {
            maxDimension = 1024;
        }
    }



    /**
     * Returns preferred pulled back so at least margin ms remain before duration, and never below
     * 0. Example: preferred 9950, duration 10000, margin 150 gives 9850; preferred 100, duration
     * 100, margin 350 gives -250, clamped to 0.
     */
    private int clampStart(int preferred, int duration, int margin) {
        int start = preferred;
        if (duration - preferred < margin) {
            start = duration - margin;
        }
        if (start < 0) start = 0;
        return start;
    }


    /**
     * Copies trimmed GIF frames into framesDir as the render input, returning the number of output
     * frames or -1 on a copy failure.
     */
    private int extractFrames(Context context, float frameRate) {
        // Rates within 0.2 fps of the source copy frames one to one; for example a source at 10
        // fps exported at 10.1 fps takes this path.
        if (Math.abs(fps - frameRate) <= 0.2) {
            int copied = 0;
            for (int i = 0; i < trimmedFrameCount; i++) {
                if (options.priority > 0) {
                    copied++;
                    try {
                        // copied is incremented first because trimmed PNGs are numbered from 1,
                        // while the destination index frameOffset + i starts at frameOffset.
                        String frameName = trimFramePrefix + AppUtils.zeroPad4(copied) + ".png";
                        String srcPath = workDir + frameName;
                        File output = new File(srcPath);
                        String destName = AppUtils.zeroPad4(frameOffset + i);
                        String destPath = framesDir + "image-" + destName + ".jpeg";
                        FileHelper.copyFile(output, new File(destPath));
                        Log.i("VideoData", "getGifFramesForRender copy only: " + destPath);

                        // Progress is the share of trimmed frames copied, capped at 100; e.g. 3 of
                        // 12 frames gives 25.
                        int progress = Math.round((float) copied * 100 / (float) trimmedFrameCount);
                        if (progress > 100) progress = 100;

                        if (progressListener != null) {
                            progressListener.onProgress(progress);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return -1;
                    }
                }
            }
            return copied;
        }
        // Resampling walks output time in steps of 1000/frameRate ms and picks source frame
        // floor(time / sourceFrameMs) + 1. Example: source 10 fps (100 ms) to 25 fps (40 ms):
        // times 0, 40, 80, 120 pick frames 1, 1, 1, 2, so slow sources repeat frames and fast ones
        // skip them.
        int frameDuration = Math.round(1000f / fps);
        int extractFrameDurationMs = Math.round(1000f / frameRate);
        int duration = 0;
        int frameNumber = 0;
        int copied = 0;
        int lastExistingFrameNumber = 0;
        while (true) {
            // The check uses the time before stepping, so an output frame is also produced at
            // exactly trimmedDuration.
            if (duration > trimmedDuration) break;
            if (options.priority > 0) {
                try {
                    int numerator = duration / frameDuration;
                    frameNumber = numerator + 1;
                    // Time advances before progress is computed, so progress reflects the end of
                    // the current output frame.
                    duration += extractFrameDurationMs;
                    String frameName = trimFramePrefix + AppUtils.zeroPad4(frameNumber) + ".png";
                    String srcPath = workDir + frameName;
                    File output = new File(srcPath);
                    String destName = AppUtils.zeroPad4(frameOffset + copied);
                    String destPath = framesDir + "image-" + destName + ".jpeg";
                    File destFile = new File(destPath);
                    // When the chosen source PNG is missing, the last frame that did exist is
                    // copied instead; if none existed yet, only a log line is written for that
                    // slot.
                    if (output.exists()) {
                        FileHelper.copyFile(output, destFile);
                        lastExistingFrameNumber = frameNumber;
                    } else {
                        Log.i("VideoData", "doesn't exitst:" + frameName);
                        String f = trimFramePrefix + AppUtils.zeroPad4(lastExistingFrameNumber) + ".png";
                        String s = workDir + f;
                        File outputFrame = new File(s);
                        if (outputFrame.exists()) {
                            FileHelper.copyFile(outputFrame, destFile);
                        } else {
                            Log.i("VideoData", "doesn't exitst lastExistingFrameNumber:" + lastExistingFrameNumber);
                        }
                    }
                    Log.i("VideoData", "getGifFramesForRender copy find: " + destPath);
                    int progress = Math.round((float) duration * 100 / (float) trimmedDuration);
                    if (progress > 100) progress = 100;

                    if (progressListener != null) {
                        progressListener.onProgress(progress);
                    }
                    copied++;
                } catch (Exception e) {
                    return -1;
                }
            }
        }
        return copied;
    }


    /**
     * Runs ffmpeg on currentUri to write JPEG frames at frameRate into a timestamped base path,
     * waits for it, then readFrames post-processes them into framesDir; returns frameCount or -1.
     */
    private int extractVideoFrames(Context context, float frameRate) {
        String container = WorkPaths.framesHQPath(context);
        File folder = new File(container);
        folder.mkdirs();

        String basePath = container + AppUtils.timestampWithMillis();
        ConvertTask task = new ConvertTask();

        // Expected frame count from the trimmed length; e.g. 4000 ms at 15 fps gives 60.
        progressMax = Math.round((trimmedDuration / 1000f) * frameRate);

        // Displayed aspect ratio; a rotated 1920x1080 stream gives 0.5625 and marks portrait,
        // which getExportSize reads next.
        float currentAspectRatio = (float) width / (float) height;
        if (rotated) {
            currentAspectRatio = 1.0f / currentAspectRatio;
        }
        if (currentAspectRatio < 1) {
            portrait = true;
        }
        // Export width comes from getExportSize and height from the ratio, both rounded down to
        // even numbers. Example: landscape quality 1 gives 720 and ratio 1.778 gives h 405, so the
        // output is 720x404.
        int videoExportSize = getExportSize();
        int h = Math.round(videoExportSize / currentAspectRatio);
        int exportWidth = videoExportSize / 2 * 2;
        int exportHeight = h / 2 * 2;

        try {
            ffmpeg = new FfmpegRunner();
            task.listener = new FfmpegRunner.OutputListener() {
                @Override
                public void onExit(int returnValue) {
                    Log.i("VideoData", "processComplete exitValue: " + returnValue);
                    if (returnValue == 0) {
                        task.completed = true;
                    }
                    task.running = false;
                }

                @Override
                public void onOutput(String line) {
                    Log.i("VideoData", "shellOut: " + line);
                }
            };
            FfmpegRunner.ProgressCallback callback = new FfmpegRunner.ProgressCallback() {
                @Override
                public void onProgress(int time, double speed) {
                    // The callback's time value is scaled against progressMax, capped at 100 and
                    // halved, so extraction reports 0 to 50 and readFrames the remaining 50 to
                    // 100.
                    int progress = time * 100 / progressMax;
                    if (progress > 100) progress = 100;
                    progress = progress / 2;

                    if (progressListener != null) {
                        progressListener.onProgress(progress);
                    }
                }
            };
            String inputPath = currentUri.getPath();
            // 1 by default and 20 when the editor preset mode is 1; passed straight to the runner.
            int skipFrames = 1;
            int presetMode = EditorConfig.getInstance(false).getPresetMode();
            if (presetMode == 1) {
                skipFrames = 20;
            }
            ffmpeg.extractFrames(inputPath, basePath, exportWidth, exportHeight, frameRate, skipFrames, task.listener, callback);
        } catch (Exception e) {
            e.printStackTrace();
            task.running = false;
        }

        // Blocks the calling thread, checking every 50 ms, until the exit callback or a failure
        // clears running.
        while (task.running) {
            try {
                Thread.sleep(50);
            } catch (Exception e) {
                e.printStackTrace();
                task.running = false;
            }
        }

        // Frames are read only after ffmpeg exited with 0; otherwise success stays false and -1 is
        // returned.
        if (task.completed) {
            task.success = readFrames(context, basePath);
        }
        if (task.success) {
            return frameCount;
        } else {
            return -1;
        }
    }



    /**
     * Grabs one frame of the trimmed clip at position ms, processes it and scales it to the
     * editor's original size divided by scaleIndex. Each retry seeks further from the end: with
     * position and trimmedDuration both 5000, attempts 0, 1, 2 seek to 4850, 4650 and 4300 ms.
     */
    private Bitmap captureVideoFrame(Context context, int position, int attempts) {
        int clamped = clampStart(position, trimmedDuration, 150);
        int seek = clamped;

        if (attempts > 0) {
            seek = clampStart(position, trimmedDuration, attempts * 350);
        }

        String inputPath = currentUri.getPath();
        String outputRoot = WorkPaths.videoCaptionThumbsPath(context);
        File dir = new File(outputRoot);
        dir.mkdirs();

        // The millisecond timestamp keeps successive captures from overwriting each other.
        String outName = "vgmFrame" + AppUtils.timestampWithMillis() + ".jpg";
        FrameRequest request = new FrameRequest();
        // request.width carries the seek time in ms here; it is formatted into the ffmpeg
        // timestamp below.
        request.width = seek;
        request.outputPath = outputRoot + outName;
        request.running = true;
        request.result = null;
        try {
            FfmpegRunner runner = new FfmpegRunner();
            request.listener = new FfmpegRunner.OutputListener() {
                @Override
                public void onExit(int returnValue) {
                    Log.i("VideoData", "processComplete exitValue: " + returnValue);
                    if (returnValue == 0) {
                        // The exit callback decodes the written JPEG itself, so result is non-null
                        // only when ffmpeg exited with 0 and decoding worked.
                        Bitmap frame = BitmapUtils.decodeFromPath(request.outputPath, 0, maxDimension);
                        request.result = frame;
                    }
                    request.running = false;
                }

                @Override
                public void onOutput(String line) {
                    Log.i("VideoData", "shellOut: " + line);
                }
            };
            String timestamp = AppUtils.formatDuration(request.width);
            runner.extractSingleFrame(inputPath, request.outputPath, timestamp, request.listener);
        } catch (Exception e) {
            e.printStackTrace();
            request.running = false;
        }

        while (request.running) {
            try {
                Thread.sleep(50);
            } catch (Exception e) {
                e.printStackTrace();
                request.running = false;
            }
        }

        // processBitmap with -1 keeps full size; the intermediate processed bitmap is recycled
        // once the scaled one exists.
        if (request.result != null) {
            EditorConfig config = EditorConfig.getInstance(false);
            Bitmap processed = processBitmap(request.result, -1, backgroundColor);
            Bitmap scaled = BitmapUtils.scaleBitmap(processed, config.originalWidth / config.scaleIndex, config.originalHeight / config.scaleIndex);
            processed.recycle();
            return scaled;
        }
        // Retries while attempts is at most 4, giving up to six ffmpeg runs before returning null.
        if (attempts <= 4) {
            return captureVideoFrame(context, position, attempts + 1);
        }
        return null;
    }




    /**
     * Collects ffmpeg's image-0001.jpeg, image-0002.jpeg and onward from basePath until the first
     * missing number, so a gap ends the list; then rotates, pads, scales and saves each frame into
     * framesDir.
     */
    private boolean readFrames(Context context, String basePath) {
        boolean success = true;
        EditorConfig config = EditorConfig.getInstance(false);
        frameFiles = new ArrayList();
        ArrayList filePaths = new ArrayList();
        int count = 0;

        // Scanning also stops as soon as options.priority is no longer positive.
        while (success) {
            if (options.priority > 0) {
                count++;
                String imagePath = basePath + "image-" + AppUtils.zeroPad4(count) + ".jpeg";
                File file = new File(imagePath);
                if (file.exists()) {
                    filePaths.add(imagePath);
                    Log.i("VideoData", "readFrame: " + imagePath);
                } else {
                    success = false;
                }
            } else {
                success = false;
            }
        }

        // frameCount is the number of files found, and is also the value extractVideoFrames
        // returns on success.
        frameCount = filePaths.size();

        for (int i = 0; i < filePaths.size(); i++) {
            if (options.priority > 0) {
                Bitmap decoded = BitmapUtils.decodeFromPath((String) filePaths.get(i), 0, maxDimension);
                Bitmap processed = processBitmap(decoded, -1, backgroundColor);
                // Each frame is processed at full size, then scaled to the editor's original width
                // and height before saving as JPEG.
                Bitmap scaled = BitmapUtils.scaleBitmap(processed, config.originalWidth, config.originalHeight);
                processed.recycle();
                String destName = AppUtils.zeroPad4(frameOffset + i);
                String destPath = framesDir + "image-" + destName + ".jpeg";
                File destFile = new File(destPath);
                boolean saved = BitmapUtils.saveBitmap(scaled, destFile, Bitmap.CompressFormat.JPEG);
                scaled.recycle();
                // A failed save returns false at once; frames already written stay in framesDir.
                if (!saved) {
                    return false;
                }

                Log.i("VideoData", "readVideoFramesForRenderAddBorderRoation: " + destPath);

                // Second half of progress: frame 3 of 60 gives 5, halved to 2, plus 50 gives 52.
                int progress = (i + 1) * 100 / frameCount;
                if (progress > 100) progress = 100;
                progress = progress / 2 + 50;

                if (progressListener != null) {
                    progressListener.onProgress(progress);
                }
            }
        }
        return true;
    }


    /**
     * Decodes each GIF frame to an ARGB bitmap, saves it as a numbered PNG in gifThumbsPath and
     * records its delay, then evens delays through duplicateFrames. Example: delays 100, 100, 200
     * become 4 frames totalling 400 ms, so the average delay is 100 and fps is 10.
     */
    private boolean decodeGif(Context context) {
        String gifRoot = WorkPaths.gifThumbsPath(context);
        File dir = new File(gifRoot);
        dir.mkdirs();

        frameDelays.clear();
        minFrameDelay = -1;
        boolean success = true;
        GifFileDecoder decoder = null;

        try {
            gifFramePrefix = AppUtils.timestampWithMillis();
            String gifPath = sourceUri.getPath();
            File gifFile = new File(gifPath);
            decoder = new GifFileDecoder(gifFile);
            decoder.start();

            frameTotal = 0;
            totalDelay = 0;
            Bitmap bitmap = null;

            // Decoding continues only while the decoder has frames and options.useFilter is set.
            while (decoder.hasNextFrame() && options.useFilter) {
                int[] pixels = decoder.readNextFrame();
                if (pixels == null) break;

                // Only the newest frame bitmap is needed, so the previous one is recycled before
                // allocating the next.
                if (bitmap != null) {
                    bitmap.recycle();
                }

                int frameWidth = decoder.getFrameWidth();
                int frameHeight = decoder.getFrameHeight();
                bitmap = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_8888);
                // Frame size is read per frame and the decoder's pixel array is copied into a
                // fresh bitmap of that size.
                bitmap.copyPixelsFromBuffer(IntBuffer.wrap(pixels));

                int delay = decoder.getFrameDelay();
                totalDelay += delay;
                frameDelays.add(delay);
                // The minFrameDelay < 0 test lets the first frame's delay seed the minimum.
                if (delay < minFrameDelay || minFrameDelay < 0) {
                    minFrameDelay = delay;
                }

                frameTotal++;
                String fileName = gifFramePrefix + AppUtils.zeroPad4(frameTotal) + ".png";
                File outFile = new File(gifRoot, fileName);
                FileOutputStream output = new FileOutputStream(outFile);
                try {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 90, output);
                } finally {
                    output.close();
                }

                // The first frame defines the GIF's width, height, aspect ratio and initial
                // preview size.
                if (frameTotal == 1) {
                    width = bitmap.getWidth();
                    height = bitmap.getHeight();
                    Log.i("VideoData", "gif dimensions");
                    Log.i("VideoData", "imageWidth: " + width);
                    Log.i("VideoData", "imageHeight: " + height);

                    // Compute image vars
                    pixelCount = width * height;
                    aspectRatio = (float) width / (float) height;

                    Log.i("VideoData", "imageSize: " + pixelCount / 1000);
                    previewPixels = pixelCount;
                    previewWidth = width;
                    previewHeight = height;
                }

                if (decodeListener != null) {
                    decodeListener.onProgress(0, frameTotal);
                }
            }
            // Nulling the decoder after closing keeps the catch block from closing it a second
            // time.
            decoder.close();
            decoder = null;

            // Duration, fps and trim bounds are only set when duplication succeeds; frameTotal and
            // totalDelay here already include any duplicated frames.
            success = duplicateFrames(context);
            if (success) {
                duration = totalDelay;
                originalDuration = duration;
                float averageDelay = (float) totalDelay / (float) frameTotal;
                Log.i("VideoData", "avgGifDelay: " + averageDelay);
                fps = 1000f / averageDelay;
                trimStart = 0;
                trimEnd = duration;
            }
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
            if (decoder != null) {
                try {
                    decoder.close();
                } catch (Exception closeError) {
                    closeError.printStackTrace();
                }
            }
        }

        // The final (0, -1) call marks the end of decoding before the listener reference is
        // dropped.
        decodeListener.onProgress(0, -1);
        decodeListener = null;
        return success;
    }


    /**
     * Reads duration with MediaPlayer, frame size with MediaMetadataRetriever, then rotation, fps
     * and, if still unknown, frame size from an ffmpeg probe; succeeds only when both a pixel
     * count and a positive fps were found.
     */
    private boolean probeVideo(Context context) {
        boolean success = false;
        MediaPlayer player = MediaPlayer.create(context, sourceUri);
        duration = player.getDuration();
        originalDuration = duration;
        player.release();
        trimStart = 0;
        trimEnd = duration;

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(context, sourceUri);
        // Stays true when either dimension string fails to parse, which also leaves pixelCount at
        // 0 so the ffmpeg output can fill it in.
        boolean needDimensions = true;
        String heightStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        String widthStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        try {
            int detectedWidth = Integer.parseInt(widthStr);
            width = detectedWidth;
            int detectedHeight = Integer.parseInt(heightStr);
            height = detectedHeight;
            Log.i("VideoData", "media dimensions");
            Log.i("VideoData", "imageWidth: " + width);
            Log.i("VideoData", "imageHeight: " + height);
            needDimensions = false;

            pixelCount = width * height;
            aspectRatio = (float) width / (float) height;

            Log.i("VideoData", "imageSize: " + pixelCount / 1000);
            previewPixels = pixelCount;
            previewWidth = width;
            previewHeight = height;
        } catch (Exception e) {
            pixelCount = 0;
        } finally {
            try {
                retriever.release();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }

        // Set before launching the probe; the wait loop below ends once the exit callback's helper
        // thread clears it.
        metadataPending = true;
        try {
            FfmpegRunner runner = new FfmpegRunner();
            // Captured copy of needDimensions for use inside the anonymous listener.
            boolean parseDimensions = needDimensions;
            // reads rotation, fps and, if still unknown, the frame size from ffmpeg's stream info
            FfmpegRunner.OutputListener listener = new FfmpegRunner.OutputListener() {
                // Counts output lines; rotate and fps lines are only considered after the
                // fourteenth line.
                int count = 0;

                @Override
                public void onExit(int returnValue) {
                    Log.i("VideoData", "processComplete exitValue: " + returnValue);
                    // The flag is cleared from a new thread after a 200 ms sleep, so the waiting
                    // thread resumes at least that long after ffmpeg exits.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(200);
                                Thread.yield();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            metadataPending = false;
                        }
                    }).start();
                }

                @Override
                public void onOutput(String line) {
                    Log.i("VideoData", "shellOut: " + line);
                    count++;
                    try {
                        // Takes the text after the first colon with whitespace removed as the
                        // angle. Adding 90 and testing modulo 180 flags odd multiples of 90: 90
                        // gives 180 and -90 gives 0, both rotated; 0 gives 90 and 180 gives 270,
                        // neither rotated.
                        if (line.contains("rotate")) {
                            if (count > 14) {
                                int index = line.indexOf(":");
                                if (index >= 0) {
                                    String data = line.substring(index + 1);
                                    data = data.replaceAll("\\s", "");
                                    int angle = Integer.parseInt(data);
                                    int totalDegrees = angle + 90;
                                    int remainder = totalDegrees % 180;
                                    if (remainder == 0) {
                                        rotated = true;
                                    }
                                }
                            }
                        } else if (line.contains("rotation of")) {
                            // The angle is the text between the phrase and "degrees", parsed as a
                            // float and rounded; e.g. "rotation of -90.00 degrees" gives -90,
                            // which marks the stream as rotated.
                            int start = line.indexOf("rotation of") + 11;
                            int end = line.indexOf("degrees");
                            if (start >= 0 && end > start) {
                                String data = line.substring(start, end).trim();
                                Float tempAngle = Float.parseFloat(data);
                                int angleInt = Math.round(tempAngle);
                                int totalDegrees = angleInt + 90;
                                int remainder = totalDegrees % 180;
                                if (remainder == 0) {
                                    rotated = true;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        // Takes the number just before " fps" and after the last preceding comma.
                        // Example: "Video: h264, yuv420p, 1920x1080, 29.97 fps, 30 tbr" cuts to
                        // "..., 29.97", and skipping the comma and space leaves "29.97".
                        if (line.contains("fps")) {
                            if (count > 14) {
                                int fpsIndex = line.indexOf("fps") - 1;
                                if (fpsIndex >= 0) {
                                    String fpsText = line.substring(0, fpsIndex);
                                    int start = fpsText.lastIndexOf(",");
                                    if (start > 0) {
                                        fpsText = fpsText.substring(start + 2);
                                    }
                                    fps = Float.parseFloat(fpsText);
                                    Log.i("VideoData", "originalFps: " + fps);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (parseDimensions) {
                        try {
                            // The size segment is the one before the bitrate. Example: "Video:
                            // h264, yuv420p, 1280x720, 1500 kb/s" splits into four segments with
                            // "kb/s" in the fourth, so sizeIndex is 2 and "1280x720" yields width
                            // 1280 and height 720.
                            if (line.contains("Video:")) {
                                String[] segments = line.split(",");
                                if (segments.length >= 4) {
                                    int sizeIndex = 3;
                                    if (segments[3].contains("kb/s")) {
                                        sizeIndex = 2;
                                    } else if (segments[4].contains("kb/s")) {
                                        sizeIndex = 3;
                                    } else {
                                        sizeIndex = -1;
                                    }
                                    String[] parts = segments[sizeIndex].split("x");
                                    if (parts.length >= 2) {
                                        String sizeText1 = parts[0].trim();
                                        String sizeText2 = parts[1].trim();

                                        width = Integer.parseInt(sizeText1);
                                        height = Integer.parseInt(sizeText2);

                                        Log.i("VideoData", "ffmpeg dimensions");

                                        Log.i("VideoData", "imageWidth: " + width);
                                        Log.i("VideoData", "imageHeight: " + height);

                                        pixelCount = width * height;
                                        aspectRatio = (float) width / (float) height;

                                        Log.i("VideoData", "imageSize: " + pixelCount / 1000);
                                        previewPixels = pixelCount;
                                        previewWidth = width;
                                        previewHeight = height;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            String path = sourceUri.getPath();
            runner.probeInfo(path, listener);
        } catch (Exception e) {
            metadataPending = false;
            e.printStackTrace();
        }

        // Blocks until the probe's output has been processed or the sleep is interrupted.
        while (metadataPending) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
                metadataPending = false;
            }
        }

        if (pixelCount > 0 && fps > 0) {
            success = true;
        }
        return success;
    }


    /**
     * Only when some delay is at least twice the minimum are frames rewritten; integer division
     * drops remainders, so delays 30 and 70 become 1 and 2 copies of 30 ms, totalling 90 ms
     * instead of 100.
     */
    private boolean duplicateFrames(Context context) {
        String gifRoot = WorkPaths.gifThumbsPath(context);
        File dir = new File(gifRoot);
        dir.mkdirs();

        boolean doCopy = false;
        for (int i = 0; i < frameDelays.size(); i++) {
            int delay = frameDelays.get(i);
            int copies = delay / minFrameDelay;
            if (copies > 1) {
                doCopy = true;
            }
        }
        Log.i("VideoData", "doFrameCopy " + doCopy);

        if (doCopy) {
            // repeat each frame so that every frame lasts the shortest delay
            String newPrefix = AppUtils.timestampWithMillis();
            int delay = 0;
            int secondCounter = 0;
            int index = 0;
            boolean success = true;
            // secondCounter is the source frame number, counted from 1, while index numbers the
            // output copies.
            for (int i = 0; i < frameDelays.size(); i++) {
                if (success) {
                    secondCounter++;
                    int delayValue = frameDelays.get(i);
                    int copies = delayValue / minFrameDelay;
                    Log.i("VideoData", "numberOfCopies " + copies);

                    String frameName = gifFramePrefix + AppUtils.zeroPad4(secondCounter) + ".png";
                    Log.i("VideoData", "srcFrameName " + frameName);
                    File srcFile = new File(gifRoot, frameName);

                    int copyIndex = 0;
                    while (copyIndex < copies) {
                        index++;
                        String dstName = newPrefix + AppUtils.zeroPad4(index) + ".png";
                        Log.i("VideoData", "dstFrameName " + dstName);
                        File dstFile = new File(gifRoot, dstName);
                        delay += minFrameDelay;
                        try {
                            FileHelper.copyFile(srcFile, dstFile);
                            if (decodeListener != null) {
                                decodeListener.onProgress(1, secondCounter);
                            }
                            copyIndex++;
                        } catch (IOException e) {
                            e.printStackTrace();
                            success = false;
                            break;
                        }
                    }
                    if (!success) {
                        break;
                    }
                }
            }

            // Prefix and totals switch to the new files only when every copy succeeded; otherwise
            // the old prefix is kept and false is returned.
            if (success) {
                gifFramePrefix = newPrefix;
                frameTotal = index;
                totalDelay = delay;
                return true;
            }
        } else {
            return true;
        }
        return false;
    }


    /**
     * Drops the progress listener and cancels the extraction runner held in the ffmpeg field.
     */
    public void release() {
        progressListener = null;
        if (ffmpeg != null) {
            ffmpeg.cancel();
        }
    }


    /**
     * Stores the options first, since the loaders read them, then probes a video or decodes a GIF;
     * any exception makes it return false.
     */
    public boolean loadMedia(Context context, final ProgressListener listener, RenderOptions opts) {
        options = opts;
        try {
            if (mediaType == 0) {
                return probeVideo(context);
            } else {
                decodeListener = listener;
                return decodeGif(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Sets reencode for .wmv or .webm and is3gp for .3gp, matching only all-lowercase or
     * all-uppercase extensions after at least one other character; the editor's unsupportedFormat
     * flag also forces reencode.
     */
    public void detectFormat() {
        reencode = false;
        is3gp = false;

        try {
            String wmvStr = ".wmv";
            String wmvStrCaps = wmvStr.toUpperCase();
            if (videoPath.length() >= 5) {
                String ext = videoPath.substring(videoPath.length() - 4);
                if (ext.equals(wmvStr)) {
                    reencode = true;
                } else if (ext.equals(wmvStrCaps)) {
                    reencode = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String wmvStr = ".3gp";
            String wmvStrCaps = wmvStr.toUpperCase();
            if (videoPath.length() >= 5) {
                String ext = videoPath.substring(videoPath.length() - 4);
                if (ext.equals(wmvStr)) {
                    is3gp = true;
                } else if (ext.equals(wmvStrCaps)) {
                    is3gp = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String wmvStr = ".webm";
            String wmvStrCaps = wmvStr.toUpperCase();
            if (videoPath.length() >= 6) {
                String ext = videoPath.substring(videoPath.length() - 5);
                if (ext.equals(wmvStr)) {
                    reencode = true;
                } else if (ext.equals(wmvStrCaps)) {
                    reencode = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        EditorConfig config = EditorConfig.getInstance(false);
        if (config.unsupportedFormat) {
            reencode = true;
        }
    }


    public int getOriginalDuration() {
        return originalDuration;
    }


    /**
     * Maps editor quality 3 to 0 onto the export width: 1080, 720, 480, 270 for portrait and 1920,
     * 1280, 720, 480 otherwise; any other quality value gets the smallest size, and the result
     * depends on portrait being set beforehand.
     */
    public int getExportSize() {
        int qualityIndex = EditorConfig.getInstance(false).quality;
        int videoExportSize;
        if (portrait) {
            if (qualityIndex == 3) {
                videoExportSize = 1080;
            } else if (qualityIndex == 2) {
                videoExportSize = 720;
            } else if (qualityIndex == 1) {
                videoExportSize = 480;
            } else {
                videoExportSize = 270;
            }
        } else if (qualityIndex == 3) {
            videoExportSize = 1920;
        } else if (qualityIndex == 2) {
            videoExportSize = 1280;
        } else if (qualityIndex == 1) {
            videoExportSize = 720;
        } else {
            videoExportSize = 480;
        }
        return videoExportSize;
    }


    /**
     * Stores where and from which index to number output frames, then extracts video frames with
     * ffmpeg or copies GIF frames; returns the frame count or -1.
     */
    public int startExtraction(Context context, String basePath, int offset, float frameRate, MediaSource.ProgressListener listener) {
        progressListener = listener;
        framesDir = basePath;
        frameOffset = offset;
        if (mediaType == 0) {
            return extractVideoFrames(context, frameRate);
        }
        return extractFrames(context, frameRate);
    }


    /**
     * Maps a time in ms to a frame by its share of the duration. Example: duration 1000, 10
     * frames, position 460 gives 4.6, rounded to 5, so frame 6; position 1000 gives 11, capped to
     * 10.
     */
    public Bitmap getGifFrame(Context context, int position) {
        double animationPosition = (double) position / (double)duration;
        double scaledPosition = frameTotal * animationPosition;

        long roundedPosition = Math.round(scaledPosition);
        int frame = (int) roundedPosition;

        frame++; // frame numbers start at 1

        Log.i("VideoData", "kolicinik " + animationPosition);
        Log.i("VideoData", "frameNumberDouble " + scaledPosition);
        Log.i("VideoData", "frameNumber " + frame);
        if (frame > frameTotal) {
            Log.i("VideoData", "frameNumber fixed to" + frameTotal);
            frame = frameTotal;
        }
        Bitmap bmp = getGifFrameByNumber(context, frame);
        return bmp;
    }


    /**
     * Loads the PNG for a frame number from gifThumbsPath, capping numbers above frameTotal;
     * decoding is bounded by maxDimension.
     */
    public Bitmap getGifFrameByNumber(Context context, int frameNumber) {
        String gifThumbsPath = WorkPaths.gifThumbsPath(context);
        File file = new File(gifThumbsPath);
        file.mkdirs();

        int frameNum = frameNumber;
        if (frameNum > frameTotal) {
            Log.i("VideoData", "frameNumber fixed to" + frameTotal);
            frameNum = frameTotal;
        }
        String fileName = gifFramePrefix + AppUtils.zeroPad4(frameNum) + ".png";
        File imageFile = new File(gifThumbsPath, fileName);
        String imagePath = imageFile.getAbsolutePath();
        Bitmap bitmap = BitmapUtils.decodeFromPath(imagePath, 0, maxDimension);
        return bitmap;
    }


    /**
     * Same time-to-frame mapping as getGifFrame, over the trimmed PNGs in workDir and
     * trimmedDuration, decoded with a fixed bound of 1024.
     */
    public Bitmap getTrimmedFrame(int position) {
        Log.i("VideoData", "getGifTrimedFrameAtTime " + position);
        double animationPosition = (double) position / (double)trimmedDuration;
        double scaledPosition = trimmedFrameCount * animationPosition;

        long roundedPosition = Math.round(scaledPosition);
        int frame = (int) roundedPosition;

        frame++; // frame numbers start at 1
        Log.i("VideoData", "frameNumber " + frame);

        if (frame > trimmedFrameCount) {
            Log.i("VideoData", "frameNumber fixed to" + trimmedFrameCount);
            frame = trimmedFrameCount;
        }

        String fileName = AppUtils.zeroPad4(frame);
        fileName = trimFramePrefix + fileName + ".png";
        Bitmap bitmap = BitmapUtils.decodeFromPath(workDir + fileName, 0, 1024);
        return bitmap;
    }


    public int getPreviewHeight() { return previewHeight; }
    /**
     * Inverts the stored ratio when the stream carries a quarter-turn rotation, giving the
     * displayed ratio.
     */
    public float getAspectRatio() {
        if (rotated) {
            return 1f / aspectRatio;
        } else {
            return aspectRatio;
        }
    }
    public int getPixelCount() { return pixelCount; }
    public int getPreviewPixels() { return previewPixels; }
    public int getPreviewWidth() { return previewWidth; }
    public int getDuration() { return duration; }
    /**
     * Frame from the untrimmed source: ffmpeg for video, the decoded PNGs for a GIF.
     */
    public Bitmap getFrame(Context context, int position, FrameListener listener, long requestId) {
        if (mediaType == 0) {
            return renderFrame(context, position, listener, requestId, 0);
        }
        return getGifFrame(context, position);
    }

    /**
     * Frame from the trimmed media: currentUri for video, the trimmed PNGs for a GIF.
     */
    public Bitmap getFrameAt(Context context, int time) {
        if (mediaType == 0) {
            return captureVideoFrame(context, time, 0);
        }
        return getTrimmedFrame(time);
    }


    public int getTrimmedDuration() { return trimmedDuration; }



    /**
     * Receives renderFrame's result, possibly null after all retries, with the requestId the
     * caller passed in.
     */
    public interface FrameListener {
        void onFrame(Bitmap bitmap, long requestId);
    }

    public interface ProgressListener {
        void onProgress(int state, int value);
    }

    /**
     * Hand-off between a polling thread and an ffmpeg exit callback; running is cleared by the
     * callback, and width holds the seek time in ms.
     */
    public class FrameRequest {
        int width;
        String outputPath;
        boolean running = true;
        public Bitmap result = null;
        FfmpegRunner.OutputListener listener;
    }

    /**
     * completed means ffmpeg exited with 0; success is set afterwards from readFrames.
     */
    public class ConvertTask {
        boolean running = true;
        boolean success = false;
        boolean completed = false;
        FfmpegRunner.OutputListener listener;
    }

    /**
     * Shared with the trim exit callback, which sets success and clears running when ffmpeg
     * finishes.
     */
    public class TrimResult {
        boolean running = true;
        boolean success = false;
        public String outputPath;
    }


    /**
     * Grabs one frame of the untrimmed source at preferred ms, retrying with larger end margins
     * like captureVideoFrame; the result goes both to the listener and to the caller.
     */
    public Bitmap renderFrame(Context context, int preferred, FrameListener listener, long requestId, int attempts) {
        int clamped = clampStart(preferred, duration, 150);
        int seek = clamped;

        if (attempts > 0) {
            seek = clampStart(preferred, duration, attempts * 350);
        }

        // A null listener, as buildPreview passes, always captures at time 0.
        if (listener == null) {
            seek = 0;
        }

        String inputPath = sourceUri.getPath();
        String outputRoot = WorkPaths.videoThumbsPath(context);
        File dir = new File(outputRoot);
        dir.mkdirs();

        String outName = "vgmFrame" + AppUtils.timestampWithMillis() + ".jpg";
        // The output path is also kept in tempFramePath, and that field is what the runner writes
        // to.
        tempFramePath = outputRoot + outName;
        FfmpegRunner runner = new FfmpegRunner();
        FrameRequest request = new FrameRequest();
        request.width = seek;
        request.outputPath = outputRoot + outName;
        request.running = true;
        request.result = null;
        try {
            request.listener = new FfmpegRunner.OutputListener() {
                @Override
                public void onExit(int returnValue) {
                    Log.i("VideoData", "processComplete exitValue: " + returnValue);
                    if (returnValue == 0) {
                        Bitmap frame = BitmapUtils.decodeFromPath(request.outputPath, 0, maxDimension);
                        request.result = frame;
                    }
                    request.running = false;
                }

                @Override
                public void onOutput(String line) {
                    Log.i("VideoData", "shellOut: " + line);
                }
            };
            String timestamp = AppUtils.formatDuration(request.width);
            runner.extractSingleFrame(inputPath, tempFramePath, timestamp, request.listener);
        } catch (Exception e) {
            e.printStackTrace();
            request.running = false;
        }

        while (request.running) {
            try {
                Thread.sleep(50);
            } catch (Exception e) {
                e.printStackTrace();
                request.running = false;
            }
        }

        Bitmap frame = request.result;
        // Retries while attempts is at most 4, so up to six ffmpeg runs happen before a null frame
        // is delivered.
        if (frame == null && attempts <= 4) {
            return renderFrame(context, preferred, listener, requestId, attempts + 1);
        }
        if (listener != null) {
            listener.onFrame(frame, requestId);
        }
        return request.result;
    }


    /**
     * Advances rotation by 90 modulo 360, so 270 becomes 0, rebuilds the preview with it, then
     * inverts aspectRatio to match the quarter turn.
     */
    public int rotate90(Context context) {
        rotation = (rotation + 90) % 360;
        buildPreview(context);
        aspectRatio = 1.0f / aspectRatio;
        return rotation;
    }


    /**
     * Registers the activity, which must implement PlaybackListener, and the media source in
     * ObjectRegistry, then passes both ids as extras to the video or GIF editor activity.
     */
    public void openEditor(Activity activity, MediaSource source) {
        if (mediaType == 0) {
            long timerId = ObjectRegistry.putTimer((PlaybackListener) activity);
            long sourceId = ObjectRegistry.putState(source);
            Intent intent = new Intent(activity, VideoEditActivity.class);
            intent.putExtra("EXTRA_DATA_ID", sourceId);
            intent.putExtra("EXTRA_LISTENER_ID", timerId);
            activity.startActivity(intent);
        } else {
            long timerId = ObjectRegistry.putTimer((PlaybackListener) activity);
            long sourceId = ObjectRegistry.putState(source);
            Intent intent = new Intent(activity, GifEditActivity.class);
            intent.putExtra("EXTRA_DATA_ID", sourceId);
            intent.putExtra("EXTRA_LISTENER_ID", timerId);
            activity.startActivity(intent);
        }
    }


    /**
     * A plain cut can differ from the requested range, so the trimmed duration is compared with
     * it. Example: trim 2000 to 8000 in a 20000 ms clip gives a 6000 ms range; a measured 7100 ms
     * differs by 1100, within 1300, so accurate. Re-encoded trims always count as accurate.
     */
    public boolean isTrimAccurate() {
        boolean accurate = true;
        if (!reencoded) {
            int clampedEnd = clampStart(trimEnd, duration, 150);
            int trimRange = clampedEnd - trimStart;
            int diff = Math.abs(trimmedDuration - trimRange);
            Log.i("VideoData", "durationDiff: " + diff);
            if (diff <= 1300) {
                accurate = true;
            } else {
                accurate = false;
            }
        }
        return accurate;
    }


    /**
     * Caches the first frame, rotates it, pads it to the editor's crop ratio over backgroundColor,
     * records the preview size and scales a thumbnail to 512 on its long side. Example: 1280x720
     * with crop ratio 1 pads to 1280x1280, drawn 280 px down, and gives a 512x512 thumbnail.
     */
    public boolean buildPreview(Context context) {
        boolean success = false;
        try {
            if (firstFrame == null) {
                if (mediaType == 0) {
                    firstFrame = renderFrame(context, 0, null, 0, 0);
                } else {
                    firstFrame = getGifFrame(context, 0);
                }
            }

            Bitmap frame = firstFrame;
            if (frame != null) {
                if (rotation != 0) {
                    frame = BitmapUtils.rotateBitmap(frame, rotation);
                }
                EditorConfig config = EditorConfig.getInstance(false);
                float cropRatio = EditorConfig.aspectRatioFor(config.cropLeft);
                float frameWidth = frame.getWidth();
                float frameHeight = frame.getHeight();
                float originalRatio = frameWidth / frameHeight;
                float targetWidth = frameWidth;
                float targetHeight = frameHeight;
                float drawX = 0f;
                float drawY = 0f;
                // A crop wider than the frame pads left and right; otherwise the frame is padded
                // top and bottom.
                if (cropRatio > originalRatio) {
                    targetWidth = cropRatio * frameHeight;
                    drawX = (int) ((targetWidth - frameWidth) / 2.0);
                } else {
                    targetHeight = frameWidth / cropRatio;
                    drawY = (int) ((targetHeight - frameHeight) / 2.0);
                }
                previewHeight = Math.round(targetHeight);
                previewWidth = Math.round(targetWidth);
                previewPixels = previewHeight * previewWidth;
                Bitmap canvasBitmap = Bitmap.createBitmap(Math.round(targetWidth), Math.round(targetHeight), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(canvasBitmap);
                Paint paint = new Paint();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(backgroundColor);
                canvas.drawRect(0f, 0f, targetWidth, targetHeight, paint);
                canvas.drawBitmap(frame, drawX, drawY, paint);
                float thumbWidth = 512;
                float thumbHeight = 512;
                if (targetHeight > targetWidth) {
                    thumbWidth = cropRatio * thumbHeight;
                } else {
                    thumbHeight = thumbWidth / cropRatio;
                }
                Bitmap scaled = BitmapUtils.scaleBitmap(canvasBitmap, Math.round(thumbWidth), Math.round(thumbHeight));
                // The replaced thumbnail and the canvas are recycled on a separate thread after a
                // 500 ms sleep, and only when an earlier thumbnail existed.
                final Bitmap old = thumbnail;
                thumbnail = scaled;
                if (scaled != null) {
                    success = true;
                }
                if (old != null) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(500);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            old.recycle();
                            canvasBitmap.recycle();
                        }
                    }).start();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }


    /**
     * Lets callers force or clear re-encoding before trimVideo.
     */
    public void setReencode(boolean value) {
        reencode = value;
    }


    /**
     * Maps trimStart and trimEnd to GIF frame numbers like getGifFrame, processes each frame in
     * that range and saves it to gifTrimPath numbered from 1. Example: duration 1000, 10 frames,
     * trim 200 to 700 gives frames 3 to 8, so 6 frames, and at 10 fps trimmedDuration 600.
     */
    public boolean extractTrimmedFrames(Context context, int frameSizeMs, int optimalSizeMs) {
        trimmedFrameCount = 0;

        // The larger of the two values is passed to processBitmap as its maxDimension.
        if (optimalSizeMs > frameSizeMs) {
            frameSizeMs = optimalSizeMs;
        }
        double startAnimationPosition = (double) trimStart / (double)duration;
        double startScaledPostion = frameTotal * startAnimationPosition;
        int totalStart = (int) Math.round(startScaledPostion) + 1;
        if (totalStart > frameTotal) {
            totalStart = frameTotal;
        }
        double endAnimationPosition = (double) trimEnd / (double)duration;
        double endScaledPosition = frameTotal * endAnimationPosition;
        int totalEnd = (int) Math.round(endScaledPosition) + 1;
        if (totalEnd > frameTotal) {
            totalEnd = frameTotal;
        }
        String trimRoot = WorkPaths.gifTrimPath(context);
        workDir = trimRoot;
        File dir = new File(trimRoot);
        dir.mkdirs();

        trimFramePrefix = AppUtils.timestampWithMillis();
        int count = 0;
        boolean success = true;
        for (int position = totalStart; position <= totalEnd; position++) {
            // Frames are only processed while options.keepAudio is set, so count can stay below
            // the range size.
            if (options.keepAudio) {
                count++;
                Bitmap frame = getGifFrameByNumber(context, position);
                Bitmap processed = processBitmap(frame, frameSizeMs, backgroundColor);
                String frameName = trimFramePrefix + AppUtils.zeroPad4(count) + ".png";
                File outFile = new File(trimRoot, frameName);
                boolean saved = BitmapUtils.saveBitmap(processed, outFile, Bitmap.CompressFormat.PNG);
                // A failed save marks the result false but the loop continues with the remaining
                // frames.
                if (!saved) {
                    success = false;
                }
                processed.recycle();
            }

        }
        trimmedFrameCount = count;
        int fpsDelay = Math.round(1000f / fps);
        trimmedDuration = trimmedFrameCount * fpsDelay;
        return success;
    }


    /**
     * Cuts sourceUri from trimStart for clampedEnd minus trimStart ms into a timestamped .3gp or
     * .mp4 file; on success currentUri points to it and trimmedDuration is remeasured. A failed
     * plain cut retries once with re-encoding from the exit callback.
     */
    public boolean trimVideo(Context context) {
        reencoded = false;
        TrimResult trim = new TrimResult();
        trim.running = true;
        trim.success = false;
        trim.outputPath = null;
        String inputPath = sourceUri.getPath();
        int clampedEnd = clampStart(trimEnd, duration, 150);
        int trimDuration = clampedEnd - trimStart;
        String outputRoot = WorkPaths.videoTrimPath(context);
        File dir = new File(outputRoot);
        dir.mkdirs();

        String stamp = AppUtils.timestampWithMillis();
        if (is3gp) {
            trim.outputPath = outputRoot + "vgmTrim" + stamp + ".3gp";
        } else {
            trim.outputPath = outputRoot + "vgmTrim" + stamp + ".mp4";
        }
        String durationStr = AppUtils.formatDuration(trimDuration);
        String startStr = AppUtils.formatDuration(trimStart);

        try {
            FfmpegRunner runner = new FfmpegRunner();
            FrameRequest request = new FrameRequest();
            request.listener = new FfmpegRunner.OutputListener() {
                @Override
                public void onExit(int returnValue) {
                    Log.i("VideoData", "processComplete exitValue: " + returnValue);
                    if (returnValue == 0) {
                        Uri trimmedUri = Uri.parse(trim.outputPath);
                        currentUri = trimmedUri;
                        trim.running = false;
                        trim.success = true;
                    } else {
                        // Since reencode is set before the nested call, the retry happens at most
                        // once; its result becomes this call's result.
                        if (!reencode) {
                            reencode = true;
                            trim.success = trimVideo(context);
                            Log.i("VideoData", "trimVideo second level will return: " + trim.success);
                            trim.running = false;
                        } else {
                            trim.running = false;
                        }
                    }
                }

                @Override
                public void onOutput(String line) {
                    Log.i("VideoData", "shellOut: " + line);
                }
            };

            Log.i("VideoData", "trimVideo reencodeVideo: " + reencode);

            // Without keepAudio no ffmpeg run starts and the trim reports failure.
            if (options.keepAudio) {
                reencoded = reencode;
                if (reencode) {
                    // Same even-size computation as extractVideoFrames, using the displayed aspect
                    // ratio.
                    float videoAspectRatio = (float) width / (float) height;
                    if (rotated) {
                        videoAspectRatio = 1.0f / videoAspectRatio;
                    }
                    if (videoAspectRatio < 1) {
                        portrait = true;
                    }
                    int videoExportSize = getExportSize();
                    int h = Math.round(videoExportSize / videoAspectRatio);
                    int exportWidth = videoExportSize / 2 * 2;
                    int exportHeight = h / 2 * 2;
                    runner.trimAndScale(inputPath, trim.outputPath, startStr, durationStr, exportWidth, exportHeight, request.listener);
                } else {
                    runner.trim(inputPath, trim.outputPath, startStr, durationStr, request.listener);
                }
            } else {
                trim.success = false;
                trim.running = false;
            }

            while (trim.running) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    trim.running = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The real length of the cut file is measured, since a plain cut may not match the
        // requested range.
        if (trim.success) {
            try {
                MediaPlayer player = MediaPlayer.create(context, currentUri);
                trimmedDuration = player.getDuration();
                player.release();
            } catch (Exception e) {
                e.printStackTrace();
                trim.success = false;
            }
        }
        Log.i("VideoData", "trimVideo videoTrimFlags.returnValue " + trim.success);
        return trim.success;
    }


    /**
     * Rotates the frame, pads it centred onto a canvas of the editor's crop ratio filled with
     * backgroundColor, and, when maxDimension is positive, scales so the long side equals it. The
     * input bitmap is recycled on every non-null path. Example: 720x1280 with crop ratio 1 becomes
     * 1280x1280, drawn 280 px from the left; with maxDimension 480 it becomes 480x480.
     */
    public Bitmap processBitmap(Bitmap frame, int maxDimension, int backgroundColor) {
        if (frame != null) {
            if (rotation != 0) {
                Bitmap rotated = BitmapUtils.rotateBitmap(frame, rotation);
                // The unrotated original is recycled once the rotated copy exists, and frame then
                // refers to the copy.
                frame.recycle();
                frame = rotated;
            }
            EditorConfig config = EditorConfig.getInstance(false);
            float cropRatio = EditorConfig.aspectRatioFor(config.cropLeft);
            float frameWidth = (float) frame.getWidth();
            float frameHeight = (float) frame.getHeight();
            float originalRatio = frameWidth / frameHeight;
            float targetWidth = frameWidth;
            float targetHeight = frameHeight;
            float drawX = 0f;
            float drawY = 0f;
            if (cropRatio > originalRatio) {
                targetWidth = cropRatio * frameHeight;
                // Offsets are truncated to whole pixels, so odd padding leaves the extra pixel on
                // the far side.
                drawX = (int) ((targetWidth - frameWidth) / 2.0);
            } else {
                targetHeight = frameWidth / cropRatio;
                drawY = (int) ((targetHeight - frameHeight) / 2.0);
            }
            Bitmap canvasBitmap = Bitmap.createBitmap(Math.round(targetWidth), Math.round(targetHeight), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(canvasBitmap);
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(backgroundColor);
            canvas.drawRect(0f, 0f, targetWidth, targetHeight, paint);
            canvas.drawBitmap(frame, drawX, drawY, paint);
            // Parameters shadow the fields of the same names; a non-positive maxDimension returns
            // the padded canvas at full size.
            if (maxDimension > 0) {
                float maxRatio = maxDimension;
                if (targetHeight > targetWidth) {
                    targetHeight = maxRatio;
                    targetWidth = cropRatio * maxRatio;
                } else {
                    targetWidth = maxRatio;
                    targetHeight = maxRatio / cropRatio;
                }
                Bitmap scaled = BitmapUtils.scaleBitmap(canvasBitmap, Math.round(targetWidth), Math.round(targetHeight));
                frame.recycle();
                canvasBitmap.recycle();
                return scaled;
            }
            frame.recycle();
            return canvasBitmap;
        } else {
            return null;
        }

    }

}
