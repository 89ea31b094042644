package app.color.store;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Wraps one loader chosen by sourceType. Type 2 uses ImageData in videoSource, and any other type
 * uses VideoData in imageSource. Only that field is non-null, and every method tests the type the
 * same way.
 */
public class MediaSource {

	private final int sourceType;
	private RenderOptions options;
	private ImageData videoSource = null;
	private VideoData imageSource = null;

	public MediaSource(int sourceType) {
		this.sourceType = sourceType;
		if (sourceType == 2) {
			videoSource = new ImageData();
		} else {
			imageSource = new VideoData(sourceType);
		}
	}

	public boolean load(Context context, VideoData.ProgressListener progressListener, RenderOptions options) {

		this.options = options;

		if (sourceType == 2) {
			return videoSource.readDimensions(context, options);
		} else {
			return imageSource.loadMedia(context, progressListener, options);
		}
	}

	/**
	 * Type 2 always returns null here.
	 */
	public Bitmap getFrameAt(Context context, int index, VideoData.FrameListener frameListener, long deadlineMs) {
		if (sourceType == 2) {
			return null;
		} else {
			return imageSource.getFrame(context, index, frameListener, deadlineMs);
		}
	}

	public String getPath() {

		if (sourceType == 2) {
			return videoSource.name;
		} else {
			return imageSource.outputPath;
		}

	}

	public int getDuration() {
		if (sourceType == 2) {
			return videoSource.totalDurationMs;
		} else {
			return imageSource.getOriginalDuration();
		}

	}

	public int prepare(Context context, String path, int rotation, float scaleFactor, MediaSource.ProgressListener progressListener) {
		if (sourceType == 2) {
			return videoSource.extractFrames(path, rotation, scaleFactor, progressListener);
		} else {
			return imageSource.startExtraction(context, path, rotation, scaleFactor, progressListener);
		}

	}

	public interface ProgressListener {
		public void onProgress(int currentFrame);
	}

	public ImageData getVideoSource() {
		return videoSource;
	}

	/**
	 * Returns getOutputHeight or getPreviewHeight.
	 */
	public int getHeight() {

		if (sourceType == 2) {
			return videoSource.getOutputHeight();
		} else {
			return imageSource.getPreviewHeight();
		}

	}

	public float getAspect() {

		if (sourceType == 2) {
			return videoSource.getAspectRatio();
		} else {
			return imageSource.getAspectRatio();
		}

	}
	
	/**
	 * Returns the loader's pixel count.
	 */
	public int getPixelCount() {
		
		if (sourceType == 2) {
			return videoSource.getPixelCount();
		} else {
			return imageSource.getPixelCount();
		}

	}

	/**
	 * Returns getOutputPixels or getPreviewPixels.
	 */
	public int getOutputPixels() {
		
		if (sourceType == 2) {
			return videoSource.getOutputPixels();
		} else {
			return imageSource.getPreviewPixels();
		}

	}

	/**
	 * Returns getOutputWidth or getPreviewWidth.
	 */
	public int getWidth() {

		if (sourceType == 2) {
			return videoSource.getOutputWidth();
		} else {
			return imageSource.getPreviewWidth();
		}

	}

	/**
	 * Type 2 gives -1. Other types give VideoData.getDuration.
	 */
	public int getTrackIndex() {

		if (sourceType == 2) {
			return -1;
		} else {
			return imageSource.getDuration();
		}

	}

	public RenderOptions getOptions() {
		return options;
	}

	public Bitmap getBitmap() {
		if (sourceType == 2) {
			return videoSource.thumbnail;
		} else {
			return imageSource.thumbnail;
		}
	}

	public Bitmap getThumbnailAt(Context context, int index) {

		if (sourceType == 2) {
			return videoSource.getThumbnail(index);
		} else {
			return imageSource.getFrameAt(context, index);
		}

	}

	/**
	 * For type 2 this is the same totalDurationMs that getDuration returns.
	 */
	public int getFrameCount() {

		if (sourceType == 2) {
			return videoSource.totalDurationMs;
		} else {
			return imageSource.getTrimmedDuration();
		}

	}

	public int getSourceType() {
		return sourceType;
	}

	public Uri getUri() {

		if (sourceType == 2) {
			return videoSource.sourceUri;
		} else {
			return imageSource.sourceUri;
		}

	}

	public VideoData getImageSource() {
		return imageSource;
	}

	public void startLoading(Activity activity) {

		if (sourceType == 2) {
			videoSource.startZoomActivity(activity, true);
		} else {
			imageSource.openEditor(activity, this);
		}

	}

	public boolean isAvailable(Context context) {

		if (sourceType == 2) {
			return videoSource.makeAutoBorderImage(context);
		} else {
			return imageSource.buildPreview(context);
		}

	}

	/**
	 * Only type 2 clears state here. refresh covers the other loader.
	 */
	public void release() {

		if (sourceType == 2) {
			videoSource.clearZoomState();
		}

	}

	public int getDisplayRotation(Activity activity) {

		if (sourceType == 2) {
			return videoSource.rotateImage(activity);
		} else {
			return imageSource.rotate90(activity);
		}

	}

	public void setPath(String path) {

		if (sourceType == 2) {
			videoSource.name = path;
		} else {
			imageSource.outputPath = path;
		}

	}

	public void setUri(Uri sourceUri) {

		if (sourceType == 2) {
			videoSource.sourceUri = sourceUri;
		} else {
			imageSource.sourceUri = sourceUri;
		}

	}

	public void refresh() {

		if (sourceType != 2) {
			imageSource.release();
		}

	}

}
