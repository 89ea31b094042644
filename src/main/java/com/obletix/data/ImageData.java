/*
 * Holds one imported still image for a meme: its source URI, rotation, border colour or blur
 * setting, zoom data and measured sizes. calculateSize reads the dimensions without decoding
 * pixels, and getBitmap decodes a downsampled, rotated copy whenever one is needed. The two cut
 * methods draw that copy onto a canvas with the meme's aspect ratio, save it as a JPEG in
 * uriForCutBitmap and replace thumbnail. resizeForCaptions reads that cut file and writes
 * uriForCaptionBitmap, which getTrimedBitmapAtTime and getFramesForRender then read, so the calls
 * must run in the order cut, resize, render.
 */
package com.obletix.data;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.Log;

import com.obletix.graphics.RenderHelper;
import com.obletix.help.BitmapHelper;
import com.obletix.help.FileHelper;
import com.obletix.help.ImageHelper;
import com.obletix.help.TextHelper;
import com.obletix.videogifmeme.DataExchange;
import com.obletix.videogifmeme.R;
import com.obletix.videogifmeme.WorkPaths;
import com.obletix.videogifmeme.ZoomBorderActivity;
import com.obletix.videogifmeme.ZoomData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageData {
	private static final String LOG_TAG = "ImageData";

	public String displayName;
	
	public Uri uriToLoadBitmap;
	
	//created by the cut and thumbnail methods
	public Uri uriForCutBitmap;

	//created for final caption view bitmap
	public Uri uriForCaptionBitmap ;
	
	private String renderFramesPath;
	
	private MixedData.RenderListener renderListener;
	private int startRenderFrameNumber;
	
	public Bitmap thumbnail = null;

	/**
	 * Degrees of clockwise rotation applied to every decode. calculateSize sets it from EXIF and
	 * rotateImageRight steps it by 90, so it stays one of 0, 90, 180 or 270.
	 */
	private int rotation = 0;
	/**
	 * Opaque black in ARGB. It is the fill painted behind the image in both cut methods. The Temp
	 * and Picker copies are set from it just before the zoom screen opens.
	 */
	public int borderColor = 0xFF000000;
	public int borderColorTemp = 0xFF000000;
	public int borderColorPicker = 0xFF000000;
	public boolean isBorderBlur = false;
	public boolean isBorderBlurTemp = false;

	private String shortName = null;

	private ProcessingStatus processingStatus;
	private ZoomData zoomData;

	/**
	 * Sizes of the image as it is displayed, with width and height already swapped for a 90 or 270
	 * rotation.
	 */
	private int imageSize = 0;
	private int imageWidth = 0;
	private int imageHeight = 0;
	private float imageRatio = 1;
	/**
	 * Display time in milliseconds. getFramesForRender turns it into a frame count: 1500 ms at 24
	 * fps gives 36 frames.
	 */
	public int duration = 1500;
	
	/**
	 * Cut rectangle and drawing position used only by makeCutAndThumnbnailWithZoom. The values are
	 * in pixels of the decoded, rotated bitmap, not of the source file.
	 */
	public ImageCutData imageCutData = new ImageCutData();

	/**
	 * The name is cached on the first call, so a later change to displayName is not seen here.
	 */
	public String getShortName() {
		if (shortName != null) {
			return shortName;
		}
		else {
			shortName = displayName;
			return shortName;
		}
	}

	/**
	 * 270 wraps to 0. The zoom data is cleared and the cut is rebuilt with an auto border. Only
	 * then is the stored ratio inverted, for example 0.75 becomes 1.333, which is safe because the
	 * cut does not read imageRatio.
	 */
	public int rotateImageRight(Context context) {
		rotation = (rotation + 90) % 360;
		resetZoomData();
		makeCutAndThumnbnailAutoBorder(context);
		imageRatio = 1 / imageRatio;
		
		return rotation;
	}

	/**
	 * Decodes only the bounds, so no pixel memory is used. Any exception, such as an unreadable
	 * URI, gives false. The resized fields are seeded with the original size so they hold usable
	 * values before any cut has been made.
	 */
	public boolean calculateSize(Context context, ProcessingStatus processingStatus) {
		this.processingStatus = processingStatus;
		try {
			
			InputStream is;
					
			//load only bitmap size
			BitmapFactory.Options options = new BitmapFactory.Options(); 
			options.inJustDecodeBounds = true;
			is = context.getContentResolver().openInputStream(uriToLoadBitmap);
			BitmapFactory.decodeStream(is, null, options);
	    	is.close();
	    	
	    	int w = options.outWidth;
	    	int h = options.outHeight;

	    	// This local shadows the rotation field. The field is written only when EXIF reports a
	    	// non-zero angle, so a manual rotation survives a later call that finds 0.
	    	int rotation = ImageHelper.readExifRoatation(context, uriToLoadBitmap);
	    	// Only 90 or 270 swaps the sides. Example: 4000x3000 with EXIF 90 becomes 3000x4000
	    	// and ratio 0.75. For 0 the rotation field is left as it was.
	    	if (rotation != 0) {
	    		this.rotation = rotation;
	    	}
	    	if ((rotation % 180) != 0) {
	    		int temp = w;
	    		w = h;
	    		h = temp;
	    	}

	    	imageSize = w * h;
	    	imageWidth = w;
	    	imageHeight = h;
	    	 imageRatio = (float)w / (float)h;
	    	 imageSizeResized = imageSize;
	    	 imageWidthResized = w;
	    	 imageHeightResized = h;
	    	
			return true;
			
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * The bitmap is decoded on a worker thread only to check that the image can be opened. The
	 * zoom screen is then started on the UI thread. Border settings are copied into the Temp and
	 * Picker fields so the zoom screen edits copies. The activity must implement
	 * ZomboListeners.ThumbnailListener, or the cast throws on the UI thread.
	 */
	public void goToZoomActivity(final Activity activity, final boolean mixedTypes) {
		// Read on the calling thread before the worker starts, so the ratio passed to the zoom
		// screen comes from this moment.
		final MemeData memeData = MemeData.getMemeData(false);
		new Thread(new Runnable() {
			public void run() {
				Bitmap bitmap = getBitmap(activity);
				if (bitmap != null) {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							borderColorPicker = borderColor;
							borderColorTemp = borderColor;
							isBorderBlurTemp = isBorderBlur;
							DataExchange.setImageDataToZoom(ImageData.this);
							long transferId = DataTransferHelper.putZoomBorderListener((ZomboListeners.ThumbnailListener)activity);
							Intent i = new Intent(activity, ZoomBorderActivity.class);
							i.putExtra("EXTRA_RATIO", MemeData.getRatio(memeData.ratioIndex));
							i.putExtra("EXTRA_LISTENER_ID", transferId);
							i.putExtra("EXTRA_MIXED_TYPES", mixedTypes);
							activity.startActivity(i);
						}
					});
				}
				else {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							showErrorOpeningImage(activity);
						}
					});
				}
			}
		}).start();
	}
	
	/**
	 * Caps the decode at 1024 for quality level 2 or lower and at 2048 otherwise. The first pass
	 * reads the bounds and the helper picks an inSampleSize. The second pass decodes at that
	 * sample size, where a value of 2 halves each side, and then rotates. Any failure returns
	 * null.
	 */
	public Bitmap getBitmap(Context context) {
		Bitmap bitmapResult = null;
		InputStream is = null;
		int ms = RenderHelper.getQualityLevel() <= 2 ? 1024 : 2048;
		try {
			//load bitmap size
			BitmapFactory.Options options = new BitmapFactory.Options(); 
			options.inJustDecodeBounds = true;
			is = context.getContentResolver().openInputStream(uriToLoadBitmap);
			BitmapFactory.decodeStream(is, null, options);
			int scale = BitmapHelper.calculateBitmapScale(options, ms);
	    	is.close();
	    	
	    	//load bitmap with scale resize
	    	options = new BitmapFactory.Options(); 
	    	options.inJustDecodeBounds = false;
	    	options.inSampleSize = scale;
			is = context.getContentResolver().openInputStream(uriToLoadBitmap);
	    	bitmapResult = BitmapFactory.decodeStream(is, null, options);
	    	
	    	//rotate bitmap to correct orientation
	    	if (rotation != 0) {
		    	Bitmap bitmap = ImageHelper.rotateBitmap(bitmapResult, rotation);
		    	bitmapResult.recycle();
		    	bitmapResult = bitmap;
	    	}
	    	
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			try {
				// If opening the stream failed, is is null and this close throws, and the
				// exception is caught and printed.
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return bitmapResult;
	}

	/**
	 * Size of the composed cut output. The cut methods overwrite the values calculateSize put
	 * here.
	 */
	private int imageSizeResized = 0;
	private int imageWidthResized = 0;
	private int imageHeightResized = 0;
	
	
	/**
	 * Pads the image onto a canvas with the meme ratio, centring it along the short side. Example:
	 * a 500x1000 bitmap with ratio 1.78 takes the first branch, so wDraw is 1777.8, hDraw is 1000
	 * and wOff is 638. Decode failure or an I/O error returns false.
	 */
	public boolean makeCutAndThumnbnailAutoBorder(Context context) {
		Log.i(LOG_TAG, "makeCutAndThumnbnailAutoBorder");
		boolean status = false;
		MemeData memeData = MemeData.getMemeData(false);
		try {
			Bitmap bitmap = getBitmap(context);
			float ratio = MemeData.getRatio(memeData.ratioIndex);
			if (bitmap != null) {
				float w = bitmap.getWidth();
				float h = bitmap.getHeight();
				float wDraw;
				float hDraw;
				int wOff = 0;
				int hOff = 0;
				// The canvas is wider than the bitmap's shape, so width is padded. Otherwise
				// height is padded: 1000x500 with ratio 1 gives a 1000x1000 canvas and hOff 250.
				if (ratio > w / h) {
					wDraw = h * ratio;
					wOff = (int)((wDraw-w) / 2d);
					hDraw = h;
				}
				else {
					wDraw = w;
					hDraw = w / ratio;
					hOff = (int)((hDraw-h) / 2d);
				}

		    	imageHeightResized = Math.round(hDraw);
		    	imageWidthResized = Math.round(wDraw);
		    	imageSizeResized = imageHeightResized * imageWidthResized;
				
				Bitmap cutBitmap = Bitmap.createBitmap(Math.round(wDraw), Math.round(hDraw), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(cutBitmap);
				Paint paint = new Paint();
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(borderColor);
				canvas.drawRect(0, 0, wDraw, hDraw, paint);
				
				// Painting order matters: colour fill first, then the blur over it, then the sharp
				// image on top.
				if (isBorderBlur) {
					Bitmap blurBitmap = getBluredBitmap(context, 512);
					drawBlur(canvas, blurBitmap, ratio, paint);
				}

				canvas.drawBitmap(bitmap, wOff, hOff, paint);
				
				float wThumb;
				float hThumb;
				float thumbnailSize = 512;
				// The long side of the thumbnail is 512 and the other side follows the ratio.
				// Ratio 0.5 gives a portrait canvas, so the thumbnail is 256x512.
				if (hDraw > wDraw) {
					hThumb = thumbnailSize;
				    wThumb = thumbnailSize * ratio;
				}
				else {
				    hThumb = thumbnailSize / ratio;
				    wThumb = thumbnailSize;
				}

				String dir = WorkPaths.getCutImages(context);
				File folder = new File(dir);
				folder.mkdirs();
				// A random suffix from 100 to 999 is appended to the timestamp so two cuts made in
				// the same tick get different names.
				String filename = TextHelper.getTimeStamp() +  TextHelper.randomInt(100, 999) + ".jpg";
				File file = new File(folder, filename);
				
				FileOutputStream out = new FileOutputStream(file);
				try {
					cutBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
					out.flush();
				} finally {
					out.close();
				}
				
				uriForCutBitmap = Uri.fromFile(file);
				
				Bitmap thumbnailBitmap = ImageHelper.getResizedBitmap(cutBitmap, Math.round(wThumb), Math.round(hThumb));

				final Bitmap oldThumb = this.thumbnail;
				
				this.thumbnail = thumbnailBitmap;
				status = true;
				// The intermediate bitmaps are recycled only when an earlier thumbnail existed.
				// The replaced thumbnail is recycled on a separate thread after 500 ms, so this
				// method returns without waiting.
				if (oldThumb != null) {
					try {
						cutBitmap.recycle();
						bitmap.recycle();
					}
					catch (Exception e) {
						e.printStackTrace();
					}
					// recycle the replaced thumbnail after a short delay
					new Thread(new Runnable() {
						public void run() {
							try {
								Thread.sleep(500);
							} catch (Exception e) {
								e.printStackTrace();
							}
							oldThumb.recycle();
							System.gc();
						}
					}).start();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		return status;
	}

	
	/**
	 * Falls back to the auto border when there is no zoom position, including the empty ZoomData
	 * that getZoomData creates. Otherwise it copies the cut rectangle onto a newWidth x newHeight
	 * canvas at drawX, drawY. It returns false on decode failure or IOException.
	 */
	public boolean makeCutAndThumnbnailWithZoom(Context context) {
		Log.i(LOG_TAG, "makeCutAndThumnbnailWithZoom");
		MemeData memeData = MemeData.getMemeData(false);
		
		boolean returnSimple = (zoomData == null || zoomData.position == null);
		Log.i(LOG_TAG, "returnSimple: " + returnSimple);
		
		if (returnSimple) {
			return makeCutAndThumnbnailAutoBorder(context);
		}
		
		boolean status = false;
		
		
		try {
			float ratio = MemeData.getRatio(memeData.ratioIndex);
			
			Bitmap bitmap = getBitmap(context);
			if (bitmap == null) {
				return status;
			}

			// Only IOException is caught below. A cut rectangle outside the decoded bitmap
			// throws out of this method.
			Bitmap cutImageFromBitmap = Bitmap.createBitmap(bitmap, imageCutData.cutX, imageCutData.cutY, imageCutData.cutWidth, imageCutData.cutHeight);

			float finalWidth = imageCutData.newWidth;
			float finalHeight = imageCutData.newHeight;
			
	    	imageHeightResized = Math.round(finalHeight);
	    	imageWidthResized = Math.round(finalWidth);
	    	imageSizeResized = imageHeightResized * imageWidthResized;

			Bitmap combinedBitmap = Bitmap.createBitmap(Math.round(finalWidth), Math.round(finalHeight), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(combinedBitmap);
			Paint paint = new Paint();
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(borderColor);
			canvas.drawRect(0, 0, finalWidth, finalHeight, paint);
			
			Bitmap blurBitmap = null;
			
			if (isBorderBlur) {
				blurBitmap = getBluredBitmap(context, 512);
				if (blurBitmap != null) {
					float blurW = blurBitmap.getWidth();
					float blurH = blurBitmap.getHeight();
					float ratio1 = blurW / blurH;
					float ratio2 = ratio;
					float scale;
					// The blur is scaled to cover the canvas. Example: a 512x384 blur (ratio 1.33)
					// with ratio 1 on 1000x1000 scales by 1000/384 = 2.604. That makes it 1333
					// wide, so 166 spill past each side.
					if (ratio1 > ratio2) {
						scale = finalHeight / blurH;
					}
					else {
						scale = finalWidth / blurW;
					}

					Matrix matrix = new Matrix();  
					matrix.reset();
					// Moves the blur's centre to the origin, scales it around that point, then
					// moves it to the canvas centre, so it stays centred for any scale.
					matrix.postTranslate(-blurW/2f, -blurH/2f);
					matrix.postScale(scale, scale);
					matrix.postTranslate(finalWidth/2f, finalHeight/2f);
					
					canvas.drawBitmap(blurBitmap, matrix, paint);
				}
			}

			canvas.drawBitmap(cutImageFromBitmap, imageCutData.drawX, imageCutData.drawY, paint);

			String dir = WorkPaths.getCutImages(context);
			File folder = new File(dir);
			folder.mkdirs();
			String filename = TextHelper.getTimeStamp() +  TextHelper.randomInt(100, 999) + ".jpg";
			File file = new File(folder, filename);
			
			FileOutputStream out = new FileOutputStream(file);
			try {
				combinedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.flush();
			} finally {
				out.close();
			}
			uriForCutBitmap = Uri.fromFile(file);
			
			// The thumbnail must be made before combinedBitmap is recycled below.
			Bitmap thumbnailBitmap = ImageHelper.getResizedBitmap(combinedBitmap, 512);

			final Bitmap oldThumb = this.thumbnail;
			this.thumbnail = thumbnailBitmap;
			// Unlike the auto-border path, every intermediate and the old thumbnail are recycled
			// at once.
			if (combinedBitmap != null) {
				combinedBitmap.recycle();
			}
			if (blurBitmap != null) {
				blurBitmap.recycle();
			}
			if (cutImageFromBitmap != null) {
				cutImageFromBitmap.recycle();
			}
			if (bitmap != null) {
				bitmap.recycle();
			}
			if (oldThumb != null) {
				oldThumb.recycle();
			}
			
			status = true;
		} catch (IOException e) {
			e.printStackTrace();
		}

		return status;
	}

	/**
	 * Uses the same cover-and-centre scaling as the inline block in makeCutAndThumnbnailWithZoom,
	 * but measures the canvas itself. The ratio argument only chooses whether to fit the height or
	 * the width.
	 */
	private void drawBlur(Canvas canvas, Bitmap blurBitmap, float ratio, Paint paint) {
		float mosaicW = canvas.getWidth();
		float mosaicH = canvas.getHeight();
		
		float blurW = blurBitmap.getWidth();
		float blurH = blurBitmap.getHeight();
		float ratio1 = blurW / blurH;
		float ratio2 = ratio;
		float scale;
		if (ratio1 > ratio2) {
			scale = mosaicH / blurH;
		}
		else {
			scale = mosaicW / blurW;
		}

		Matrix matrix = new Matrix();  
		matrix.reset();
		matrix.postTranslate(-blurW/2f, -blurH/2f);
		matrix.postScale(scale, scale);
		matrix.postTranslate(mosaicW/2f, mosaicH/2f);
		
		canvas.drawBitmap(blurBitmap, matrix, paint);
	}
	
	/**
	 * Decodes like getBitmap but with the caller's cap, here 512, then blurs with RenderScript's
	 * intrinsic blur at radius 8. The output is copied back into the same bitmap, so the returned
	 * object is the decoded one. Failure returns null.
	 */
	public Bitmap getBluredBitmap(Context context, int ms) {
		Log.i(LOG_TAG, "getBluredBitmap");
		Bitmap bitmapResult = null;
		InputStream is = null;
		try {
			//load bitmap size
			BitmapFactory.Options options = new BitmapFactory.Options(); 
			options.inJustDecodeBounds = true;
			is = context.getContentResolver().openInputStream(uriToLoadBitmap);
			BitmapFactory.decodeStream(is, null, options);
			int scale = BitmapHelper.calculateBitmapScale(options, ms);
	    	is.close();
	    	
	    	//load bitmap with scale resize
	    	options = new BitmapFactory.Options(); 
	    	options.inJustDecodeBounds = false;
	    	options.inSampleSize = scale;
			is = context.getContentResolver().openInputStream(uriToLoadBitmap);
	    	bitmapResult = BitmapFactory.decodeStream(is, null, options);
	    	
	    	//rotate bitmap to correct orientation
	    	if (rotation != 0) {
		    	Bitmap bitmap = ImageHelper.rotateBitmap(bitmapResult, rotation);
		    	bitmapResult.recycle();
		    	bitmapResult = bitmap;
	    	}
	    	
			// The stream is closed again in finally, and any exception from that second close is
			// caught.
			is.close();
	    	
	    	if (bitmapResult != null) {
	        	RenderScript rScript = RenderScript.create(context);
	        	Allocation aIn = Allocation.createFromBitmap(rScript, bitmapResult);
	        	Allocation aOut = Allocation.createTyped(rScript, aIn.getType());
	        	ScriptIntrinsicBlur scriptBlur = ScriptIntrinsicBlur.create(rScript, Element.U8_4(rScript));
	        	scriptBlur.setRadius(8f);
	        	scriptBlur.setInput(aIn);
	        	scriptBlur.forEach(aOut);
	        	aOut.copyTo(bitmapResult);
	        	scriptBlur.destroy();
	        	aIn.destroy();
	        	aOut.destroy();
	        	rScript.destroy();
	    	}
	    	
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			try {
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return bitmapResult;
	}

	
	/**
	 * The OK button only dismisses the dialog. This must run on the UI thread, which is why
	 * goToZoomActivity posts it with runOnUiThread.
	 */
	private void showErrorOpeningImage(final Activity activity) {
		AlertDialog.Builder alert = new AlertDialog.Builder(activity);
		alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
    	
		alert.setMessage(activity.getString(R.string.errorImportingImage));
		AlertDialog alertDialog = alert.create();
		alertDialog.show();
	}

	/**
	 * Created lazily, so this getter never returns null.
	 */
	public ZoomData getZoomData() {
		if (zoomData == null) {
			zoomData = new ZoomData();
		}
		return zoomData;
	}

	/**
	 * After this, makeCutAndThumnbnailWithZoom falls back to the auto border until new zoom data
	 * is set.
	 */
	public void resetZoomData() {
		zoomData = null;
	}

	public void setZoomData(ZoomData zoomData) {
		this.zoomData = zoomData;
	}

	public int getImageSize() {
		return imageSize;
	}

	public float getImageRatio() {
		return imageRatio;
	}

	public int getImageWidth() {
		return imageWidth;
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

	public int getImageHeight() {
		return imageHeight;
	}

	public int getRotation() {
		return rotation;
	}

	/**
	 * Resizes only when the width differs from w, so a file with matching width but a different
	 * height is kept as it is. The output URI is set even if saving reports false. If loading
	 * fails, the method returns false and uriForCaptionBitmap keeps its old value.
	 */
	public boolean resizeForCaptions(Context context, int w, int h) {
		boolean status = false;

		Bitmap bitmap = ImageHelper.loadBitmap(context, uriForCutBitmap);
		if (bitmap != null && bitmap.getWidth() != w) {
			Bitmap resizedBitmap = ImageHelper.getResizedBitmap(bitmap, w, h);
			bitmap.recycle();
			bitmap = resizedBitmap;
		}

		if (bitmap != null) {

			String filePath = WorkPaths.getResizedCutImages(context);
			File folder = new File(filePath);
			folder.mkdirs();
			String filename = TextHelper.getTimeStamp() + TextHelper.randomInt(100, 999) + ".jpg";
			File file = new File(folder, filename);
			status = ImageHelper.saveBitmap(context, bitmap, file, Bitmap.CompressFormat.JPEG);
			uriForCaptionBitmap = Uri.fromFile(file);
		}

		return status;
	}

	/**
	 * The time argument is not used, so every call loads the same caption file.
	 */
	public Bitmap getTrimedBitmapAtTime(int time) {
		String path = uriForCaptionBitmap.getPath();
		Bitmap bitmap = ImageHelper.getSmallerBitmap(path, 0, 1024);
		return bitmap;
	}
	

	/**
	 * Writes the caption image once per frame as numbered JPEG copies starting at
	 * startRenderFrameNumber. renderFramesPath is joined directly to the name, so it needs a
	 * trailing separator. It returns the count of frames, 0 if the caption file is missing, or -1
	 * at the first failed copy.
	 */
	public int getFramesForRender(String renderFramesPath, int startRenderFrameNumber, float fps, MixedData.RenderListener renderListener) {
		this.renderListener = renderListener;
		this.renderFramesPath = renderFramesPath;
		this.startRenderFrameNumber = startRenderFrameNumber;
		int count = 0;
		// A duration of 0 gives no frames. 1500 ms at 25 fps rounds 37.5 up to 38.
		int framesTotal = Math.round(duration / 1000f * fps);
		
		
		File sourceFrame = new File(uriForCaptionBitmap.getPath());
		if (sourceFrame.exists()) {
			for (int i = 0; i < framesTotal; i++) {
				count++;
				try {
					String number = TextHelper.getMultiDigitNumber(startRenderFrameNumber + i);
					String outFilePath = renderFramesPath + "image-" + number + ".jpeg";
					File frame = new File(outFilePath);
					FileHelper.copyFile(sourceFrame, frame);
					Log.i(LOG_TAG, "getFramesForRender copy: " + outFilePath);
					// Progress is reported before each frame, so the last report stays below 100:
					// with 36 frames it is round(35/36*100) = 97.
					int progress = Math.round(((float)i / framesTotal) * 100);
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
		return count;
	}	
}
