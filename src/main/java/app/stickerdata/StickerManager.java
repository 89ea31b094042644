package app.stickerdata;

import android.content.Context;

import app.editor.WorkPaths;
import app.pending.StickerImage;
import app.pending.StickerItem;
import app.pending.StickerUtils;

import com.obletix.help.FileHelperV2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The custom-sticker store: the PNG files in WorkPaths.customStickersFolder.
 */
public class StickerManager {
    private final Context context;
    private File folder;

    public StickerManager(Context context) {
        this.context = context;
    }

    /**
     * Makes the store folder ready; call before add.
     */
    public void open() {
        folder = WorkPaths.customStickersFolder(context);
    }

    /**
     * Puts a sticker file into the store. A file already in the store folder stays where it is;
     * another one is copied in under its own name.
     */
    public void add(File file) throws IOException {
        if (folder == null) open();
        File target = new File(folder, file.getName());
        if (!target.getCanonicalPath().equals(file.getCanonicalPath())) {
            FileHelperV2.copyFile(file, target);
        }
    }

    public void addSticker(File file) throws IOException {
        open();
        add(file);
    }

    /**
     * Every sticker in the store as a list item (image set, newest first).
     */
    public ArrayList getAll() {
        open();
        ArrayList items = new ArrayList();
        File[] files = folder.listFiles();
        if (files != null) {
            for (File f : files) {
                if (!f.isFile()) continue;
                StickerImage image = new StickerImage();
                image.stickerName = f.getName();
                image.thumbName = f.getName();
                image.setPath(f.getAbsolutePath());
                StickerItem item = new StickerItem();
                item.image = image;
                items.add(item);
            }
        }
        Collections.sort(items, StickerUtils.TIME_COMPARATOR);
        return items;
    }

    /**
     * Removes the files (sticker and thumbnail) of the given StickerItems.
     */
    public void delete(ArrayList items) {
        for (Object o : items) {
            StickerItem item = (StickerItem) o;
            if (item.image != null) item.image.deleteFiles(context);
        }
    }

    /**
     * Re-reads the store folder; the list is read fresh by getAll, so this only makes sure the
     * folder exists.
     */
    public void reloadAll() {
        open();
    }

    public void release() {
        folder = null;
    }
}
