package com.obletix.videogifmeme;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.border.ui.DialogUtils;
import app.color.store.MediaSource;
import app.color.store.ObjectRegistry;
import app.color.store.PlaybackListener;
import app.color.store.VideoData;
import app.util.AppUtils;
import app.util.LicenseChecker;

import com.obletix.ui.ZomboVgmBannerActivity;

/**
 * Cuts one video of the mixed meme (VideoData.openEditor): the item and the screen to tell come as
 * ObjectRegistry keys (EXTRA_DATA_ID, EXTRA_LISTENER_ID). OK stores the range in the item's
 * VideoData, where the conversion cuts it, and asks the list to redraw.
 */
public class VideoEditActivity extends ZomboVgmBannerActivity {
    /** The shortest part that can be kept, in ms. */
    static final int MIN_LENGTH = 100;

    private long dataId;
    private long listenerId;
    private MediaSource source;
    private VideoData data;
    private SeekBar startBar;
    private SeekBar endBar;
    private ImageView frameView;
    private long frameRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataId = getIntent().getLongExtra("EXTRA_DATA_ID", -1);
        listenerId = getIntent().getLongExtra("EXTRA_LISTENER_ID", -1);
        source = ObjectRegistry.getState(dataId);
        if (!LicenseChecker.isLicensed()) {
            LicenseChecker.showLicenseError(this);
            return;
        }
        if (source == null) {
            finish();
            return;
        }
        data = source.getVideoSource();
        setContentView(R.layout.mixed_edit);
        setTitle(R.string.trimTitle);
        frameView = findViewById(R.id.imageTrimFrame);
        frameView.setImageBitmap(source.getBitmap());
        startBar = bind(R.id.seekTrimStart, R.id.textTrimStart, R.string.mixedTrimStart, data.trimStart);
        endBar = bind(R.id.seekTrimEnd, R.id.textTrimEnd, R.string.mixedTrimEnd, data.trimEnd);
        findViewById(R.id.buttonTrimOk).setOnClickListener(v -> apply());
    }

    private SeekBar bind(int barId, int labelId, int name, int value) {
        SeekBar bar = findViewById(barId);
        TextView label = findViewById(labelId);
        bar.setMax(data.getDuration());
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                label.setText(getString(name) + " " + AppUtils.formatMillisAsSeconds(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                showFrame(seekBar.getProgress());
            }
        });
        bar.setProgress(value);
        label.setText(getString(name) + " " + AppUtils.formatMillisAsSeconds(value));
        return bar;
    }

    /** The frame at time ms of the whole source, decoded off the UI thread; only the latest request is shown. */
    private void showFrame(final int ms) {
        final long request = ++frameRequest;
        new Thread(() -> {
            Bitmap frame = source.getFrameAt(this, ms, (bitmap, id) -> { }, request);
            runOnUiThreadSafely(() -> {
                if (frame != null && request == frameRequest) frameView.setImageBitmap(frame);
            });
        }).start();
    }

    /** Sets the range if at least MIN_LENGTH long; MediaSource.getDuration then reports the cut length. */
    void apply() {
        int start = startBar.getProgress();
        int end = endBar.getProgress();
        if (end - start < MIN_LENGTH) {
            DialogUtils.showMessage(getString(R.string.trimEmpty), this);
            return;
        }
        data.trimStart = start;
        data.trimEnd = end;
        data.originalDuration = end - start;
        PlaybackListener listener = ObjectRegistry.getTimer(listenerId);
        if (listener != null) {
            listener.requestAdapterRefresh();
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        if (isFinishing()) {
            ObjectRegistry.removeState(dataId);
            ObjectRegistry.removeTimer(listenerId);
        }
        super.onDestroy();
    }
}
