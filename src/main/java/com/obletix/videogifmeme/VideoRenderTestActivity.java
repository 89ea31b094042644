/*
 * Runs a test pipeline that cuts a section of a video file into frames, extracts its audio,
 * rebuilds an MP4 from the frames, muxes the audio back in and plays the result in a VideoView.
 * Each step starts an FfmpegController command, and its ShellCallback starts the next step on
 * completion, so the order getFrames, getAudio, readFrames, makeVideo, addAudio, playVideo is kept
 * by the callbacks rather than by direct calls. The steps share state through fields: the frame
 * path prefix, the clip length, the audio path and the video file names are written by one step
 * and read by a later one. The source file and time range come from public static fields. A
 * cancelable progress dialog spans the whole chain, and cancelling it stops the last ffmpeg
 * process.
 */
package com.obletix.videogifmeme;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.obletix.data.MemeData;
import com.obletix.help.FileHelper;
import com.obletix.help.LangHelper;
import com.obletix.help.TextHelper;

import java.io.File;
import java.util.ArrayList;

import org.ffmpeg.android.FfmpegController;
import org.ffmpeg.android.ShellUtils;

public class VideoRenderTestActivity extends AppCompatActivity {
    private final static String LOG_TAG = "VideoRenderTestActivity";



    /**
     * Source clip range and length, in the units fixEndTime compares; this class reads them but
     * never assigns them.
     */
    public static int startTime;
    public static int endTime;
    public static int duration;
    public static String filename;


    /**
     * End time after fixEndTime and the resulting clip length; getFrames writes them and getAudio
     * reuses clipDuration, so the audio covers the same span as the frames.
     */
    private int fixedEnd;
    private int clipDuration;

    private Activity activity;
    private ProgressDialog barProgressDialog;


    private MemeData memeData;


    /**
     * Paths of the extracted frames in numbering order, rebuilt from an empty list on each
     * readFrames call.
     */
    private ArrayList<String> videoFrameArrayPaths;

    private String workFolder;



    VideoView videoPreView;
    private boolean bVideoIsBeingTouched = false;


    /**
     * Timestamp used as the frame file-name prefix; outPath is workFolder plus this prefix, and
     * readFrames and makeVideo append "image-" and a frame number to it.
     */
    private String frameNameTemplate;
    private String outPath;
    private String outAudioPath;
    /**
     * Start of the current ffmpeg step in milliseconds, used only to log how long frame extraction
     * took; getAudio resets it.
     */
    long starGetFrames;


    /**
     * videoFileName first holds the silent MP4 from makeVideo and is replaced by
     * videoFileNameWithAudio only when muxing exits with zero, so playVideo gets the muxed file on
     * success and the silent one otherwise.
     */
    private String videoFileName;
    private String videoFileNameWithAudio;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LangHelper.checkCustomLocale(this);

        activity = this;
        setContentView(R.layout.activity_video_render_test);


        // Only audioFormat is read from this object, to pick the audio extension and the mux mode.
        memeData = MemeData.getMemeData(false);
        workFolder = Environment.getExternalStorageDirectory().getAbsolutePath() +
                "/VGM/testVideoRender/";

        // mkdirs returns false when the folder already exists, which is the normal case on later
        // launches; the result is not checked.
        new File(workFolder).mkdirs();

        Button rendeVideo = (Button) findViewById(R.id.button01);
        rendeVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFrames();
            }
        });

        Button clearFolder = (Button) findViewById(R.id.button02);
        clearFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearFolder();
            }
        });

        videoPreView = (VideoView) findViewById(R.id.videoPreView);

        // Runs each time playVideo sets a new path: the view is fitted to the video's aspect ratio
        // and playback starts from the beginning.
        videoPreView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                Log.i(LOG_TAG, "onPrepared");
                setVideoViewSize(mp);

                videoPreView.seekTo(0);

                videoPreView.start();
            }
        });
        videoPreView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i(LOG_TAG, " videoPreView onTouch");
                // Only the down event toggles play or pause; the flag ignores rapid repeated taps
                // for 100 ms.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN && !bVideoIsBeingTouched) {
                    bVideoIsBeingTouched = true;


                    if (videoPreView.isPlaying()) {
                        videoPreView.pause();
                    } else {
                        videoPreView.start();
                    }

                    //ignore further touches for 100 ms
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            bVideoIsBeingTouched = false;
                        }
                    }).start();


                }

                return true;
            }
        });
        // Rewinds without restarting, so after finishing, the preview waits for a tap to play
        // again.
        videoPreView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.i(LOG_TAG, "onCompletion");
                videoPreView.seekTo(0);
            }
        });
    }


    /**
     * Fits the video inside the view's current size: if the video is relatively wider than the
     * view, the width is kept and the height shrinks, otherwise the height is kept and the width
     * shrinks. For a 1920x1080 video (ratio 1.78) in a 1080x1920 view (ratio 0.5625), the first
     * branch gives 1080 wide by 1080 / 1.78 = 607 high.
     */
    private void setVideoViewSize(MediaPlayer mp) {
        // Adjust the size of the video
        // so it fits on the screen
        float videoWidth = mp.getVideoWidth();
        float videoHeight = mp.getVideoHeight();
        float videoProportion = (float) videoWidth / (float) videoHeight;
        int screenWidth = videoPreView.getWidth();
        int screenHeight = videoPreView.getHeight();
        float screenProportion = (float) screenWidth / (float) screenHeight;

        // Get the SurfaceView layout parameters
        ViewGroup.LayoutParams lp = videoPreView.getLayoutParams();
        if (videoProportion > screenProportion) {
            lp.width = screenWidth;
            lp.height = (int) ((float) screenWidth / videoProportion);
        } else {
            lp.width = (int) (videoProportion * (float) screenHeight);
            lp.height = screenHeight;
        }
        // Commit the layout parameters
        videoPreView.setLayoutParams(lp);

    }

    /**
     * Deletes the folder's contents on a background thread and reports back on the UI thread,
     * since a Toast must be shown from the main looper.
     */
    private void clearFolder() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileHelper.deleteContents(new File(workFolder));

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, "Folder cleared",
                                Toast.LENGTH_SHORT).show();

                    }
                });
            }
        }).start();
    }

    /**
     * Step one of the chain: shows the dialog on the UI thread, then starts ffmpeg on a new
     * thread; every later step continues from ffmpeg callbacks, not from this method.
     */
    private void getFrames() {
        showProgressDialog();

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    FfmpegController ffmpeg = new FfmpegController(activity, null);
                    ShellUtils.ShellCallback callback = new ShellUtils.ShellCallback() {
                        public void shellOut(String msg) {
                            Log.i(LOG_TAG, "shellOut: " + msg);
                        }

                        public void processComplete(int exitValue) {
                            Log.i(LOG_TAG, "processComplete: " + exitValue);
                            // Measured from starGetFrames, which is set just before the frame
                            // command starts.
                            long elapsedTime = System.currentTimeMillis() - starGetFrames;
                            Log.i(LOG_TAG, "getFrames time: " + (elapsedTime / 1000) + "s");
                            // Only a zero exit moves on to audio extraction; any other code ends
                            // the run by closing the dialog.
                            if (exitValue == 0) {
                                getAudio();

                            } else {
                                cancelProgressDialogOnUIThread();

                            }
                        }
                    };

                    frameNameTemplate = TextHelper.getTimeStamp();


                    outPath = workFolder + frameNameTemplate;


                    // Pulls the end back so it stays at least 150 before the source's end;
                    // clipDuration becomes the span that both frames and audio use.
                    fixedEnd = fixEndTime(endTime);
                    clipDuration = fixedEnd - startTime;
                    // The string built from startTime goes in the fifth argument and the one from
                    // clipDuration in the sixth; getAudio passes the same two strings in the same
                    // order.
                    String durationString = TextHelper.getTimeAsStringForFFMPEG(startTime);
                    String startTimeString = TextHelper.getTimeAsStringForFFMPEG(clipDuration);

                    starGetFrames = System.currentTimeMillis();

                    //create frames
                    int dimension = 512;
                    float callbackTime = 10f;
                    ffmpeg.getFramesAtTimeForDuration(filename,
                            outPath,
                            dimension,
                            callbackTime,
                            durationString,
                            startTimeString,
                            callback);
                } catch (Exception e) {
                    // An exception while building or starting the command closes the dialog here,
                    // since no callback will arrive to do it.
                    e.printStackTrace();
                    cancelProgressDialogOnUIThread();
                }
            }
        }).start();
    }

    /**
     * Step two: extracts the same time range's audio to a timestamped file, .mp3 when audioFormat
     * is 1 and .aac otherwise. Its callback calls readFrames whatever the exit code; on failure it
     * first clears outAudioPath, which makes addAudio skip muxing later.
     */
    private void getAudio() {
        try {
            FfmpegController ffmpeg = new FfmpegController(activity, null);
            ShellUtils.ShellCallback callback = new ShellUtils.ShellCallback() {
                public void shellOut(String msg) {
                    Log.i(LOG_TAG, "shellOut: " + msg);
                }

                public void processComplete(int exitValue) {
                    Log.i(LOG_TAG, "processComplete: " + exitValue);
                    if (exitValue == 0) {

                    } else {
                        outAudioPath = null;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity, "Audio failed",
                                        Toast.LENGTH_LONG).show();
                            }
                        });
                    }

                    readFrames();
                }
            };

            String ending = TextHelper.getTimeStamp();
            String audioExt = (memeData.audioFormat == 1) ? ".mp3" : ".aac";
            outAudioPath = workFolder + "vgmAudio" + ending + audioExt;

            String durationString = TextHelper.getTimeAsStringForFFMPEG(startTime);
            String startTimeString = TextHelper.getTimeAsStringForFFMPEG(clipDuration);
            starGetFrames = System.currentTimeMillis();
            ffmpeg.getAudioForDuration(filename,
                    outAudioPath,
                    durationString, startTimeString,
                    callback);
            // Set after the command is started; going through runOnUiThread lets it be called from
            // this background thread.
            setProgressDialogText("get audio");
        } catch (Exception e) {
            e.printStackTrace();
            cancelProgressDialogOnUIThread();
        }
    }

    /**
     * Step three: probes image-<n>.jpeg under outPath for n = 1, 2, 3 and so on, using
     * TextHelper's numbering, and stops at the first missing number, so a gap ends the list early.
     * With three frames it checks four paths and collects three; an empty list still goes on to
     * makeVideo.
     */
    private void readFrames() {
        videoFrameArrayPaths = new ArrayList<String>();
        boolean checkForImages = true;
        int imgNumber = 0;
        while(checkForImages) {
            String nrString = TextHelper.getMultiDigitNumber(++imgNumber);
            String frameName = "image-";
            String ext = ".jpeg";
            String frameNumber = nrString;
            String frameNamePath = outPath + frameName + frameNumber + ext;
            File myFile = new File(frameNamePath);
            if (myFile.exists()) {
                videoFrameArrayPaths.add(frameNamePath);
                Log.i(LOG_TAG, "readFramesframePath: " + frameNamePath);
            } else {
                checkForImages = false;
            }
        }

        makeVideo();
    }

    /**
     * Step four: encodes the numbered frames into a new timestamped MP4 in the work folder; a zero
     * exit continues with addAudio, any other ends the run.
     */
    private void makeVideo() {
        try {
            FfmpegController ffmpeg = new FfmpegController(activity, null);
            ShellUtils.ShellCallback callback = new ShellUtils.ShellCallback() {
                public void shellOut(String msg) {
                    Log.i(LOG_TAG, "shellOut: " + msg);
                }

                public void processComplete(int exitValue) {
                    Log.i(LOG_TAG, "processComplete: " + exitValue);
                    if (exitValue == 0) {
                        addAudio();

                    } else {
                        cancelProgressDialogOnUIThread();
                    }
                }
            };

            int frameDuration = 10;
            int frameCount = 0;

            String ending = "video" + TextHelper.getTimeStamp() + ".mp4";
            File newFile = new File(workFolder, ending);
            videoFileName = newFile.getAbsolutePath();
            Log.i(LOG_TAG, "makeVideo videoFileName:" + videoFileName);

            String frameName = "image-";
            String ext = ".jpeg";
            // Pattern expanded by ffmpeg for each frame number; it has to match the names the
            // frame step wrote under outPath.
            String frameNumber = "%4d";
            String framesFullPath = outPath + frameName + frameNumber + ext;

            ffmpeg.makeVideoFromFrames(videoFileName, framesFullPath, frameDuration, frameCount, callback);
            setProgressDialogText("making video");
        } catch (Exception e) {
            e.printStackTrace();
            cancelProgressDialogOnUIThread();
        }
    }

    /**
     * Step five: muxes the extracted audio into the silent video as a third timestamped file.
     * Every path ends in playVideo: when there is no audio path, after an exception, or from the
     * callback, which plays the muxed file on success and the silent one otherwise.
     */
    private void addAudio() {
        if (outAudioPath != null) {
            try {
                FfmpegController ffmpeg = new FfmpegController(activity, null);
                ShellUtils.ShellCallback callback = new ShellUtils.ShellCallback() {
                    public void shellOut(String msg) {
                        Log.i(LOG_TAG, "shellOut: " + msg);
                    }

                    public void processComplete(int exitValue) {
                        Log.i(LOG_TAG, "processComplete: " + exitValue);
                        // The dialog closes before playback whatever the exit code.
                        cancelProgressDialogOnUIThread();
                        if (exitValue == 0) {
                            videoFileName = videoFileNameWithAudio;


                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(activity, "erorr adding audio",
                                            Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                        playVideo(videoFileName);
                    }
                };


                // Same audioFormat value that chose the audio extension in getAudio, so the mux
                // mode matches the audio file type.
                int mp3OrAAC = memeData.audioFormat;
                String ending = "video" + TextHelper.getTimeStamp() + ".mp4";
                File newFile = new File(workFolder, ending);
                videoFileNameWithAudio = newFile.getAbsolutePath();
                ffmpeg.addAudio(videoFileName, outAudioPath, videoFileNameWithAudio, mp3OrAAC, callback);

                setProgressDialogText("adding audio");
            } catch (Exception e) {
                e.printStackTrace();
                cancelProgressDialogOnUIThread();
                playVideo(videoFileName);
            }
        } else {
            playVideo(videoFileName);
        }

    }

    /**
     * setVideoPath is posted to the UI thread because this is reached from ffmpeg callbacks and
     * worker threads; the prepared listener then fits the view and starts playback.
     */
    private void playVideo(final String videoPath) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                videoPreView.setVideoPath(videoPath);
            }
        });

    }



    /**
     * Keeps the end at least 150 below duration: with duration 10000, an end of 9900 (diff 100)
     * becomes 9850, while 9000 (diff 1000) is returned unchanged. An end past duration gives a
     * negative diff and is also pulled back to duration - 150.
     */
    private int fixEndTime(int endTime) {
        int diff = duration - endTime;
        if (diff < 150) {
            endTime = duration - 150;
        }

        return endTime;
    }


    /**
     * Lets background steps close the dialog, since dialogs must be changed on the UI thread.
     */
    private void cancelProgressDialogOnUIThread() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cancelProgressDialog();
            }
        });
    }

    /**
     * Nulling the field lets showProgressDialog create a fresh dialog for the next run and makes
     * repeated calls do nothing.
     */
    private void cancelProgressDialog() {
        if (barProgressDialog != null) {
            barProgressDialog.dismiss();
            barProgressDialog = null;
        }
    }

    /**
     * Does nothing if a dialog already exists, so repeated render presses do not stack dialogs.
     * When the user cancels it, cancelLastProcess stops the running ffmpeg command.
     */
    private void showProgressDialog() {
        if (barProgressDialog == null) {
            barProgressDialog = new ProgressDialog(this);
            barProgressDialog.setMessage(getString(R.string.pleaseWait));
            barProgressDialog.setCancelable(true);
            barProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    FfmpegController.cancelLastProcess();
                }
            });
            barProgressDialog.show();
        }
    }

    /**
     * Posted to the UI thread and skipped when the dialog has already been dismissed and nulled,
     * so a late step does not touch a missing dialog.
     */
    private void setProgressDialogText(final String dialogText) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (barProgressDialog != null) {
                    barProgressDialog.setMessage(dialogText);
                }
            }
        });
    }
}
