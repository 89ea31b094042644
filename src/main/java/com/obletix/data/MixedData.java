/*
 * Wraps either an image or a video item behind one interface, choosing the backing object once in
 * the constructor from the type code, where 2 means image and any other value means video. Each
 * accessor and action after that branches on the final type field and forwards to whichever
 * backing object exists, so callers can treat both kinds of media the same way. A few image cases
 * return fixed answers instead of delegating: -1 for original duration and null for a frame at a
 * given time. calculateSize also keeps the ProcessingStatus it was given, which
 * getProcessingStatus hands back later.
 */
package com.obletix.data;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

public class MixedData {

    /**
     * Callback passed through getFramesForRender to the backing object that renders, which reports
     * progress as an int.
     */
    public interface RenderListener {
        void renderProgres(int progress);
    }


    /**
     * Only one of imageData and videoData is created, chosen by the constructor, and the other
     * stays null for the object's whole life, so it must only be reached through the type check.
     */
    private ImageData imageData = null;
    private VideoData videoData = null;
    private final int type; //2=image, anything else is video

    /**
     * Holds the status from the latest calculateSize call, so other code can read its flags later
     * through getProcessingStatus.
     */
    private ProcessingStatus processingStatus;



    /**
     * The raw code is passed on to VideoData, so video codes reach it unchanged: new MixedData(2)
     * builds only an ImageData, while new MixedData(5) builds only a VideoData(5).
     */
    public MixedData(int videoType) {
        this.type = videoType;
        if (videoType == 2) {
            imageData = new ImageData();
        }
        else {
            videoData = new VideoData(videoType);
        }


    }

    public String getDisplayName() {
        String dpName = "";
        if (type == 2) {
            dpName = imageData.displayName;
        }
        else {
            dpName = videoData.displayName;
        }
        return dpName;
    }

    public void setDisplayName(String displayName) {
        if (type == 2) {
            imageData.displayName = displayName;
        }
        else {
            videoData.displayName = displayName;
        }
    }

    /**
     * Images open the zoom screen with a true flag rather than an edit screen, while videos also
     * receive this wrapper along with the activity.
     */
    public void goToEditActivity(Activity activity) {
        if (type == 2) {
            imageData.goToZoomActivity(activity, true);
        }
        else {
            videoData.goToEditActivity(activity, this);
        }
    }

    public int rotateImageRight(Activity activity) {
        int degrees = 0;
        if (type == 2) {
            degrees = imageData.rotateImageRight(activity);
        }
        else {
            degrees = videoData.rotateImageRight(activity);
        }
        return degrees;
    }

    public Bitmap getThumbnail() {
        Bitmap thumbnail = null;
        if (type == 2) {
            thumbnail = imageData.thumbnail;
        }
        else {
            thumbnail = videoData.thumbnail;
        }
        return thumbnail;
    }

    public int getType() {
        return type;
    }


    public void setUriToLoadBitmap(Uri uriToLoadBitmap) {
        if (type == 2) {
            imageData.uriToLoadBitmap = uriToLoadBitmap;
        }
        else {
            videoData.uriToLoadBitmap = uriToLoadBitmap;
        }
    }

    /**
     * The status is stored before delegating, so getProcessingStatus returns it even when the size
     * calculation reports failure.
     */
    public boolean calculateSize(Context context, VideoData.GifDecodeListener gifDecodeListener, ProcessingStatus processingStatus) {
        this.processingStatus = processingStatus;
        boolean success = true;
        if (type == 2) {
            success = imageData.calculateSize(context, processingStatus);
        }
        else {
            success = videoData.calculateSize(context, gifDecodeListener, processingStatus);
        }
        return success;
    }

    public boolean makeCutAndThumnbnail(Context context) {
        boolean success = true;
        if (type == 2) {
            success = imageData.makeCutAndThumnbnailAutoBorder(context);
        }
        else {
            success = videoData.makeCutAndThumnbnail(context);
        }
        return success;
    }

    /**
     * Only the image side has zoom data to reset, so for videos this call does nothing.
     */
    public void resetZoomData() {
        if (type == 2) {
            imageData.resetZoomData();
        }
    }

    public int getImageSize() {
        int size = 320;
        if (type == 2) {
            size = imageData.getImageSize();
        }
        else {
            size = videoData.getImageSize();
        }
        return size;
    }

    public float getImageRatio() {
        float size = 320;
        if (type == 2) {
            size = imageData.getImageRatio();
        }
        else {
            size = videoData.getImageRatio();
        }
        return size;
    }


    /**
     * For images, this and getTrimedDuration read the same duration field, so the two values
     * always match.
     */
    public int getDuration() {
        int size = 0;
        if (type == 2) {
            size = imageData.duration;
        }
        else {
            size = videoData.getDuration();
        }
        return size;
    }

    /**
     * For images the result is -1, so callers must treat a negative value as "no original
     * duration" rather than as a length.
     */
    public int getOriginalDuration() {
        int duration = 0;
        if (type == 2) {
            duration = -1;
        }
        else {
            duration = videoData.getOriginalDuration();
        }
        return duration;
    }

    public int getTrimedDuration() {
        int size = 0;
        if (type == 2) {
            size = imageData.duration;
        }
        else {
            size = videoData.getTrimedDuration();
        }
        return size;
    }


    /**
     * For images the result is null and the listener is never passed on, so callers need their own
     * path for still images.
     */
    public Bitmap getBitmapAtTime(Context context, int timeInSeconds, VideoData.FrameDecodedListener frameDecodedListener, long totalDurationMiliseconds) {
        Bitmap bitmap = null;
        if (type == 2) {
            bitmap = null;
        }
        else {
            bitmap = videoData.getBitmapAtTime(context, timeInSeconds, frameDecodedListener, totalDurationMiliseconds);
        }
        return bitmap;
    }

    public int getRotation() {
        int rot;
        if (type == 2) {
            rot = imageData.getRotation();
        }
        else {
            rot = videoData.getRotation();
        }
        return rot;
    }




    /**
     * Unlike getBitmapAtTime, images also return a bitmap here, and the image side takes only the
     * millisecond offset with no Context.
     */
    public Bitmap getTrimedBitmapAtTime(Context context, int ms) {
        Bitmap bitmap;
        if (type == 2) {
            bitmap = imageData.getTrimedBitmapAtTime(ms);
        }
        else {
            bitmap = videoData.getTrimedBitmapAtTime(context, ms);
        }
        return bitmap;
    }

    /**
     * For an image item this returns null, so check getType first; getImageData below is null for
     * video items in the same way.
     */
    public VideoData getVideoData() {
        return videoData;
    }

    public ImageData getImageData() {
        return imageData;
    }

    public int getImageWidth() {
        int w = 0;
        if (type == 2) {
            w = imageData.getImageWidth();
        }
        else {
            w = videoData.getImageWidth();
        }
        return w;
    }

    public int getImageHeight() {
        int h = 0;
        if (type == 2) {
            h = imageData.getImageHeight();
        }
        else {
            h = videoData.getImageHeight();
        }
        return h;
    }

    public int getImageSizeResized() {
        int size = 0;
        if (type == 2) {
            size = imageData.getImageSizeResized();
        }
        else {
            size = videoData.getImageSizeResized();
        }
        return size;
    }

    public int getImageWidthResized() {
        int size = 0;
        if (type == 2) {
            size = imageData.getImageWidthResized();
        }
        else {
            size = videoData.getImageWidthResized();
        }
        return size;
    }

    public int getImageHeightResized() {
        int size = 0;
        if (type == 2) {
            size = imageData.getImageHeightResized();
        }
        else {
            size = videoData.getImageHeightResized();
        }
        return size;
    }

    /**
     * Returns the frame count reported by the backing object, and the Context is forwarded only on
     * the video side.
     */
    public int getFramesForRender(Context context, String folderGif, int baseSize, float size, RenderListener renderListener) {
        int outFrames = 0;
        if (type == 2) {
            outFrames = imageData.getFramesForRender(folderGif, baseSize, size, renderListener);
        }
        else {
            outFrames = videoData.getFramesForRender(context, folderGif, baseSize, size, renderListener);
        }
        return outFrames;
    }

    /**
     * Any type other than 2 falls through to the video object.
     */
    public Uri getUriToLoadBitmap() {
        if (type == 2) {
            return imageData.uriToLoadBitmap;
        }
        return videoData.uriToLoadBitmap;
    }

    /**
     * Returns the same instance that was passed to calculateSize, so changes to its flags are seen
     * by both holders, and it is null before the first call.
     */
    public ProcessingStatus getProcessingStatus() {
        return processingStatus;
    }



}
