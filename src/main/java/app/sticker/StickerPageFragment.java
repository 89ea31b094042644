/*
 * Shows one sticker pack as a six-column grid, choosing the pack by the page index given to
 * newInstance. The index goes both into the field and into the arguments, and onCreate reads it
 * back from the arguments, so a fragment recreated by the framework keeps its page. Each new view
 * loads its pack on a worker thread at its first onStart. The results are copied into the list
 * shared with StickerPageAdapter, followed by six padding items whose selected flag is set.
 */
package app.sticker;

import app.analytics.EmptyStateView;
import app.editor.DrawableIds;
import app.editor.IdResources;
import app.editor.LayoutIds;
import app.editor.StringIds;
import app.pending.StickerItem;
import app.pending.StickerPack;
import app.pending.StickerUtils;
import app.stickerdata.StickerPackRegistry;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obletix.sticker.ui.StickerActivity03;

import java.util.ArrayList;

public class StickerPageFragment extends Fragment implements StickerRefreshListener {

    /**
     * Serves as both the grid span and the padding count; updateEmptyView treats a size of this
     * value or less as no real stickers. Example: three stickers give 3 + 6 = 9 and show the grid.
     */
    private final int columnCount = 6;
    private int pageIndex;

    private Activity activity;
    private boolean viewDestroyed = true;
    private boolean firstStart = true;
    private RecyclerView recyclerView;
    private StickerPageAdapter adapter;
    private ArrayList stickers;
    private ImageView emptyIcon;

    /**
     * One padding item per column, marked by selected so it is set apart from real stickers.
     */
    private void addPlaceholders() {
        for (int i = 0; i < columnCount; i++) {
            StickerItem item = new StickerItem();
            item.selected = true;
            stickers.add(item);
        }
    }

    private void updateEmptyView() {
        if (stickers == null) {
            return;
        }

        int count = stickers.size();
        if (emptyIcon != null) {
            if (count <= columnCount) {
                emptyIcon.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                emptyIcon.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void markViewActive() {
        viewDestroyed = false;
    }

    private void setupViews(View view) {
        emptyIcon = (ImageView) view.findViewById(IdResources.emptyIcon);
        recyclerView = (RecyclerView) view.findViewById(IdResources.recyclerView);
        // The adapter gets a flag that is true only for page index 2.
        boolean useFavoritePreview = pageIndex == 2;
        adapter = new StickerPageAdapter(stickers, activity, useFavoritePreview);
        recyclerView.setAdapter(adapter);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), columnCount);
        recyclerView.setLayoutManager(layoutManager);

        View rootView = view.findViewById(IdResources.emptyStateRoot);
        EmptyStateView emptyView = new EmptyStateView(rootView, recyclerView, null, StringIds.emptyStateText, DrawableIds.emptyStateIcon, 100);
        emptyView.setActionListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((StickerActivity03) activity).showImageSourceDialog();
            }
        });
    }

    /**
     * Nothing loads without a view. The pack lookup runs on a worker thread, and the results are
     * posted through the recycler with a 50 ms delay, which runs them on the UI thread, where the
     * shared list is refilled in place.
     */
    private void loadStickers() {
        if (recyclerView != null) {
            Thread worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    StickerPack pack = (StickerPack) StickerPackRegistry.getPacks(activity).get(pageIndex);
                    final ArrayList loaded = StickerUtils.toStickerItems(pack.stickers);
                    recyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            stickers.clear();
                            stickers.addAll(loaded);
                            addPlaceholders();
                            adapter.notifyDataSetChanged();
                            updateEmptyView();
                        }
                    }, 50L);
                }
            });
            worker.start();
        }
    }

    public static StickerPageFragment newInstance(int position) {
        Log.i("StickerFragment03L", "newInstance(" + position + ")");
        StickerPageFragment fragment = new StickerPageFragment();
        fragment.pageIndex = position;
        Bundle args = new Bundle();
        args.putInt("ARG_INDEX", position);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Rebinds from the current list only while the view exists; it does not refetch the pack.
     */
    @Override
    public void onStickersChanged() {
        Log.i("StickerFragment03L", "notifyDataSetChanged(" + pageIndex + ") isViewDestroyed: " + viewDestroyed);
        if (!viewDestroyed) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("StickerFragment03L", "onCreate");
        activity = getActivity();
        // Restores the index saved by newInstance; without arguments the field keeps its current
        // value.
        if (getArguments() != null) {
            pageIndex = getArguments().getInt("ARG_INDEX");
        }
        stickers = new ArrayList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("StickerFragment03L", "onCreateView(" + pageIndex + ")");
        activity = getActivity();
        View view = inflater.inflate(LayoutIds.stickerPageFragment, container, false);
        // Reset for every new view so its first onStart loads the pack again.
        firstStart = true;
        markViewActive();
        setupViews(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewDestroyed = true;
        Log.i("StickerFragment03L", "onDestroyView(" + pageIndex + ")");
    }

    @Override
    public void onStart() {
        super.onStart();
        if (firstStart) {
            firstStart = false;
            loadStickers();
        }
    }
}
