package download;

import com.obletix.help.FileHelper;

import java.io.File;

import app.color.store.SaveListener;

/**
 * Downloads one file into a folder on a worker thread and reports to its listener on that thread:
 * onSaved(path, true, false) when saved, onSaved(null, false, true) on failure. A listener set to
 * null before the end hears nothing.
 */
public class DownloadTask {

    private final String url;
    private final File folder;
    private final String fileName;
    private volatile SaveListener listener;

    public DownloadTask(String url, File folder, String fileName, SaveListener listener) {
        this.url = url;
        this.folder = folder;
        this.fileName = fileName;
        this.listener = listener;
    }

    public void setListener(SaveListener listener) {
        this.listener = listener;
    }

    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(folder, fileName);
                boolean saved = url != null
                        && FileHelper.saveRemoteFile(url, folder.getAbsolutePath(), fileName, null)
                        && file.length() > 0;
                if (!saved) {
                    file.delete();
                }
                SaveListener l = listener;
                if (l != null) {
                    l.onSaved(saved ? file.getAbsolutePath() : null, saved, !saved);
                }
            }
        }).start();
    }
}
