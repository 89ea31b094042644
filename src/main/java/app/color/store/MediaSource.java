/*
 * Lets callers use the same methods for stills and video, whatever loader sits behind them. load
 * stores the options that getOptions returns, which is null until load runs. Some calls matter for
 * only one kind: images give null frames and a track index of -1, release acts only for images,
 * and refresh acts only for video.
 */
package app.color.store;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Wraps one loader chosen by sourceType. Type 2 uses ImageData in imageSource, and any other type
 * uses VideoData in videoSource. Only that field is non-null, and every method tests the type the
 * same way.
 */
public class MediaSource {

	private final int sourceType;
	private RenderOptions options;
	private ImageData imageSource = null;
	private VideoData videoSource = null;

	public MediaSource(int sourceType) {
		this.sourceType = sourceType;
		if (sourceType == 2) {
			imageSource = new ImageData();
		} else {
			videoSource = new VideoData(sourceType);
		}
	}

	/**
	 * Stores the options before delegating, so getOptions reflects the last load attempt even when
	 * it returns false.
	 */
	public boolean load(Context context, VideoData.ProgressListener progressListener, RenderOptions options) {

		this.options = options;

		if (sourceType == 2) {
			return imageSource.readDimensions(context, options);
		} else {
			return videoSource.loadMedia(context, progressListener, options);
		}
	}

	/**
	 * Images have no decoded frames here and always return null.
	 */
	public Bitmap getFrameAt(Context context, int index, VideoData.FrameListener frameListener, long deadlineMs) {
		if (sourceType == 2) {
			return null;
		} else {
			return videoSource.getFrame(context, index, frameListener, deadlineMs);
		}
	}

	public String getPath() {

		if (sourceType == 2) {
			return imageSource.name;
		} else {
			return videoSource.outputPath;
		}

	}

	/**
	 * For images this is totalDurationMs, the same value getFrameCount returns.
	 */
	public int getDuration() {
		if (sourceType == 2) {
			return imageSource.totalDurationMs;
		} else {
			return videoSource.getOriginalDuration();
		}

	}

	/**
	 * Returns the loader's result for extracting frames from path with the given rotation and
	 * scale factor; progressListener is handed to that loader.
	 */
	public int prepare(Context context, String path, int rotation, float scaleFactor, MediaSource.ProgressListener progressListener) {
		if (sourceType == 2) {
			return imageSource.extractFrames(path, rotation, scaleFactor, progressListener);
		} else {
			return videoSource.startExtraction(context, path, rotation, scaleFactor, progressListener);
		}

	}

	/**
	 * Gets a current frame number from the loader while prepare runs.
	 */
	public interface ProgressListener {
		public void onProgress(int currentFrame);
	}

	/**
	 * Null when the source is a video, just as getVideoSource is null for images.
	 */
	public ImageData getImageSource() {
		return imageSource;
	}

	public int getHeight() {

		if (sourceType == 2) {
			return imageSource.getOutputHeight();
		} else {
			return videoSource.getPreviewHeight();
		}

	}

	public float getAspect() {

		if (sourceType == 2) {
			return imageSource.getAspectRatio();
		} else {
			return videoSource.getAspectRatio();
		}

	}
	
	public int getPixelCount() {
		
		if (sourceType == 2) {
			return imageSource.getPixelCount();
		} else {
			return videoSource.getPixelCount();
		}

	}

	public int getOutputPixels() {
		
		if (sourceType == 2) {
			return imageSource.getOutputPixels();
		} else {
			return videoSource.getPreviewPixels();
		}

	}

	public int getWidth() {

		if (sourceType == 2) {
			return imageSource.getOutputWidth();
		} else {
			return videoSource.getPreviewWidth();
		}

	}

	/**
	 * Images give -1; videos give VideoData.getDuration().
	 */
	public int getTrackIndex() {

		if (sourceType == 2) {
			return -1;
		} else {
			return videoSource.getDuration();
		}

	}

	public RenderOptions getOptions() {
		return options;
	}

	public Bitmap getBitmap() {
		if (sourceType == 2) {
			return imageSource.thumbnail;
		} else {
			return videoSource.thumbnail;
		}
	}

	public Bitmap getThumbnailAt(Context context, int index) {

		if (sourceType == 2) {
			return imageSource.getThumbnail(index);
		} else {
			return videoSource.getFrameAt(context, index);
		}

	}

	/**
	 * For videos this is the trimmed value from VideoData, while getDuration gives the original
	 * one.
	 */
	public int getFrameCount() {

		if (sourceType == 2) {
			return imageSource.totalDurationMs;
		} else {
			return videoSource.getTrimmedDuration();
		}

	}

	public int getSourceType() {
		return sourceType;
	}

	public Uri getUri() {

		if (sourceType == 2) {
			return imageSource.sourceUri;
		} else {
			return videoSource.sourceUri;
		}

	}

	public VideoData getVideoSource() {
		return videoSource;
	}

	public void startLoading(Activity activity) {

		if (sourceType == 2) {
			imageSource.startZoomActivity(activity, true);
		} else {
			videoSource.openEditor(activity, this);
		}

	}

	public boolean isAvailable(Context context) {

		if (sourceType == 2) {
			return imageSource.makeAutoBorderImage(context);
		} else {
			return videoSource.buildPreview(context);
		}

	}

	/**
	 * Only images have state to clear here; videos let go of theirs through refresh.
	 */
	public void release() {

		if (sourceType == 2) {
			imageSource.clearZoomState();
		}

	}

	public int getDisplayRotation(Activity activity) {

		if (sourceType == 2) {
			return imageSource.rotateImage(activity);
		} else {
			return videoSource.rotate90(activity);
		}

	}

	public void setPath(String path) {

		if (sourceType == 2) {
			imageSource.name = path;
		} else {
			videoSource.outputPath = path;
		}

	}

	public void setUri(Uri sourceUri) {

		if (sourceType == 2) {
			imageSource.sourceUri = sourceUri;
		} else {
			videoSource.sourceUri = sourceUri;
		}

	}

	/**
	 * Only videos release anything here; for images this does nothing.
	 */
	public void refresh() {

		if (sourceType != 2) {
			videoSource.release();
		}

	}

}
