/*
 * Decodes a GIF file into per-frame pixel arrays for a caller that loops over it. start must run
 * first: it loads the whole file into memory and hands it to the decoder. hasNextFrame and
 * readNextFrame then walk the frames once, in order, and the width, height and delay getters
 * report the frame most recently read. close releases the decoder, after which hasNextFrame
 * returns false and readNextFrame returns null. The decoder takes its bitmaps and arrays from a
 * local provider that allocates fresh ones on every request.
 */
package com.obletix.gifpack.giffiledecoder;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.IntBuffer;

/**
 * Reads a GIF file frame by frame with Glide's StandardGifDecoder. Each frame comes as full-size
 * ARGB_8888 pixels in the layout Bitmap.copyPixelsFromBuffer expects, with its delay in ms.
 */
public class GifFileDecoder {

    public static class IncorrecGifFormatException extends Exception {
        public IncorrecGifFormatException(String message) {
            super(message);
        }
    }

    private final File file;
    private StandardGifDecoder decoder;
    /**
     * Frames taken so far, counted even when a frame fails to decode, so the walk ends after
     * getFrameCount calls.
     */
    private int framesRead = 0;
    /**
     * Size and delay of the last frame read; all three stay 0 until a frame has been read.
     */
    private int frameWidth = 0;
    private int frameHeight = 0;
    private int frameDelay = 0;

    public GifFileDecoder(File file) {
        this.file = file;
    }

    /**
     * Reads and parses the whole file. Throws IncorrecGifFormatException when it holds no
     * readable GIF.
     */
    public void start() throws IOException, IncorrecGifFormatException {
        // The buffer is sized from file.length cast to int. The loop keeps reading because one
        // read may return fewer bytes than asked; if the stream ends early, the rest of the buffer
        // stays zero.
        byte[] data = new byte[(int) file.length()];
        FileInputStream in = new FileInputStream(file);
        try {
            int offset = 0;
            while (offset < data.length) {
                int read = in.read(data, offset, data.length - offset);
                if (read < 0) {
                    break;
                }
                offset += read;
            }
        } finally {
            in.close();
        }
        decoder = new StandardGifDecoder(new SimpleBitmapProvider());
        decoder.setDefaultBitmapConfig(Bitmap.Config.ARGB_8888);
        // read parses the whole byte array; a format or open error, or a GIF with no frames, is
        // refused with the exception.
        int status = decoder.read(data);
        if (status == GifDecoder.STATUS_FORMAT_ERROR || status == GifDecoder.STATUS_OPEN_ERROR
                || decoder.getFrameCount() < 1) {
            throw new IncorrecGifFormatException("Not a readable GIF: " + file.getName());
        }
        framesRead = 0;
    }

    public boolean hasNextFrame() {
        // False before start and after close, since both leave decoder null.
        return decoder != null && framesRead < decoder.getFrameCount();
    }

    /**
     * Returns the next frame's pixels, or null when there is none or it cannot be decoded.
     */
    public int[] readNextFrame() {
        if (!hasNextFrame()) {
            return null;
        }
        // advance moves the decoder on to the next frame, which getNextFrame then renders.
        decoder.advance();
        Bitmap frame = decoder.getNextFrame();
        framesRead++;
        if (frame == null) {
            return null;
        }
        frameWidth = frame.getWidth();
        frameHeight = frame.getHeight();
        // Delay of the frame just rendered, looked up by the decoder's current index.
        frameDelay = decoder.getDelay(decoder.getCurrentFrameIndex());
        int[] pixels = new int[frameWidth * frameHeight];
        // The int array is sized width times height so it takes the whole ARGB_8888 frame. The
        // bitmap is recycled only after the copy, and the array is returned.
        frame.copyPixelsToBuffer(IntBuffer.wrap(pixels));
        frame.recycle();
        return pixels;
    }

    public int getFrameWidth() {
        return frameWidth;
    }

    public int getFrameHeight() {
        return frameHeight;
    }

    /**
     * Delay of the frame last read, in milliseconds.
     */
    public int getFrameDelay() {
        return frameDelay;
    }

    public void close() {
        if (decoder != null) {
            // clear frees the decoder's buffers; nulling it makes later hasNextFrame and
            // readNextFrame calls return false and null.
            decoder.clear();
            decoder = null;
        }
    }

    /**
     * Every obtain allocates a new object; released bitmaps are recycled, and released arrays are
     * left to the garbage collector.
     */
    private static class SimpleBitmapProvider implements GifDecoder.BitmapProvider {
        @NonNull
        @Override
        public Bitmap obtain(int width, int height, @NonNull Bitmap.Config config) {
            return Bitmap.createBitmap(width, height, config);
        }

        @Override
        public void release(@NonNull Bitmap bitmap) {
            bitmap.recycle();
        }

        @NonNull
        @Override
        public byte[] obtainByteArray(int size) {
            return new byte[size];
        }

        @Override
        public void release(@NonNull byte[] bytes) {
        }

        @NonNull
        @Override
        public int[] obtainIntArray(int size) {
            return new int[size];
        }

        @Override
        public void release(@NonNull int[] array) {
        }
    }
}
