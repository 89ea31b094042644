package app.stickerdata;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeSet;

import app.editor.StringIds;
import app.pending.Sticker;
import app.pending.StickerPack;

/**
 * The sticker packs, read once from the assets folder stickersV2/ (one folder per pack, one file
 * per sticker, sorted by name). Page 0 is always the custom-sticker pack, whose list stays empty:
 * custom stickers live in StickerManager.
 */
public class StickerPackRegistry {
    public static final String ASSET_FOLDER = "stickersV2";

    private static ArrayList<StickerPack> packs;
    private static boolean unlocked = false;

    public static synchronized ArrayList<StickerPack> getPacks(Context context) {
        if (packs == null) packs = load(context);
        return packs;
    }

    /**
     * Drops the cached packs so the next getPacks reads the assets again.
     */
    public static synchronized void reload(Context context) {
        packs = load(context);
    }

    private static ArrayList<StickerPack> load(Context context) {
        ArrayList<StickerPack> list = new ArrayList<>();
        StickerPack custom = new StickerPack(new ArrayList(), "custom");
        custom.name = context.getString(StringIds.sticker_pack_custom);
        list.add(custom);
        try {
            // The first path segment of each entry names the pack folder.
            TreeSet<String> folders = new TreeSet<>();
            for (String entry : context.getAssets().list(ASSET_FOLDER)) folders.add(entry.split("/")[0]);
            for (String folder : folders) {
                String[] files = context.getAssets().list(ASSET_FOLDER + "/" + folder);
                if (files == null || files.length == 0) continue;
                Arrays.sort(files);
                ArrayList stickers = new ArrayList();
                for (String file : files) stickers.add(new Sticker(file, folder, false));
                StickerPack pack = new StickerPack(stickers, folder);
                pack.name = Character.toUpperCase(folder.charAt(0)) + folder.substring(1);
                list.add(pack);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Marks every pack unlocked (after a watched ad) and reads the packs again.
     */
    public static synchronized void unlockAll(Context context) {
        unlocked = true;
        reload(context);
    }

    public static boolean isUnlocked() {
        return unlocked;
    }
}
