/*
 * Shows the user's own stickers in a four-column grid with a toolbar for delete, select-all,
 * editing one sticker and sending the checked ones. The list is shared with a StickerAdapter and
 * holds the real items followed by four padding items whose selected flag is set; every selection
 * query skips those and treats visible as the checked state. Data loads from StickerManager on a
 * worker thread at the first onStart of each view and is copied into the same list on the UI
 * thread. Sharing copies sticker files into a work folder off the UI thread before handing them to
 * FilePicker, while deletion updates the list first and the store afterwards.
 */
package app.sticker;

import app.analytics.EmptyStateView;
import app.border.ui.BannerAdView;
import app.border.ui.DialogUtils;
import app.editor.DrawableIds;
import app.editor.IdResources;
import app.editor.LayoutIds;
import app.editor.StringIds;
import app.editor.WorkPaths;
import app.pending.StickerImage;
import app.pending.StickerItem;
import app.stickerdata.StickerManager;
import app.util.FileHelper;
import app.util.FilePicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obletix.help.FileHelperV2;
import com.obletix.sticker.ui.StickerActivity03;

import java.io.File;
import java.util.ArrayList;

public class StickerListFragment extends Fragment implements View.OnClickListener, StickerRefreshListener {

    private static final String TAG = "StickerCustomFL";

    /**
     * Serves as both the grid span and the number of padding items appended after the real ones;
     * updateEmptyView relies on that count.
     */
    private final int columnCount = 4;
    private Activity activity;

    /**
     * True before onCreateView and after onDestroyView; callbacks and reload check it before
     * touching views.
     */
    private boolean viewDestroyed = true;
    /**
     * Armed for each new view so the next onStart loads the data once.
     */
    private boolean pendingLoad;

    private RecyclerView recyclerView;
    private StickerAdapter adapter;
    private View emptyPlaceholder;
    /**
     * Only assigned in onCreate and handed to the adapter, so updates mutate it in place to keep
     * both sides on one instance.
     */
    private ArrayList stickers;
    private StickerManager dataManager;

    private FrameLayout overlayContainer;
    private LinearLayout deleteButton;
    private LinearLayout selectAllButton;
    private LinearLayout shareButton;

    private ImageView leftIcon;
    private TextView leftLabel;
    private ImageView rightIcon;
    private TextView rightLabel;
    private LinearLayout sendButton;
    private LinearLayout emptyLayout;

    private BannerAdView bannerAd = new BannerAdView() {};

    /**
     * Runs on a worker thread. It clears files older than a day from the output folder, copies
     * each item's file there under its thumbName, replacing any file of that name, and shares all
     * copies together on the UI thread. Items without an image are skipped, and any exception ends
     * the loop so nothing is shared and the error dialog appears.
     */
    private void shareFiles(final ArrayList selectedStickers) {
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File outputDir = WorkPaths.videomemesFolder(activity);
                    FileHelper.deleteFilesOlderThanDay(outputDir);
                    final ArrayList shareFiles = new ArrayList();

                    for (int i = 0; i < selectedStickers.size(); i++) {
                        StickerItem item = (StickerItem) selectedStickers.get(i);
                        StickerImage image = item.image;
                        if (image != null) {
                            String thumbnailName = image.thumbName;
                            File thumbnailFile = new File(outputDir, thumbnailName);
                            if (thumbnailFile.exists()) {
                                thumbnailFile.delete();
                            }
                            File sourceFile = new File(item.image.getPath());
                            FileHelperV2.copyFile(sourceFile, thumbnailFile);
                            shareFiles.add(thumbnailFile);
                        }
                    }

                    // The copies can outlast the activity, so sharing is skipped once it is
                    // destroyed.
                    if (!activity.isDestroyed()) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                FilePicker.shareFiles(activity, shareFiles);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // showErrorMessage posts to the UI thread itself, so calling it from this
                    // worker is allowed.
                    showErrorMessage();
                }
            }
        });
        worker.start();
    }

    private void shareSingle(final StickerItem selectedSticker) {
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                File outputDir = WorkPaths.videomemesFolder(activity);
                FileHelper.deleteFilesOlderThanDay(outputDir);
                StickerImage image = selectedSticker.image;
                if (image != null) {
                    String thumbnailName = image.thumbName;
                    File thumbnailFile = new File(outputDir, thumbnailName);
                    if (thumbnailFile.exists()) {
                        thumbnailFile.delete();
                    }
                    File sourceFile = new File(selectedSticker.image.getPath());
                    try {
                        FileHelperV2.copyFile(sourceFile, thumbnailFile);
                        if (!activity.isDestroyed()) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    FilePicker.shareFile(activity, thumbnailName, "image/*");
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showErrorMessage();
                    }
                }
            }
        });
        worker.start();
    }

    /**
     * Does nothing once the view is gone; otherwise it shows the finish dialog on the UI thread,
     * so callers may be on any thread.
     */
    private void showErrorMessage() {
        if (!viewDestroyed) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogUtils.showFinishDialog(activity);
                }
            });
        }
    }

    /**
     * Appends one padding item per grid column; selected marks them so the adapter hides their
     * cells and all selection logic ignores them.
     */
    private void addPlaceholders() {
        for (int i = 0; i < columnCount; i++) {
            StickerItem item = new StickerItem();
            item.selected = true;
            stickers.add(item);
        }
    }

    /**
     * Collects checked real items and asks before deleting; with none checked no dialog appears.
     * The message puts the count between two localized strings, and the positive button deletes
     * and then refreshes the toolbar, since the checked set is now empty.
     */
    private void confirmDelete() {
        final ArrayList toDelete = new ArrayList();
        for (int i = 0; i < stickers.size(); i++) {
            StickerItem item = (StickerItem) stickers.get(i);
            if (!item.selected && item.visible) {
                toDelete.add(item);
            }
        }

        int count = toDelete.size();
        if (count > 0) {
            AlertDialog.Builder builder = DialogUtils.createDialogBuilder(activity);
            builder.setMessage(getString(StringIds.deleteConfirmPrefix) + " " + count + " " + getString(StringIds.deleteConfirmSuffix));
            builder.setPositiveButton(StringIds.dialogPositive, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    deleteStickers(toDelete);
                    updateButtons();
                }
            });
            builder.setNegativeButton(StringIds.dialogNegative, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Counts checked real items but stops at 2, since only zero, one or several matter. The left
     * icon and label are opaque only for exactly one, the rule getSingleSelected uses for
     * openEditor, and the right pair for one or more, as shareSelected needs. Example: with three
     * checked the loop ends at 2, the left pair is dimmed to 0.5 and the right pair is opaque.
     */
    private void updateButtons() {
        int selectedCount = 0;
        for (int i = 0; i < stickers.size(); i++) {
            StickerItem item = (StickerItem) stickers.get(i);
            if (!item.selected && item.visible) {
                selectedCount++;
                if (selectedCount >= 2) {
                    break;
                }
            }
        }

        if (selectedCount == 1) {
            leftIcon.setAlpha(1f);
            leftLabel.setAlpha(1f);
        } else {
            leftIcon.setAlpha(0.5f);
            leftLabel.setAlpha(0.5f);
        }

        if (selectedCount >= 1) {
            rightIcon.setAlpha(1f);
            rightLabel.setAlpha(1f);
        } else {
            rightIcon.setAlpha(0.5f);
            rightLabel.setAlpha(0.5f);
        }
    }

    /**
     * Once loaded, the list ends with columnCount padding items, so a size of columnCount or less
     * means no real stickers. Example: two stickers give 2 + 4 = 6 and show the grid, while none
     * gives 4 and shows the empty layout.
     */
    private void updateEmptyView() {
        if (stickers == null) {
            return;
        }

        int count = stickers.size();
        if (emptyLayout != null) {
            if (count <= columnCount) {
                emptyLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                emptyLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Removes the items from the shared list and refreshes the grid first so the UI changes at
     * once; the store deletion then runs on a worker thread with the same list.
     */
    private void deleteStickers(final ArrayList toDelete) {
        for (int i = 0; i < toDelete.size(); i++) {
            StickerItem item = (StickerItem) toDelete.get(i);
            stickers.remove(item);
        }

        adapter.notifyDataSetChanged();
        updateEmptyView();

        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                dataManager.delete(toDelete);
            }
        });
        worker.start();
    }

    /**
     * Acts only when exactly one real item is checked, passing that sticker's file as a file Uri
     * to the hosting activity, which must be a StickerActivity03.
     */
    private void openEditor() {
        StickerItem selectedSticker = getSingleSelected();
        if (selectedSticker != null) {
            Uri uri = Uri.fromFile(new File(selectedSticker.image.getPath()));
            ((StickerActivity03) activity).openEraserForUri(uri);
        }
    }

    /**
     * Runs for every new view, before setupViews builds the adapter over the list, and arms the
     * load that replaces the list contents, padding included, on the next onStart.
     */
    private void initState() {
        pendingLoad = true;
        viewDestroyed = false;
        dataManager = new StickerManager(activity);
        addPlaceholders();
    }

    private void setupViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(IdResources.recyclerView);
        // The adapter reports check toggles here so the toolbar opacity follows the selection.
        adapter = new StickerAdapter(stickers, activity, new StickerAdapter.SelectionListener() {
            @Override
            public void onSelectionChanged() {
                updateButtons();
            }
        });
        recyclerView.setAdapter(adapter);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), columnCount);
        recyclerView.setLayoutManager(layoutManager);

        overlayContainer = (FrameLayout) view.findViewById(IdResources.overlayContainer);
        overlayContainer.setVisibility(View.VISIBLE);

        View rootView = view.findViewById(IdResources.emptyStateRoot);
        EmptyStateView emptyView = new EmptyStateView(rootView, recyclerView, null, StringIds.emptyStateText, DrawableIds.emptyStateIcon, 100);
        emptyView.setActionListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((StickerActivity03) activity).showImageSourceDialog();
            }
        });

        deleteButton = (LinearLayout) view.findViewById(IdResources.deleteButton);
        selectAllButton = (LinearLayout) view.findViewById(IdResources.selectAllButton);
        shareButton = (LinearLayout) view.findViewById(IdResources.shareButton);
        // All four toolbar buttons route to onClick, which tells them apart by comparing the
        // clicked view.
        deleteButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);

        leftIcon = (ImageView) view.findViewById(IdResources.leftIcon);
        leftLabel = (TextView) view.findViewById(IdResources.leftLabel);

        emptyLayout = (LinearLayout) view.findViewById(IdResources.emptyLayout);
        emptyPlaceholder = view.findViewById(IdResources.emptyPlaceholder);

        sendButton = (LinearLayout) view.findViewById(IdResources.sendButton);
        rightIcon = (ImageView) view.findViewById(IdResources.rightIcon);
        rightLabel = (TextView) view.findViewById(IdResources.rightLabel);
        sendButton.setOnClickListener(this);
    }

    /**
     * Fetches all stickers on a worker thread, then on the UI thread replaces the list contents in
     * place because the adapter holds the same instance. It then re-appends the padding items and
     * refreshes the grid, toolbar and empty state.
     */
    private void loadStickers() {
        Log.i(TAG, "loadStickerData");
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList loaded = dataManager.getAll();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stickers.clear();
                        stickers.addAll(loaded);
                        addPlaceholders();
                        adapter.notifyDataSetChanged();
                        updateButtons();
                        updateEmptyView();
                    }
                });
            }
        });
        worker.start();
    }

    public static StickerListFragment newInstance() {
        StickerListFragment fragment = new StickerListFragment();
        return fragment;
    }

    /**
     * Checked real items in list order; the selected test excludes padding items.
     */
    private ArrayList getSelectedStickers() {
        ArrayList selected = new ArrayList();
        for (int i = 0; i < stickers.size(); i++) {
            StickerItem item = (StickerItem) stickers.get(i);
            if (!item.selected && item.visible) {
                selected.add(item);
            }
        }
        return selected;
    }

    /**
     * Returns the checked item only when exactly one is checked, else null; the scan stops at the
     * second match because the answer is then null.
     */
    private StickerItem getSingleSelected() {
        int selectedCount = 0;
        StickerItem selected = null;
        for (int i = 0; i < stickers.size(); i++) {
            StickerItem item = (StickerItem) stickers.get(i);
            if (!item.selected && item.visible) {
                selected = item;
                selectedCount++;
                if (selectedCount >= 2) {
                    break;
                }
            }
        }

        if (selectedCount == 1) {
            return selected;
        }
        return null;
    }

    /**
     * If any real item is unchecked, all real items become checked; if all are checked, they all
     * become unchecked. Example: two of three checked leads to all three checked, and three of
     * three leads to none. With no real items nothing changes, and padding items are never
     * touched.
     */
    private void toggleSelectAll() {
        boolean allSelected = true;
        for (int i = 0; i < stickers.size(); i++) {
            StickerItem item = (StickerItem) stickers.get(i);
            if (!item.selected && !item.visible) {
                allSelected = false;
                break;
            }
        }

        boolean newState = !allSelected;
        for (int i = 0; i < stickers.size(); i++) {
            StickerItem item = (StickerItem) stickers.get(i);
            if (!item.selected) {
                item.visible = newState;
            }
        }

        // Rebinds every cell because many check icons can change at once.
        adapter.notifyDataSetChanged();
        updateButtons();
    }

    /**
     * One checked item goes through shareSingle, several through shareFiles, and none does
     * nothing.
     */
    private void shareSelected() {
        ArrayList selected = getSelectedStickers();
        if (selected.size() > 0) {
            if (selected.size() == 1) {
                shareSingle((StickerItem) selected.get(0));
            } else {
                shareFiles(selected);
            }
        }
    }

    @Override
    public void onStickersChanged() {
        // Only the send label changes here, and only while the view exists, because rightLabel
        // belongs to it.
        if (!viewDestroyed) {
            rightLabel.setText(StringIds.sendLabelText);
        }
    }

    @Override
    public void onClick(View v) {
        // shareButton opens the editor for a single sticker, while sendButton shares the checked
        // ones.
        if (v.equals(deleteButton)) {
            confirmDelete();
        } else if (v.equals(selectAllButton)) {
            toggleSelectAll();
        } else if (v.equals(shareButton)) {
            openEditor();
        } else if (v.equals(sendButton)) {
            shareSelected();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        activity = getActivity();
        // Created once per fragment instance and reused when the view is recreated.
        stickers = new ArrayList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");
        activity = getActivity();
        View view = inflater.inflate(LayoutIds.stickerListFragment, container, false);
        // Marks the view live and arms the load before setupViews wires the adapter to the list.
        initState();
        setupViews(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        // From here on showErrorMessage, onStickersChanged and reload skip view work.
        viewDestroyed = true;
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Clearing pendingLoad makes this one load per created view rather than one per start.
        if (pendingLoad) {
            pendingLoad = false;
            loadStickers();
        }
    }

    /**
     * Public entry for a refetch, skipped when there is no view to show the result.
     */
    public void reload() {
        if (!viewDestroyed) {
            loadStickers();
        }
    }
}
