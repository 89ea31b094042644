/*
 * Loads one clip, a video when type is 0 or an animated GIF otherwise, and prepares it for meme
 * output by measuring it, trimming it and writing numbered render frames. Video steps run
 * FfmpegWrapper commands whose callbacks clear wait flags, while the calling thread polls every 50
 * ms, so most public video methods block until the tool finishes. GIF frames are decoded once into
 * PNG files named by a time-stamped prefix plus a frame number, and later steps find them again by
 * rebuilding those names. Every output frame is rotated and padded with borderColor to the ratio
 * chosen in MemeData before scaling. calculateSize must run first because it stores the
 * ProcessingStatus that trimming and rendering poll, and trimming must precede getFramesForRender,
 * which reads the trimmed duration and files.
 */
package com.obletix.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import com.obletix.ffmpeg.FfmpegWrapper;
import com.obletix.gifpack.giffiledecoder.GifFileDecoder;
import com.obletix.graphics.RenderHelper;
import com.obletix.help.FileHelper;
import com.obletix.help.ImageHelper;
import com.obletix.help.TextHelper;
import com.obletix.videogifmeme.GifEditActivity;
import com.obletix.videogifmeme.VideoEditActivity;
import com.obletix.videogifmeme.WorkPaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.IntBuffer;
import java.util.ArrayList;

public class VideoData {
	private final static String LOG_TAG = "VideoData";
	
	private static final String String_fpsEQ = "fps=";
	private static final String String_frameEQ = "frame=";
	/**
	 * Suffixes checked by checkFileNameForReincoding only in this exact form or fully upper-cased,
	 * so a mixed-case name such as clip.Wmv matches neither.
	 */
	private static final String String_3gp = ".3gp";
	private static final String String_wmv = ".wmv";
	private static final String String_webm = ".webm";


	
	/**
	 * Receives decode progress: mode 0 with the running frame count while a GIF is decoded, mode 1
	 * with the source frame number while frames are duplicated, and a final mode 0 call with -1
	 * when decoding ends.
	 */
	public interface GifDecodeListener {
		void gifFrameDecoded(int mode, int frameNumber);
	}
	
	/**
	 * 0 selects every video path; any other value selects the GIF paths.
	 */
	private int type;
	/**
	 * Polled by the long loops to stop early: isLoadingFiles during GIF decoding, isTrimming
	 * during trims and encodeStatus above 0 during rendering.
	 */
	private ProcessingStatus processingStatus;
	
	/**
	 * Folder shared with other clips; frames are written as image-N.jpeg, with N starting at
	 * startRenderFrameNumber so several sources can fill one continuous sequence.
	 */
	private String renderFramesPath;
	private GifDecodeListener gifDecodeListener;
	private MixedData.RenderListener renderListener;
	
	//Source data
	public Uri uriToLoadBitmap;
	public String displayName;
	/**
	 * Only its final four or five characters are tested; a null value leaves both suffix flags
	 * false.
	 */
	public String fileNameToCheckFoReencoding;
	public String filePath;
	/**
	 * Path of the most recently requested first-frame JPEG.
	 */
	private String outPutPath;
	/**
	 * Set only when a trim command exits with 0; the trimmed-frame preview and render extraction
	 * read their input from its path.
	 */
	public Uri uriTrimmedVideo;
	/**
	 * True for wmv or webm names, when MemeData asks for it, or after a stream-copy trim failed
	 * and trimVideo retried with re-encoding.
	 */
	private boolean reencodeVideo;
	/**
	 * Picks a .3gp container instead of .mp4 for the trimmed file.
	 */
	private boolean is3gpVideo;
	private boolean wasTrimReencoded;
	
	//Original data
	private int textureSize = 2048;
	/**
	 * Clockwise degrees, kept in 0, 90, 180 or 270 by rotateImageRight and applied to each frame
	 * by addRotationAndBorder.
	 */
	private int rotation = 0;
	
	/**
	 * Width times height; 0 means the dimensions could not be read, which makes calculateVideoSize
	 * report failure.
	 */
	private int imageSize = 0;
	private int imageWidth = 0;
	private int imageHeight = 0;
	/**
	 * Width divided by height of the stored pixels; getImageRatio inverts it when the container
	 * says the picture is turned by 90 or 270 degrees.
	 */
	private float imageRatio = 1;
	private boolean metaDataRotated = false;
	
	
	/**
	 * Stays -1 until ffmpeg output or the GIF delays give a rate; a video with no parsed rate
	 * fails calculateVideoSize.
	 */
	private float originalFps = -1;
	/**
	 * Milliseconds, from MediaPlayer for video or the summed normalised delays for a GIF.
	 */
	private int originalDuration = 0;
	public int estimatedDuration = 0;
	public int trimedDuration = 0;
	/**
	 * Trim range in milliseconds; both stay -1 until a successful calculateSize sets them to 0 and
	 * the full duration.
	 */
	public int startTime = -1;
	public int endTime = -1;
	public Bitmap thumbnail;
	public Bitmap firstFrame;
	/**
	 * Opaque black in ARGB, drawn under each frame to fill the padding added for the chosen ratio.
	 */
	public int borderColor = 0xff000000;
	private int startRenderFrameNumber;
	/**
	 * Frames the render is expected to yield, used only as the divisor of the extraction progress.
	 */
	private int estRenderFramesCount;
	/**
	 * Frames actually found on disk after extraction, returned by getFramesForRender.
	 */
	private int actRenderFramesCount;
	/**
	 * Set to true when the displayed ratio is below 1 and not cleared anywhere in this class; it
	 * switches getFrameSizeForVideoRenecode to its narrower widths.
	 */
	private boolean isVerticalVideo = false;
	
	//Output data
	private int imageSizeResized = 0;
	/**
	 * Size of the padded frame after the ratio cut, updated by makeCutAndThumnbnail.
	 */
	private int imageWidthResized = 0;
	private int imageHeightResized = 0;
	
	//gif data
	private int minDelay = -1;
	/**
	 * One delay in milliseconds per decoded GIF frame, in order; fixGifDelayDifference divides
	 * each by minDelay to decide how many copies that frame gets.
	 */
	private ArrayList<Integer> frameDelays = new ArrayList<Integer>();
	/**
	 * Time stamp prefixing the stored GIF frame PNGs; it moves to the duplicated set when
	 * fixGifDelayDifference succeeds.
	 */
	private String gifFramePrefix;
	/**
	 * Sum of the frame delays in milliseconds.
	 */
	private int gifLength = 0;
	private int numberOfOriginalGifFrames;
	
	/**
	 * Folder and prefix of the bordered trimmed GIF frames, numbered from 1 up to
	 * numberOfTrimedGifFrames.
	 */
	private String gifTrimPath;
	private String gifTrimPrefix;
	private int numberOfTrimedGifFrames;
	

	private ArrayList<String> videoFrameArrayPaths;
	
	/**
	 * Cleared by the ffmpeg info callback or on error; calculateVideoSize spins on it before
	 * checking the parsed values.
	 */
	private boolean waitForReadResult = true;
	private boolean waitForLoadResult = true;
	private boolean loadOk = false;


	/**
	 * Frames decoded for display are bounded by textureSize: 1024 when the render quality level is
	 * 2 or lower, 2048 otherwise.
	 */
	public VideoData(int type) {
		this.type = type;
		textureSize = 2048;
		if (RenderHelper.getQualityLevel()<=2) {
			textureSize = 1024;
		}
	}
	
	public int getType() {
		return type;
	}
	
	/**
	 * Any exception from the video or GIF measurement is printed and reported as false. The
	 * listener is stored only for GIFs, and calculateGifSize clears it again when it ends.
	 */
	public boolean calculateSize(Context context, GifDecodeListener gifDecodeListener, ProcessingStatus processingStatus) {
		this.processingStatus = processingStatus;
		try {
			if (type == 0) {
				return calculateVideoSize(context);
			} else {
				this.gifDecodeListener = gifDecodeListener;
				return calculateGifSize(context);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
		
	}
	
	
	/**
	 * Builds a 512-pixel thumbnail of the first frame padded to the selected ratio, and stores the
	 * padded size in the resized fields. Example: a 1920x1080 frame with ratio 1.0 fails the ratio
	 * test, so the height becomes 1920/1 = 1920, dstY = (1920 - 1080)/2 = 420, and a 1920x1920
	 * canvas gets bars above and below.
	 */
	public boolean makeCutAndThumnbnail(Context context) {
		boolean success = false;
		
		try {
			// The first frame is decoded once and cached; for video the null requester forces time
			// 0 and makes the call wait for the file.
			if(firstFrame == null) {
				if (type == 0) {
					firstFrame = getVideoBitmapAtTime(context, 0, null, 0);
				} else {
					firstFrame = getGifBitmapAtTime(context, 0);
				}
			}
			Bitmap bmpOrig = firstFrame;
			
		    
			if (bmpOrig != null) {
				// The rotated copy is made from the cached unrotated frame each time, so the
				// absolute rotation value is applied once and never compounds.
				if (rotation != 0) {
					bmpOrig = ImageHelper.rotateBitmap(bmpOrig, rotation);
				}
				
				MemeData memeData = MemeData.getMemeData(false);
				int ratioSelected = memeData.ratioIndex;
				
				float ratioReset = MemeData.getRatio(ratioSelected);
				
				Canvas canvas = null;
				float originalWidth = (float)bmpOrig.getWidth();
				float originalHeight = (float)bmpOrig.getHeight();
				
				//resolve width and height
				float finalImageWidth = originalWidth;
				float finalImageHeight = originalHeight;
				
				int dstX = 0;
				int dstY = 0;
				
				// A wider target ratio widens the canvas and centres the frame horizontally;
				// otherwise the canvas gets taller and the frame is centred vertically.
				if (ratioReset > (originalWidth/originalHeight)) {
					finalImageWidth = finalImageHeight * ratioReset;
					dstX = (int)((finalImageWidth - originalWidth)/2);
				} else {
					finalImageHeight = finalImageWidth / ratioReset;
					dstY = (int)((finalImageHeight - originalHeight)/2);
				}
				
				//set image size
				imageHeightResized = Math.round(finalImageHeight);
				imageWidthResized = Math.round(finalImageWidth);
				imageSizeResized = imageHeightResized * imageWidthResized;
				
				final Bitmap cutBitmap = Bitmap.createBitmap(Math.round(finalImageWidth), Math.round(finalImageHeight), Bitmap.Config.ARGB_8888);
	            canvas = new Canvas(cutBitmap);
	            Paint paint = new Paint();
	            paint.setStyle(Paint.Style.FILL);
	            paint.setColor(borderColor);
	            canvas.drawRect(0F,0F, finalImageWidth, finalImageHeight, paint);
	            canvas.drawBitmap(bmpOrig, (float)dstX, (float)dstY, paint);
	            
				// The longer side stays 512. Example: a portrait canvas with ratio 0.5625 gives
				// 0.5625 * 512 = 288 by 512.
				float thumbnailWidth = 512f;
				float thumbnailHeight = 512f;
				if (finalImageHeight > finalImageWidth) {
					thumbnailWidth = ratioReset * thumbnailWidth;
				} else {
					thumbnailHeight = thumbnailHeight / ratioReset;
				}
				
				Bitmap resized = ImageHelper.getResizedBitmap(cutBitmap, Math.round(thumbnailWidth), Math.round(thumbnailHeight));
				
				
				// The previous thumbnail is released 500 ms later on a background thread instead
				// of at once, leaving that window for code still holding the old reference.
				final Bitmap oldThumb = thumbnail;
				thumbnail = resized;
				
				if(thumbnail != null) {
					success = true;
				}
				
				if (oldThumb != null) {
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							try {
								Thread.sleep(500);
							} catch (Exception e) {
								e.printStackTrace();
							}
							oldThumb.recycle();
							cutBitmap.recycle();
							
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
	 * Takes ownership of the bitmap: it is recycled in every non-null path, so callers must use
	 * only the returned one. The result is the rotated frame centred on a borderColor canvas of
	 * the selected ratio, scaled so its longer side equals desiredSize when that is above 0, else
	 * left at the padded size. A null input returns null.
	 */
	public Bitmap addRotationAndBorder(Bitmap bitmap, int desiredSize, int borderColor) {
		Bitmap rotatedAndCut = bitmap;
		
		if(bitmap != null) {
			if (rotation != 0) {
				rotatedAndCut = ImageHelper.rotateBitmap(bitmap, rotation);
				bitmap.recycle();
			} 
			
			
			int dstX = 0;
			int dstY = 0;
			MemeData memeData = MemeData.getMemeData(false);
			int ratioSelected = memeData.ratioIndex;
			
			float ratioReset = MemeData.getRatio(ratioSelected);
			
			float originalWidth = (float)rotatedAndCut.getWidth();
			float originalHeight = (float)rotatedAndCut.getHeight();
			float finalImageWidth = originalWidth;
			float finalImageHeight = originalHeight;
			if (ratioReset > (originalWidth/originalHeight)) {
				//vertical cut
				finalImageWidth = finalImageHeight * ratioReset;
				dstX = (int)((finalImageWidth - originalWidth)/2);
			} else {
				//horizontal cut
				finalImageHeight = finalImageWidth / ratioReset;
				dstY = (int)((finalImageHeight - originalHeight)/2);
			}
			
			Bitmap cutBitmap = Bitmap.createBitmap(Math.round(finalImageWidth), Math.round(finalImageHeight), Bitmap.Config.ARGB_8888);
		    Canvas canvas = new Canvas(cutBitmap);
		    Paint paint = new Paint();
		    paint.setStyle(Paint.Style.FILL);
		    paint.setColor(borderColor);
		    canvas.drawRect(0F,0F, finalImageWidth, finalImageHeight, paint);
		    canvas.drawBitmap(rotatedAndCut, (float)dstX, (float)dstY, paint);
			
			
			// Example: desiredSize 480 on a 1280x720 canvas with ratio 1.778 keeps width 480 and
			// sets height 480 / 1.778 = 270.
			if (desiredSize > 0) {
				float thumbnailWidth = desiredSize;
				float thumbnailHeight = desiredSize;
				if (finalImageHeight > finalImageWidth) {
					thumbnailWidth = ratioReset * thumbnailWidth;
				} else {
					thumbnailHeight = thumbnailHeight / ratioReset;
				}
				
				Bitmap resizedBmp = ImageHelper.getResizedBitmap(cutBitmap, Math.round(thumbnailWidth), Math.round(thumbnailHeight));
				
				rotatedAndCut.recycle();
				cutBitmap.recycle();
				
				rotatedAndCut = resizedBmp;
			} else {
				rotatedAndCut.recycle();
				rotatedAndCut = cutBitmap;
			}
		}
		
		
		return rotatedAndCut;
		
	}
	
	
	
	
	/**
	 * For video with a non-null requester the result arrives later through frameDecodeFinished
	 * with the same idx and this returns null; GIFs ignore the requester and idx and return the
	 * frame directly.
	 */
	public Bitmap getBitmapAtTime(Context context, int time, FrameDecodedListener frameRequester, long idx){
		if (type == 0) {
			return getVideoBitmapAtTime(context, time, frameRequester, idx);
		} else {
			return getGifBitmapAtTime(context, time);
		}
	}
	
	
	public int getImageSize() {
		return imageSize;
	}
	
	/**
	 * Flipping here reports the displayed shape, e.g. a stored 1920x1080 stream with 90-degree
	 * metadata gives 0.5625.
	 */
	public float getImageRatio() {
		if (metaDataRotated == true) {
			return 1/imageRatio;
		} 
		return imageRatio;
	}
	
	
	/**
	 * Each call adds 90 degrees, wrapping 270 back to 0, rebuilds the thumbnail and inverts
	 * imageRatio, so four calls restore the starting state.
	 */
	public int rotateImageRight(Context context) {
		rotation = (rotation + 90) % 360;
		makeCutAndThumnbnail(context);
		imageRatio = 1/imageRatio;
		
		return rotation;
	}
	
	public int getRotation() {
		return rotation;
	}
	
	/**
	 * Only long ids travel in the Intent; the listener and MixedData stay in DataTransferHelper
	 * for the edit screen to fetch. The activity must implement ThumbnailListener or the cast
	 * throws.
	 */
	public void goToEditActivity(Activity activity, MixedData mixedData) {
		if(type == 0) {
			long listenerId = DataTransferHelper.putZoomBorderListener((ZomboListeners.ThumbnailListener)activity);
			long dataId = DataTransferHelper.putMixedData(mixedData);
			
			Intent actIntent = new Intent(activity, VideoEditActivity.class);
			actIntent.putExtra("EXTRA_DATA_ID", dataId);
			actIntent.putExtra("EXTRA_LISTENER_ID", listenerId);
			activity.startActivity(actIntent);
		} else {
			long listenerId = DataTransferHelper.putZoomBorderListener((ZomboListeners.ThumbnailListener)activity);
			long dataId = DataTransferHelper.putMixedData(mixedData);
			
			Intent actIntent = new Intent(activity, GifEditActivity.class);
			actIntent.putExtra("EXTRA_DATA_ID", dataId);
			actIntent.putExtra("EXTRA_LISTENER_ID", listenerId);
			activity.startActivity(actIntent);
		}

	}
	
	
	public int getOriginalDuration() {
		return originalDuration;
	}
	
	/**
	 * Reports estimatedDuration, which calculateSize sets equal to the original duration.
	 */
	public int getDuration() {
		return estimatedDuration;
	}
	
	public int getTrimedDuration() {
		return trimedDuration;
	}
	
	public int getImageWidth() {
		return imageWidth;
	}
	
	public int getImageHeight() {
		return imageHeight;
	}
	
	public int getImageSizeResized() {
		return imageSizeResized;
	}
	
	public int getImageWidthResized() {
		return imageWidthResized;
	}
	
	public int getImageHeightResized() {
		return imageHeightResized;
	}
	
	
	//methods for display trimedVideo data
	public Bitmap getTrimedBitmapAtTime(Context context, int time) {
		// The video path pads and scales the frame to preview size, while the GIF path returns the
		// already bordered trimmed PNG.
		if (type == 0) {
			return getVideoTrimedFrameAtTime(context, time);
		} else {
			return getGifTrimedFrameAtTime(time);
		}
	}

	
	/**
	 * Returns how many frames were written into renderFramesPath, or -1 on failure; the listener
	 * and output fields are stored first because the helpers read them.
	 */
	public int getFramesForRender(Context context, String renderFramesPath, int startRenderFrameNumber, float fps, MixedData.RenderListener renderListener) {
		this.renderListener = renderListener;
		this.renderFramesPath = renderFramesPath;
		this.startRenderFrameNumber = startRenderFrameNumber;
		if (type == 0) {
			return getVideoFramesForRender(context, fps);
		} else {
			return getGifFramesForRender(context, fps);
		}
	}
	
	
	/**
	 * Duration comes from MediaPlayer, width and height from MediaMetadataRetriever, and frame
	 * rate and rotation from ffmpeg info output, which also supplies the size when the retriever
	 * cannot. Returns true only when both a size and a frame rate were obtained.
	 */
	private boolean calculateVideoSize(Context context) {
		
		// MediaPlayer.create returns null when the source cannot be opened; the resulting
		// exception reaches calculateSize, which reports false.
		MediaPlayer mediaPlayer = MediaPlayer.create(context, uriToLoadBitmap);
		originalDuration = mediaPlayer.getDuration();
		estimatedDuration = originalDuration;
		mediaPlayer.release();
		
		startTime = 0;
		endTime = originalDuration;
		
		
		boolean readDimensionsFromFfmpeg = false;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		retriever.setDataSource(context, uriToLoadBitmap);
		
		String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
		String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
		// Missing metadata yields null strings whose parsing throws, which switches the size
		// reading over to the ffmpeg output.
		try {
			this.imageWidth = Integer.parseInt(width);
			this.imageHeight = Integer.parseInt(height);
			
			Log.i(LOG_TAG, "media dimensions");
			Log.i(LOG_TAG, "imageWidth: " + imageWidth);
			Log.i(LOG_TAG, "imageHeight: " + imageHeight);
			
			this.imageSize = imageWidth*imageHeight;
			this.imageRatio = (float)this.imageWidth / (float)this.imageHeight;
			Log.i(LOG_TAG, "imageSize: " + this.imageSize/1000);
			
			imageSizeResized = imageSize;
			imageWidthResized = imageWidth;
			imageHeightResized = imageHeight;
			
		} catch (Exception e) {
			imageSize = 0;
			readDimensionsFromFfmpeg = true;
			
		}
		retriever.release();
		
		// Reset before starting the command so an earlier run cannot end the wait below early.
		waitForReadResult = true;
		
		try {
			FfmpegWrapper ffmpegWrapper = new FfmpegWrapper();
			final boolean finalReadDimensionsFfmepg = readDimensionsFromFfmpeg;
			
			FfmpegWrapper.ShellCallback02 sc = new FfmpegWrapper.ShellCallback02() {
				int shellOutCounter = 0;
				
				@Override
				public void shellOut(String str) {
					Log.i(LOG_TAG, "shellOut: " + str);
					shellOutCounter++;
					try {
						//check if metadata has rotation
						if(str.contains("rotate") && (shellOutCounter > 14)) {
							int positionOfColon = str.indexOf(":");
							if (positionOfColon >= 0) {
								String rotationStr = str.substring(positionOfColon+1);
								String rotationFixSpaces = rotationStr.replaceAll("\\s","");
								int degrees = Integer.parseInt(rotationFixSpaces);
								degrees = (degrees + 90) % 180;
								if (degrees == 0) {
									//video has metadata rotatin
									metaDataRotated = true;
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					try {
						//original fps
						if(str.contains("fps") && (shellOutCounter > 14)) {
							int indexOfFps = str.indexOf("fps") - 1;
							if(indexOfFps >= 0) {
								String str2 = str.substring(0, indexOfFps);
								int indexOfcomma = str2.lastIndexOf(",");
								String fpsCharString = str2;
								if(indexOfcomma > 0) {
									fpsCharString = str2.substring(indexOfcomma + 2);
								}
								float fpsFromFfmpeg = Float.parseFloat(fpsCharString);
								originalFps = fpsFromFfmpeg; 
								Log.i(LOG_TAG, "originalFps: " + originalFps);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					if (finalReadDimensionsFfmepg == true) {
						try {
							// The size is the comma-separated piece just before the bitrate: for
							// "Video: h264, yuv420p, 1280x720, 2000 kb/s" piece 3 holds kb/s, so
							// piece 2 " 1280x720" splits on x into 1280 and 720.
							if (str.contains("Video:")) {
								String[] strArr = str.split(",");
								if(strArr != null && strArr.length >= 4) {
									int widthIdx = -1;
									if (strArr[3].contains("kb/s")) {
										widthIdx = 2;
									} else if (strArr[4].contains("kb/s")) {
										widthIdx = 3;
									}
									String[] sizeArray = strArr[widthIdx].split("x");
									if (sizeArray != null && sizeArray.length >= 2) {
										String first = sizeArray[0].trim();
										String second = sizeArray[1].trim();
										imageWidth = Integer.parseInt(first);
										imageHeight = Integer.parseInt(second);
										
										Log.i(LOG_TAG, "ffmpeg dimensions");
										Log.i(LOG_TAG, "imageWidth: " + imageWidth);
										Log.i(LOG_TAG, "imageHeight: " + imageHeight);
										
										imageSize = imageWidth*imageHeight;
										VideoData.this.imageRatio = (float)VideoData.this.imageWidth / (float)VideoData.this.imageHeight;
										Log.i(LOG_TAG, "imageSize: " + imageSize/1000);
										
										imageSizeResized = imageSize;
										imageWidthResized = imageWidth;
										imageHeightResized = imageHeight;
									}
								}
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}
				
				@Override
				public void processComplete(int exitValue) {
					Log.i(LOG_TAG, "processComplete exitValue: " + exitValue);
					// The flag is cleared from a fresh thread after it yields, releasing the
					// polling loop in calculateVideoSize.
					Thread t = new Thread(new Runnable() {
						
						@Override
						public void run() {
							try {
								Thread.yield();
							} catch (Exception e) {
								e.printStackTrace();
							}
							waitForReadResult = false;
							
						}
					});
					t.start();
				}
			};
			
			// ffmpeg receives the Uri's path component as a file path.
			String filePath = uriToLoadBitmap.getPath();
			ffmpegWrapper.getInfo(filePath, sc);
			
			
		} catch (Exception e) {
			waitForReadResult = false;
			e.printStackTrace();
			
		}
		
		
		//wait for ffmpeg info read
		while(waitForReadResult) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
				waitForReadResult = false;
			}
		}
		
		if(imageSize > 0 && originalFps > 0) {
			return true;
		}
		
		return false;
	}
	

	
	/**
	 * Two modes. With a null requester the time is forced to 0, the call blocks and returns the
	 * decoded frame or null. With a requester the call returns null at once, and the callback
	 * delivers the bitmap or null tagged with idx, retrying up to three times at earlier times
	 * when the JPEG cannot be decoded.
	 */
	public Bitmap getVideoBitmapAtTime(Context context, int time, FrameDecodedListener frameRequester, long idx){
		// Keeps the request at least 150 ms before the end; for a 10000 ms clip, 9950 becomes
		// 9850.
		time = fixVideoEndTime(time, originalDuration);
		if (frameRequester == null) {
			time = 0;
		}
		
		
		// Per-request state read and changed by the callback, so retries and the waiting loop
		// share the same time, try count and result path.
		final VideoDecodeData videoDecodeData = new VideoDecodeData();
		try {
			videoDecodeData.waitForResult = true;
			videoDecodeData.trimedFramePath = null;
			String filePath = uriToLoadBitmap.getPath();
			String videoThumbnailsFolder = WorkPaths.getVideoThumbnails(context);
			new File(videoThumbnailsFolder).mkdirs();
			// The time-stamped name gives each request its own JPEG, and the callback keeps
			// this request's path.
			String frameName = "vgmFrame" + TextHelper.getTimeStamp() + ".jpg";
			final String framePath = videoThumbnailsFolder + frameName;
			outPutPath = framePath;

			FfmpegWrapper ffmpegWrapper = new FfmpegWrapper();
			videoDecodeData.lastTime = time;
			videoDecodeData.numberOfTries = 0;
			
			videoDecodeData.sc = new FfmpegWrapper.ShellCallback02() {
				
				@Override
				public void shellOut(String str) {
					Log.i(LOG_TAG, "shellOut: " + str);	
				}
				
				@Override
				public void processComplete(int exitValue) {
					Log.i(LOG_TAG, "processComplete exitValue: " + exitValue);
					if(frameRequester != null) {
						if(exitValue == 0) {
							// Decoding is bounded by textureSize; a null bitmap counts as a failed
							// try, so one request makes at most four ffmpeg runs.
							Bitmap bmp = ImageHelper.getSmallerBitmap(framePath, 0, textureSize);
							if(bmp == null) {
								videoDecodeData.numberOfTries++;
								if(videoDecodeData.numberOfTries <= 3) {
									//schedule retry
									reduceEndTime(videoDecodeData);
									
									try {
										String timeStr = TextHelper.getTimeAsStringForFFMPEG(videoDecodeData.lastTime);
										ffmpegWrapper.getFrameAtTime(filePath, framePath, timeStr, videoDecodeData.sc);
										
									} catch (Exception e) {
										e.printStackTrace();
										frameRequester.frameDecodeFinished(null, idx);
									}
								} else {
									frameRequester.frameDecodeFinished(null, idx);
								}
							} else {
								frameRequester.frameDecodeFinished(bmp, idx);
							}
						} else {
							frameRequester.frameDecodeFinished(null, idx);
						}
					} else {
						// The blocking path stores the path only on exit code 0, then always
						// releases the waiter, which turns a stored path into the returned bitmap.
						if(exitValue == 0) {
							videoDecodeData.trimedFramePath = framePath;
						} 
						Thread t = new Thread(new Runnable() {
							
							@Override
							public void run() {
								try {
									Thread.yield();
								} catch (Exception e) {
									e.printStackTrace();
								}
								videoDecodeData.waitForResult = false;
								
							}
						});
						t.start();
					}
					
				}
			};
			
			String timeStr = TextHelper.getTimeAsStringForFFMPEG(videoDecodeData.lastTime);
			ffmpegWrapper.getFrameAtTime(filePath, framePath, timeStr, videoDecodeData.sc);
			
		} catch (Exception e) {
			e.printStackTrace();
			videoDecodeData.waitForResult = false;
		}
		
		if(frameRequester == null) {
			//wait for ffmpeg video decode
			while(videoDecodeData.waitForResult) {
				try {
					Thread.sleep(50);
				} catch (Exception e) {
					e.printStackTrace();
					videoDecodeData.waitForResult = false;
				}
			}
			
			if(videoDecodeData.trimedFramePath != null) {
				return ImageHelper.getSmallerBitmap(videoDecodeData.trimedFramePath, 0, textureSize);
			}
		}
		
		
		return null;
	}
	
	/**
	 * Steps the request back by one frame interval but at least 100 ms. Example: at 30 fps 1000/30
	 * = 33.3 rises to 100, at 5 fps the step is 200; a result below 0 leaves the time unchanged,
	 * so the retry asks for the same moment.
	 */
	private void reduceEndTime(VideoDecodeData videoDecodeData) {
		float frameDelay = (1000/originalFps);
		if(frameDelay < 100) {
			frameDelay = 100;
		}
		int frameDelayInt = Math.round(frameDelay);
		int reducedTime = videoDecodeData.lastTime - frameDelayInt;
		
		if (reducedTime >= 0) {
			videoDecodeData.lastTime = reducedTime;
		}
	}
	
	/**
	 * Recomputes both flags from the file name, then lets MemeData.reencode force re-encoding.
	 * Example: "clip.WEBM" ends with ".WEBM", which equals the upper-cased suffix and sets
	 * reencodeVideo; a null name throws inside each block, which is caught.
	 */
	public void checkFileNameForReincoding() {
		reencodeVideo = false;
		is3gpVideo = false;
		//wmv
		try {
			// Requiring one more character than the suffix length means a name that is only ".wmv"
			// does not match.
			if(fileNameToCheckFoReencoding.length() >= 5) {
				String endText = fileNameToCheckFoReencoding.substring(fileNameToCheckFoReencoding.length() - 4);
				String endTextUpper = String_wmv.toUpperCase();
				if(endText.equals(String_wmv)) {
					reencodeVideo = true;
				} else if (endText.equals(endTextUpper)) {
					reencodeVideo = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		//3gp
		try {
			if(fileNameToCheckFoReencoding.length() >= 5) {
				String endText = fileNameToCheckFoReencoding.substring(fileNameToCheckFoReencoding.length() - 4);
				String endTextUpper = String_3gp.toUpperCase();
				if(endText.equals(String_3gp)) {
					is3gpVideo = true;
				} else if (endText.equals(endTextUpper)) {
					is3gpVideo = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		//webm
		try {
			if(fileNameToCheckFoReencoding.length() >= 6) {
				String endText = fileNameToCheckFoReencoding.substring(fileNameToCheckFoReencoding.length() - 5);
				String endTextUpper = String_webm.toUpperCase();
				if(endText.equals(String_webm)) {
					reencodeVideo = true;
				} else if (endText.equals(endTextUpper)) {
					reencodeVideo = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		MemeData memeData = MemeData.getMemeData(false);
		if (memeData.reencode == true) {
			reencodeVideo = true;
		}
		
	}
	
	public boolean getWasTrimReencoded() {
		return wasTrimReencoded;
	}
	
	/**
	 * A stream-copy trim counts as accurate when its measured length is within 1300 ms of the
	 * requested one. Example: start 2000 and end 8000 on a 10000 ms clip expect 6000; a trimmed
	 * duration of 7400 differs by 1400 and returns false.
	 */
	public boolean isTrimAccurate() {
		if (wasTrimReencoded) {
			return true;
		} else {
			int originalDurationRealTime = fixVideoEndTime(endTime, originalDuration);
			int originalDurationVideoTrim = originalDurationRealTime-startTime;
			
			int durationDiff = Math.abs(trimedDuration - originalDurationVideoTrim);
			Log.i(LOG_TAG, "durationDiff: " + durationDiff);
			
			if (durationDiff > 1300) {
				return false;
			} else {
				return true;
			}
		}
		
	}
	
	
	/**
	 * Blocks until the trimmed copy exists and its duration is read. A failed stream-copy trim
	 * sets reencodeVideo and runs trimVideo again from inside the callback, whose result becomes
	 * this call's result. Returns false without running anything when processingStatus.isTrimming
	 * is false.
	 */
	public boolean trimVideo(final Context context) {
		
		wasTrimReencoded = false;
		
		final VideoTrimFlags videoTrimFlags = new VideoTrimFlags();
		videoTrimFlags.waitForResult = true;
		videoTrimFlags.returnValue = false;
		videoTrimFlags.timedVideoPath = null;
		
		String filePath = uriToLoadBitmap.getPath();
		// The length comes from the clamped end, e.g. start 1000 and end 10000 on a 10000 ms clip
		// give 9850 - 1000 = 8850.
		int endTimeAsDuration = fixVideoEndTime(endTime, originalDuration);
		int length = endTimeAsDuration - startTime;
		String trimedVideoFolder = WorkPaths.getTrimedVideo(context);
		new File(trimedVideoFolder).mkdirs();
		
		
		String timeStamp = TextHelper.getTimeStamp();
		if (is3gpVideo == true) {
			videoTrimFlags.timedVideoPath = trimedVideoFolder + "vgmTrim" + timeStamp + ".3gp";
		} else {
			videoTrimFlags.timedVideoPath = trimedVideoFolder + "vgmTrim" + timeStamp + ".mp4";
		}
		
		// Holds the clip length, not the end position, and is passed in the end-time argument of
		// both trim commands.
		String endTimeStr = TextHelper.getTimeAsStringForFFMPEG(length);
		String startTimeStr = TextHelper.getTimeAsStringForFFMPEG(startTime);
		
		try {
			FfmpegWrapper ffmpegWrapper = new FfmpegWrapper();
			VideoDecodeData videoDecodeData = new VideoDecodeData();
			videoDecodeData.sc = new FfmpegWrapper.ShellCallback02() {

				@Override
				public void shellOut(String str) {
					Log.i(LOG_TAG, "shellOut: " + str);
				}

				@Override
				public void processComplete(int exitValue) {
					Log.i(LOG_TAG, "processComplete exitValue: " + exitValue);
					if (exitValue == 0) {
						uriTrimmedVideo = Uri.parse(videoTrimFlags.timedVideoPath);
						videoTrimFlags.waitForResult = false;
						videoTrimFlags.returnValue = true;
					} else {
						// The first failure switches to re-encoding; the nested call blocks this
						// callback until it finishes. A failure while already re-encoding ends the
						// wait with false.
						if(reencodeVideo == false) {
							reencodeVideo = true;
							videoTrimFlags.returnValue = trimVideo(context);
							Log.i(LOG_TAG, "trimVideo second level will return: " + videoTrimFlags.returnValue);
							videoTrimFlags.waitForResult = false;
						} else {
							videoTrimFlags.waitForResult = false;
						}
					}
				}
			};
			Log.i(LOG_TAG, "trimVideo reencodeVideo: " + reencodeVideo);
			if(processingStatus.isTrimming == true) {
				wasTrimReencoded = reencodeVideo;
				if (reencodeVideo == true) {
					//reencode video
					float ratio = (float)imageWidth/ 	(float)imageHeight;
					if (metaDataRotated == true) {
						ratio = 1/ratio;
					}
					if (ratio < 1) {
						isVerticalVideo = true;
					}
					int frameLargerSize = getFrameSizeForVideoRenecode();
					int frameSmallerSize = Math.round((float)frameLargerSize / ratio);
					
					//round down to even numbers
					int frameWidthFinal = (frameLargerSize / 2) * 2;
					int frameHeightFinal = (frameSmallerSize / 2) * 2;
					
					ffmpegWrapper.trimReencodeVideoRemoveAudio(filePath, videoTrimFlags.timedVideoPath, startTimeStr, endTimeStr, 
							frameWidthFinal, frameHeightFinal,  videoDecodeData.sc);
				} else {
					ffmpegWrapper.trim2removeAudio(filePath, videoTrimFlags.timedVideoPath, startTimeStr, endTimeStr, videoDecodeData.sc);
				}
				
			} else {
				videoTrimFlags.returnValue = false;
				videoTrimFlags.waitForResult = false;
			}
			
			//wait until video is trimmed
			while (videoTrimFlags.waitForResult == true) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
					videoTrimFlags.waitForResult = false;
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			
		}
		
		
		// Success also needs MediaPlayer to open the new file; its failure turns the result into
		// false.
		if(videoTrimFlags.returnValue == true) {
			//set duration
			try {
				MediaPlayer mediaPlayer = MediaPlayer.create(context, uriTrimmedVideo);
				trimedDuration = mediaPlayer.getDuration();
				mediaPlayer.release();
			} catch (Exception e) {
				e.printStackTrace();
				videoTrimFlags.returnValue = false;
			}
		}
		
		Log.i(LOG_TAG, "trimVideo videoTrimFlags.returnValue " + videoTrimFlags.returnValue);
		
		return videoTrimFlags.returnValue;
	}
	

	
	
	/**
	 * Shared between the blocking trimVideo loop and its callback; the callback sets the result
	 * and clears waitForResult.
	 */
	public class VideoTrimFlags {
		boolean waitForResult = true;
		boolean returnValue = false;
		public String timedVideoPath;
	}
	
	
	/**
	 * idx returns the caller's own request key so replies can be matched to requests.
	 */
	public static interface FrameDecodedListener {
		public void frameDecodeFinished(Bitmap bitmap, long idx);
	}
	
	/**
	 * State for one frame request: the callback that may reissue the command, the time tried last,
	 * the retry count, the output path and the decoded result.
	 */
	public class VideoDecodeData {
		FfmpegWrapper.ShellCallback02 sc;
		boolean waitForResult = true;
		public Bitmap bitmap = null;
		int lastTime;
		int numberOfTries;
		String trimedFramePath;
	}
	
	
	
	/**
	 * Maps MemeData.size to an output width. Vertical: 3 to 1080, 2 to 720, 1 to 480, anything
	 * else to 270. Horizontal: 3 to 1920, 2 to 1280, 1 to 720, anything else stays 480.
	 */
	public int getFrameSizeForVideoRenecode() {
		MemeData memeData = MemeData.getMemeData(false);
		int imageSizeSelected = memeData.size;
		int width = 480;
		if (isVerticalVideo == true) {
			if (imageSizeSelected == 3) {
				width = 1080;
			} else if (imageSizeSelected == 2) {
				width = 720;
			} else if (imageSizeSelected == 1) {
				width = 480;
			} else {
				width = 270;
			}
		} else {
			if (imageSizeSelected == 3) {
				width = 1920;
			} else if (imageSizeSelected == 2) {
				width =  1280;
			} else if (imageSizeSelected == 1) {
				width =  720;
			} 
			
		}
		return width;
	}
	
	
	/**
	 * Blocks while ffmpeg writes one frame of the trimmed file, retrying up to three times at
	 * earlier times when decoding fails. The frame is rotated and padded, then scaled to MemeData
	 * width and height divided by previewScale; null is returned when no frame was decoded.
	 */
	private Bitmap getVideoTrimedFrameAtTime(Context context, int time){
		time = fixVideoEndTime(time, trimedDuration);

		String filePath = uriTrimmedVideo.getPath();
		String trimFrameFolder = WorkPaths.getVideoCaptionThumbnails(context); 
		new File(trimFrameFolder).mkdirs();
		String frameName = "vgmFrame" + TextHelper.getTimeStamp() + ".jpg";
		VideoDecodeData videoDecodeData = new VideoDecodeData();
		videoDecodeData.lastTime = time;
		videoDecodeData.numberOfTries = 0;
		videoDecodeData.trimedFramePath = trimFrameFolder + frameName;
		videoDecodeData.waitForResult = true;
		videoDecodeData.bitmap = null;
		
		try {
			
			FfmpegWrapper ffmpegWrapper = new FfmpegWrapper();
			videoDecodeData.sc = new FfmpegWrapper.ShellCallback02() {

				@Override
				public void shellOut(String str) {
					Log.i(LOG_TAG, "shellOut: " + str);

				}

				@Override
				public void processComplete(int exitValue) {
					Log.i(LOG_TAG, "processComplete exitValue: " + exitValue);
					if(exitValue == 0) {
						Bitmap bmp = ImageHelper.getSmallerBitmap(videoDecodeData.trimedFramePath, 0, textureSize);
						
						if(bmp == null) {
							videoDecodeData.numberOfTries++;
							if(videoDecodeData.numberOfTries <= 3) {
								//schedule retry
								reduceEndTime(videoDecodeData);
								
								try {
									
									String timeStr = TextHelper.getTimeAsStringForFFMPEG(videoDecodeData.lastTime);
									ffmpegWrapper.getFrameAtTime(filePath, videoDecodeData.trimedFramePath, timeStr, videoDecodeData.sc);
									
								} catch (Exception e) {
									e.printStackTrace();
									videoDecodeData.waitForResult = false;
								}
								// Returning without clearing the flag keeps the waiter polling
								// while the retry runs.
								return;
							}
						}
						
						videoDecodeData.bitmap = bmp;
						videoDecodeData.waitForResult = false;
					} else {
						// A non-zero exit releases the waiter with no bitmap, so the method
						// returns null.
						videoDecodeData.waitForResult = false;
					}
					
				}
			};
			
			String timeStr = TextHelper.getTimeAsStringForFFMPEG(videoDecodeData.lastTime);
			ffmpegWrapper.getFrameAtTime(filePath, videoDecodeData.trimedFramePath, timeStr, videoDecodeData.sc);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
				
		
		//wait for ffmpeg video decode
		while(videoDecodeData.waitForResult == true) {
			try {
				Thread.sleep(50);
			} catch (Exception e) {
				e.printStackTrace();
				videoDecodeData.waitForResult = false;
			}
		}
		
		Bitmap cutBitmap = null;
		
		if (videoDecodeData.bitmap != null) {
			MemeData memeData = MemeData.getMemeData(false);
			Bitmap bitmapWithBorder = addRotationAndBorder(videoDecodeData.bitmap, -1, borderColor);
			cutBitmap = ImageHelper.getResizedBitmap(bitmapWithBorder, memeData.width/memeData.previewScale, memeData.height/memeData.previewScale);
			bitmapWithBorder.recycle();
		} 
		
		
		return cutBitmap;
	}
	
	public boolean isReencodeVideo() {
		return reencodeVideo;
	}
	
	public void setReencodeVideo(boolean re) {
		reencodeVideo = re;
	}
	
	
	/**
	 * ffmpeg extracts frames from the trimmed video at the requested rate and size, reporting the
	 * first half of progress, then readVideoFramesForRenderAddBorderRoation borders and saves them
	 * for the second half. Example: 4500 ms at 15 fps estimates 4.5 * 15 = 67.5, rounded to 68
	 * frames.
	 */
	private int getVideoFramesForRender(Context context, float fps) {
		String framesFolder = WorkPaths.getFramesHQ(context);
		new File(framesFolder).mkdirs();
		String frameNamePrefix = framesFolder + TextHelper.getTimeStamp();
		float ratio = 0;
		
		final VideoRenderData videoRenderData = new VideoRenderData();
		// Only used as the progress divisor; the returned count comes from the files actually
		// found.
		estRenderFramesCount = Math.round((float)trimedDuration / 1000 * fps);
		
		ratio = (float)imageWidth/ 	(float)imageHeight;
		if (metaDataRotated == true) {
			ratio = 1/ratio;
		}
		if (ratio < 1) {
			isVerticalVideo = true;
		}
		int frameLargerSize = getFrameSizeForVideoRenecode();
		int frameSmallerSize = Math.round((float)frameLargerSize / ratio);
		
		//round down to even numbers
		int frameWidthFinal = (frameLargerSize / 2) * 2;
		int frameHeightFinal = (frameSmallerSize / 2) * 2;
		
		
		try {
			FfmpegWrapper ffmpegWrapper = new FfmpegWrapper();
			
			videoRenderData.sc = new FfmpegWrapper.ShellCallback02() {
				@Override
				public void shellOut(String str) {
					Log.i(LOG_TAG, "shellOut: " + str);
				}

				@Override
				public void processComplete(int exitValue) {
					Log.i(LOG_TAG, "processComplete exitValue: " + exitValue);
					if (exitValue == 0) {
						videoRenderData.getFramesOK = true;
					}
					videoRenderData.waitForResult = false;
				}
			};
			
			FfmpegWrapper.StatsCallBack statsCallBack = new FfmpegWrapper.StatsCallBack() {

				@Override
				public void progress(int framesEncoded, int elapsedMs) {
					// Extraction maps to 0-50 percent. Example: 34 of 68 frames is 50, halved to
					// 25.
					int renderPercentage = framesEncoded*100/estRenderFramesCount;
					if (renderPercentage > 100) {
						renderPercentage = 100;
					}
					int renderPercentageDiv2 = renderPercentage / 2; 

					renderListener.renderProgres(renderPercentageDiv2);
				}
			};
			
			
			
			MemeData memeData = MemeData.getMemeData(false);
			
			String filePath = uriTrimmedVideo.getPath();
			ffmpegWrapper.getFramesForSizeFpsFloat(filePath, frameNamePrefix, 
					frameWidthFinal, frameHeightFinal, fps, memeData.quality, videoRenderData.sc, statsCallBack);
			
		} catch (Exception e) {
			e.printStackTrace();
			videoRenderData.waitForResult = false;
			
		}
		
		
		//wait until frames are extracted
		while(videoRenderData.waitForResult == true) {
			try {
				Thread.sleep(50);
			} catch (Exception e) {
				e.printStackTrace();
				videoRenderData.waitForResult = false;
			}
		}
		
		// Frames are only read when ffmpeg exited with 0; otherwise the method returns -1.
		if (videoRenderData.getFramesOK == true) {
			videoRenderData.returnValue = readVideoFramesForRenderAddBorderRoation(context, frameNamePrefix);
		}
	
		if(videoRenderData.returnValue == true) {
			return actRenderFramesCount;
		} else {
			return -1;
		}
		
	}
	
	/**
	 * Flags shared between the blocking extraction loop and its callback.
	 */
	public class VideoRenderData {
		boolean waitForResult = true;
		boolean returnValue = false;
		boolean getFramesOK = false;
		FfmpegWrapper.ShellCallback02 sc;
	}
	
	
	/**
	 * Counts extracted files named prefix + "image-N.jpeg" from N = 1 up to the first missing one,
	 * then rotates, pads and resizes each to the MemeData size and saves it into renderFramesPath
	 * as number i + startRenderFrameNumber. Example: startRenderFrameNumber 40 writes the first
	 * frame as number 40. Returns false at the first failed save.
	 */
	private boolean readVideoFramesForRenderAddBorderRoation(Context context, String framePath) {
		MemeData memeData = MemeData.getMemeData(false);
		// parse frames
		videoFrameArrayPaths = new ArrayList<String>();
		ArrayList<String> tempList = new ArrayList<String>();
		boolean frameToadd = true;
		int counter = 0;
		while (frameToadd == true) {
			// A non-positive encodeStatus stops the scan.
			if(processingStatus.encodeStatus > 0) {
				counter++;
				String frameNumber = TextHelper.getMultiDigitNumber(counter);
				String frameName = framePath + "image-" + frameNumber + ".jpeg";
				File frameFile = new File(frameName);
				if (frameFile.exists()) {
					tempList.add(frameName);
					Log.i(LOG_TAG, "readFrame: " + frameName);
				} else {
					frameToadd = false;
				}
			} else {
				frameToadd = false;
			}
			
		}
		
		actRenderFramesCount = tempList.size();
		for (int i=0; i<tempList.size(); i++) {
			if(processingStatus.encodeStatus > 0) {
				Bitmap bmpSrc = ImageHelper.getSmallerBitmap(tempList.get(i), 0, textureSize);
				Bitmap bmpBordered = addRotationAndBorder(bmpSrc, -1, borderColor);
				
				Bitmap bitmapResized = ImageHelper.getResizedBitmap(bmpBordered, memeData.width, memeData.height);
				bmpBordered.recycle();
				
				//save resized frame
				File resizedFrameFile = null;
				String frameName = TextHelper.getMultiDigitNumber(i + startRenderFrameNumber);
				String filePath = renderFramesPath + "image-" + frameName + ".jpeg";
				resizedFrameFile = new File(filePath);
				
				boolean saveResult = ImageHelper.saveBitmap(context, bitmapResized, resizedFrameFile, Bitmap.CompressFormat.JPEG);
				bitmapResized.recycle();
				if (saveResult == false) {
					return false;
				}
				
				Log.i(LOG_TAG, "readVideoFramesForRenderAddBorderRoation: " + filePath);
				// The saving step fills 50-100 percent. Example: 10 frames, i = 4: 5 * 100 / 10 =
				// 50, halved to 25, plus 50 gives 75.
				int percentage = (i+1)*100/actRenderFramesCount;
				if (percentage>100) {
					percentage = 100;
				}
				percentage = percentage / 2;
				percentage = percentage + 50;
				renderListener.renderProgres(percentage);
				
			}
			
		}
		return true;
	}
	

	
	
	
	
	
	//GIF SPECIFIC  //////////////////////////////////////////////////////////////////////////////////////////////
	
	
	private boolean calculateGifSize(Context context) {
		
		// Decodes every GIF frame to a numbered PNG, recording each delay, the smallest delay and
		// the total length, and takes the size from frame 1. After fixGifDelayDifference evens the
		// timing, duration and frame rate are derived from the result; the listener always gets a
		// final -1 and is cleared.
		String gifFramesFolder = WorkPaths.getGifThumbnails(context); 
		new File(gifFramesFolder).mkdirs();
		// Reset so a repeated load does not mix in earlier delays.
		frameDelays.clear();
		minDelay = -1;
		boolean success = false;
		GifFileDecoder dec = null;
		
		try {
			gifFramePrefix = TextHelper.getTimeStamp();
			
			String filePath = uriToLoadBitmap.getPath();
			dec = new GifFileDecoder(new File(filePath));
			dec.start();
			
			Bitmap frame = null;
	       	numberOfOriginalGifFrames = 0;
	       	gifLength = 0;
	       	
	       	// Stops when the decoder runs out, loading is cancelled or a frame cannot be read.
	       	while (dec.hasFrame() == true && processingStatus.isLoadingFiles) {
	       		
	       		int[] pixels = dec.readFrame();
	       		if (pixels == null) {
	       			break;
	       		}
	       		
	       		// Only one frame bitmap is alive at a time; the previous one is released before
	       		// the next is made.
	       		if (frame != null) {
	       			//recycle
			    	frame.recycle();
			    }
			    
	       		//new frame
		    	frame = Bitmap.createBitmap(dec.getWidth(), dec.getHeight(), Bitmap.Config.ARGB_8888);
		    	IntBuffer buf = IntBuffer.wrap(pixels);
		    	frame.copyPixelsFromBuffer(buf);
	    	
		    	//minimum delay
		    	int delay = dec.getDelay();
		    	gifLength = gifLength + delay;
		    	frameDelays.add(delay);
		    	// The first frame sets minDelay because it starts at -1.
		    	if(delay < minDelay || minDelay < 0) {
		    		minDelay = delay;
		    	}
		    	
	    		numberOfOriginalGifFrames++;
				String frameName = gifFramePrefix + TextHelper.getMultiDigitNumber(numberOfOriginalGifFrames) + ".png";
				File frameFile = new File(gifFramesFolder, frameName);
				FileOutputStream outStream = new FileOutputStream(frameFile);
				try {
					frame.compress(Bitmap.CompressFormat.PNG, 90, outStream);
				} finally {
					outStream.close();
				}
				
				// The first frame alone defines the stored dimensions and ratio.
				if(numberOfOriginalGifFrames == 1) {
					imageWidth = frame.getWidth();
					imageHeight = frame.getHeight();
					
					Log.i(LOG_TAG, "gif dimensions");
					Log.i(LOG_TAG, "imageWidth: " + imageWidth);
					Log.i(LOG_TAG, "imageHeight: " + imageHeight);
					
					imageSize = imageWidth*imageHeight;
					this.imageRatio = (float)this.imageWidth / (float)this.imageHeight;
					Log.i(LOG_TAG, "imageSize: " + imageSize/1000);
					
					imageSizeResized = imageSize;
					imageWidthResized = imageWidth;
					imageHeightResized = imageHeight;
				}
				if(gifDecodeListener != null) {
					gifDecodeListener.gifFrameDecoded(0, numberOfOriginalGifFrames);
				}
	       	}
	       	
	       	dec.stop();
	       	dec = null;
	       	
	       	success = fixGifDelayDifference(context);
	       	if(success == true) {
	       		originalDuration = gifLength;
				estimatedDuration = originalDuration;
				
				//get average delay
				float avgGifDelay = (float)originalDuration / (float)numberOfOriginalGifFrames;
				Log.i(LOG_TAG, "avgGifDelay: " + avgGifDelay);
				// Example: 40 frames totalling 4000 ms average 100 ms, giving 1000/100 = 10 fps.
				originalFps = 1000/avgGifDelay;
				
				startTime = 0;
				endTime = originalDuration;
	       	} 
		} catch (Exception e) {
			e.printStackTrace();
			success = false;
			if (dec != null) {
				dec.stop();
			}
		}
       	
		if(gifDecodeListener != null) {
			gifDecodeListener.gifFrameDecoded(0, -1);
		}
       	gifDecodeListener = null;
       	return success;
	}
	
	
	/**
	 * Turns variable delays into a constant minDelay by writing each frame floor(delay / minDelay)
	 * times under a new prefix. Example: delays 40, 40, 120 with minDelay 40 give 1, 1 and 3
	 * copies, 5 frames and 200 ms; a 100 ms delay gives 2 copies, so lengths round down. When no
	 * frame needs more than one copy the original files stay in use.
	 */
	private boolean fixGifDelayDifference(Context context) {
		
		String gifFramesFolder = WorkPaths.getGifThumbnails(context); 
		new File(gifFramesFolder).mkdirs();
		
		//check if it is necessary to copy frames
		boolean doFrameCopy = false;
		for (int i=0; i<frameDelays.size(); i++) {
			int numberOfCopiesDouble = frameDelays.get(i)/minDelay;
			if (numberOfCopiesDouble > 1) {
				doFrameCopy = true;
			}
		}
		
		Log.i(LOG_TAG, "doFrameCopy " + doFrameCopy);
		boolean noErrors = true;
		
		//fix numbers in file
		if (doFrameCopy == true) {
			int srcFrameNumber = 0;
			int trgFrameNumber = 0;
			// A new prefix keeps the originals intact until every copy succeeds.
			String trgFramePrefix = TextHelper.getTimeStamp();
			
			int newVideoDuration = 0;
			
			for (int i=0; i<frameDelays.size(); i++) {
				if (noErrors == true) {
					srcFrameNumber++;
					
					int numberOfCopies = frameDelays.get(i)/minDelay;
					Log.i(LOG_TAG, "numberOfCopies " + numberOfCopies);
					String srcFrameName = gifFramePrefix + TextHelper.getMultiDigitNumber(srcFrameNumber) + ".png";
					Log.i(LOG_TAG, "srcFrameName " + srcFrameName);
					File srcFrameFile = new File(gifFramesFolder, srcFrameName);
					
					for (int j=0; j<numberOfCopies; j++) {
						trgFrameNumber++;
						String trgFrameName = trgFramePrefix + TextHelper.getMultiDigitNumber(trgFrameNumber) + ".png";
						Log.i(LOG_TAG, "dstFrameName " + trgFrameName);
						File trgFrameFile = new File(gifFramesFolder, trgFrameName);
						newVideoDuration = newVideoDuration + minDelay;
								
						try {
							FileHelper.copyFile(srcFrameFile,trgFrameFile);
							if(gifDecodeListener != null) {
								gifDecodeListener.gifFrameDecoded(1, srcFrameNumber);
							}
						} catch (IOException e) {
							e.printStackTrace();
							noErrors = false;
							break;
						}
					}
				}
			}
			
			// Only a complete copy replaces the prefix, frame count and length; a failed copy
			// returns false and leaves the original set.
			if (noErrors) {
				gifFramePrefix = trgFramePrefix;
				numberOfOriginalGifFrames = trgFrameNumber;
				gifLength = newVideoDuration;
				return true;
			}
		} else {
			return true;
		}
		return false;
		
	}
	
	/**
	 * Maps the time linearly onto the frame list, 1-based. Example: 2000 ms and 50 frames, time
	 * 1000 gives 0.5 * 50 = 25, plus 1 gives frame 26; time 2000 gives 51, clamped to 50.
	 */
	public Bitmap getGifBitmapAtTime(Context context, int time) {
		double kolicinik = (double)time/(double)originalDuration;
		
		double frameNumberDouble = kolicinik*numberOfOriginalGifFrames;
		int frameNumber = (int)Math.round(frameNumberDouble) + 1;
		
		Log.i(LOG_TAG, "kolicinik " + kolicinik);
		Log.i(LOG_TAG, "frameNumberDouble " + frameNumberDouble);
		Log.i(LOG_TAG, "frameNumber " + frameNumber);
		
		if (frameNumber > numberOfOriginalGifFrames) {
			Log.i(LOG_TAG, "frameNumber fixed to" + numberOfOriginalGifFrames);
			frameNumber = numberOfOriginalGifFrames;
		}
		
		return getGifBitmapForFrame(context, frameNumber);
		
	}
	
	/**
	 * Only numbers above the frame count are clamped, down to the last frame.
	 */
	public Bitmap getGifBitmapForFrame(Context context, int frameNumber) {
		
		String gifFramesFolder = WorkPaths.getGifThumbnails(context); 
		new File(gifFramesFolder).mkdirs();
		
		if (frameNumber > numberOfOriginalGifFrames) {
			Log.i(LOG_TAG, "frameNumber fixed to" + numberOfOriginalGifFrames);
			frameNumber = numberOfOriginalGifFrames;
		}
		
		//get one frame
		String frameName = gifFramePrefix + TextHelper.getMultiDigitNumber(frameNumber) + ".png";
		File frameFile = new File(gifFramesFolder, frameName);
		String framePath = frameFile.getAbsolutePath();
		
		return ImageHelper.getSmallerBitmap(framePath, 0, textureSize);
		
	}
	
	
	/**
	 * Writes each frame of the trim range, rotated, padded and scaled to a longer side equal to
	 * the larger size argument, then estimates the trimmed duration from the frame count. Example:
	 * start 500 and end 1500 on a 2000 ms GIF of 40 frames give frames 11 to 31, 21 frames; at 20
	 * fps that is 21 * 50 = 1050 ms.
	 */
	public boolean trimGif(Context context, int imageSize, int imageSizeVertical) {
		
		numberOfTrimedGifFrames = 0;
		
		if(imageSizeVertical > imageSize) {
			imageSize = imageSizeVertical;
		}
	
		double kolicinikStart = (double)startTime/(double)originalDuration;
		double kolicinikConvert = (double)numberOfOriginalGifFrames;
		double startTimeFrameDouble = kolicinikStart*kolicinikConvert;
		int startTimeFrame = (int)Math.round(startTimeFrameDouble) + 1;
		
		
		if (startTimeFrame > numberOfOriginalGifFrames) {
			startTimeFrame = numberOfOriginalGifFrames;
		}
		
		double kolicinikEnd = (double)endTime/(double)originalDuration;
		double endTimeFrameDouble = kolicinikEnd* kolicinikConvert;
		int endTimeFrame = (int)Math.round(endTimeFrameDouble) + 1;
		
		if (endTimeFrame > numberOfOriginalGifFrames) {
			endTimeFrame = numberOfOriginalGifFrames;
		}
		
		gifTrimPath = WorkPaths.getTrimedGifFrames(context);
		new File(gifTrimPath).mkdirs();
		gifTrimPrefix = TextHelper.getTimeStamp();
		
		boolean noErrors = true;
		int trimedFramesCounter = 0;
		
		//extract frames in trim range
		for (int i=startTimeFrame; i<=endTimeFrame; i++) {
			
			// Cancelling skips the remaining frames, so the count and duration cover only the
			// frames written.
			if(processingStatus.isTrimming) {
				trimedFramesCounter++;
				Bitmap timedFrame = getGifBitmapForFrame(context, i);
				
				Bitmap timeFrameBordered = addRotationAndBorder(timedFrame, imageSize, borderColor);
				
				String frameName = gifTrimPrefix + TextHelper.getMultiDigitNumber(trimedFramesCounter) + ".png";
				File frameFile = new File(gifTrimPath, frameName);
				boolean success = ImageHelper.saveBitmap(context, timeFrameBordered, frameFile, Bitmap.CompressFormat.PNG);
				if(success == false) {
					noErrors = false;
				}
				
				timeFrameBordered.recycle();
			}
			
		}
		
		numberOfTrimedGifFrames = trimedFramesCounter;
		
		//estimate trimed duration
		int avgDuration = Math.round(1000/originalFps);
		trimedDuration = numberOfTrimedGifFrames*avgDuration;
		
		if(noErrors == false) {
			return false;
		}
		return true;
		
	}
	
	/**
	 * Same linear mapping as getGifBitmapAtTime over the trimmed set, decoded with a fixed 1024
	 * bound instead of textureSize.
	 */
	public Bitmap getGifTrimedFrameAtTime(int time) {
		Log.i(LOG_TAG, "getGifTrimedFrameAtTime " + time);
		double kolicinik = (double)time/(double)trimedDuration;
		
		double frameNumberDouble = kolicinik*numberOfTrimedGifFrames;
		int frameNumber = (int)Math.round(frameNumberDouble) + 1;
		
		
		Log.i(LOG_TAG, "frameNumber " + frameNumber);
		if (frameNumber > numberOfTrimedGifFrames) {
			Log.i(LOG_TAG, "frameNumber fixed to" + numberOfTrimedGifFrames);
			frameNumber = numberOfTrimedGifFrames;
		}
		String frameName = gifTrimPrefix + TextHelper.getMultiDigitNumber(frameNumber) + ".png";
		return ImageHelper.getSmallerBitmap(gifTrimPath + frameName, 0, 1024);
		
	}
	
	
	
	
	/**
	 * When the requested rate is within 0.2 fps of the GIF's own, each trimmed frame is copied
	 * once; otherwise a frame is picked every renderDelay ms. Example: a 10 fps GIF rendered at 25
	 * fps picks at 0, 40, 80, 120 ms, giving frames 1, 1, 1, 2. Returns the number of frames
	 * produced, or -1 when a copy throws.
	 */
	private int getGifFramesForRender(Context context, float fps) {
		boolean useExistingFrames = false;
		
		float difference = (float)Math.abs(originalFps - fps);
		if (difference <= 0.2) {
			useExistingFrames = true;
		}
		
		int renderFrameNumber = 0;
		
		int avgGifDelay = Math.round(1000/originalFps);
		int overallTime = trimedDuration;
		
		int renderDelay = Math.round(1000/fps);
		int lastExistingFrameNumber = 0;
		
		if(useExistingFrames == true) {
			for (int i=0; i<numberOfTrimedGifFrames; i++) {
				if(processingStatus.encodeStatus > 0) {
					renderFrameNumber++;
					
					try {
						int frameNumber = renderFrameNumber;
						
						String srcFrameName = gifTrimPrefix + TextHelper.getMultiDigitNumber(frameNumber) + ".png";
						String srcFramePath = gifTrimPath + srcFrameName;
						File srcFrameFile = new File(srcFramePath);
						

						// Target numbers continue from startRenderFrameNumber so this clip follows
						// earlier sources in the shared folder.
						String targetFrameIdx = TextHelper.getMultiDigitNumber(startRenderFrameNumber+i);
						String targetFrameName = renderFramesPath + "image-" + targetFrameIdx + ".jpeg";
						File trgFrameFile = new File(targetFrameName);
						
						FileHelper.copyFile(srcFrameFile, trgFrameFile);
						Log.i(LOG_TAG, "getGifFramesForRender copy only: " + targetFrameName);
						
						int progress = Math.round((float)frameNumber * 100 / numberOfTrimedGifFrames);
						if (progress > 100) {
							progress = 100;
						}
						renderListener.renderProgres(progress);
						
					} catch (Exception e) {
						e.printStackTrace();
						return -1;
					}
				}
				
			}
		} else {
			
			int time = 0;
			// The loop includes time equal to overallTime, so 1000 ms at a 40 ms step produces 26
			// frames.
			while (time <= overallTime) {
				
				if(processingStatus.encodeStatus > 0) {
					//one frame is selected every renderDelay delay 
					renderFrameNumber++;
					try {
						// Integer division picks the source frame shown at that time, e.g. 130 ms
						// with a 100 ms frame gives frame 2.
						int frameNumber = (time/avgGifDelay) + 1;
						time = time + renderDelay;
						
						
						String srcFrameName = gifTrimPrefix + TextHelper.getMultiDigitNumber(frameNumber) + ".png";
						String srcFramePath = gifTrimPath + srcFrameName;
						File srcFrameFile = new File(srcFramePath);
						
						String targetFrameIdx = TextHelper.getMultiDigitNumber(startRenderFrameNumber+renderFrameNumber-1);
						String targetFrameName = renderFramesPath + "image-" + targetFrameIdx + ".jpeg";
						File trgFrameFile = new File(targetFrameName);
						
						// A missing source reuses the last frame that existed; before any hit that
						// is number 0.
						if(srcFrameFile.exists()) {
							FileHelper.copyFile(srcFrameFile, trgFrameFile);
							lastExistingFrameNumber = frameNumber;
						} else {
							Log.i(LOG_TAG, "doesn't exitst:" + srcFrameName);
							String lastExistingFrameName = gifTrimPrefix + TextHelper.getMultiDigitNumber(lastExistingFrameNumber) + ".png";
							String lastExistingFramePath = gifTrimPath + lastExistingFrameName;
							File lastExistingFrameFile = new File(lastExistingFramePath);
							
							if (lastExistingFrameFile.exists()) {
								FileHelper.copyFile(lastExistingFrameFile, trgFrameFile);
							} else {
								Log.i(LOG_TAG, "doesn't exitst lastExistingFrameNumber:" + lastExistingFrameNumber);
							}
						}
						
						Log.i(LOG_TAG, "getGifFramesForRender copy find: " + targetFrameName);
						
						// Measured against the advanced time, so the last frames can exceed 100
						// and are clamped.
						int progress = Math.round((float)time * 100 / overallTime);
						if (progress > 100) {
							progress = 100;
						}
						renderListener.renderProgres(progress);
						
					} catch (Exception e) {
						return -1;
					}
				}
				
			}
			
			
		}
		return renderFrameNumber;
	}
	
	/**
	 * Keeps a time at least 150 ms before the end and never below 0. Example: duration 10000, time
	 * 9900 becomes 9850; duration 100 gives -50, raised to 0.
	 */
	private int fixVideoEndTime(int time, int duration) {
		int endTimeFixed = time;
				
		int timeLimitIos = 150;
		
		if((duration - endTimeFixed) < timeLimitIos) {
			endTimeFixed = duration - timeLimitIos;
		}
		
		if(endTimeFixed < 0) {
			endTimeFixed = 0;
		}
		
		return endTimeFixed;
	}
}
