package app.stickerdata;

import android.content.Context;

import app.editor.WorkPaths;

import com.obletix.help.FileHelperV2;

import java.io.File;
import java.io.IOException;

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
        File target = new File(folder, file.getName());
        if (!target.getCanonicalPath().equals(file.getCanonicalPath())) {
            FileHelperV2.copyFile(file, target);
        }
    }
}
