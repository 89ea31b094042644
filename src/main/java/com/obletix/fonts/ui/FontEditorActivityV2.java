/*
 * Shows the custom fonts in a list and adds or removes them in place. The list is rebuilt from
 * CustomFontManager after each change. Tapping a row asks before removing that font. The add
 * button opens the system file picker, whose result returns to onActivityResult. There addFont
 * copies the file, checks its size during the copy and its header and loading afterwards,
 * registers it, and returns the string id shown as a toast. The fonts field mirrors the list the
 * adapter shows, so a tapped row position maps to the right font.
 */
package com.obletix.fonts.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.obletix.fonts.data.CustomFont;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import app.caption.CustomFontManager;
import app.caption.FontRegistry;
import app.editor.FontCache;
import app.editor.IdResources;
import app.editor.LayoutIds;
import app.editor.StringIds;
import app.editor.WorkPaths;
import app.util.ActivityUtils;

/**
 * Custom fonts: lists them, adds one from a picked .ttf/.otf file (copied into the fonts folder and
 * refused unless it loads as a font) and removes one after a confirmation. Both go through
 * CustomFontManager, which reloads FontRegistry.
 */
public class FontEditorActivityV2 extends AppCompatActivity {

    /**
     * Request code of the file picker started by the add button; onActivityResult acts only on
     * results that carry it.
     */
    static final int REQUEST_PICK_FONT = 4101;

    private ListView fontList;
    /**
     * Backing list of the current adapter and the lookup for row taps; it is never replaced, only
     * cleared and refilled in refreshList together with a new adapter.
     */
    private final ArrayList<CustomFont> fonts = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.applyTheme(this);
        setContentView(LayoutIds.fontEditorLayout);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(StringIds.customFontsTitle);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // reload in CustomFontManager.add/remove needs the registry loaded once.
        FontRegistry.ensureLoaded(this);

        fontList = (ListView) findViewById(IdResources.fontList);
        // The empty view is shown in place of the list while no custom font is registered.
        fontList.setEmptyView(findViewById(IdResources.fontListEmpty));
        fontList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes fonts, which holds exactly the rows the adapter was given.
                confirmRemove(fonts.get(position));
            }
        });
        findViewById(IdResources.addFontButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                // The picker is not filtered by type; addFont decides by the file's size, header
                // and whether it loads as a typeface.
                intent.setType("*/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(intent, REQUEST_PICK_FONT);
            }
        });
        refreshList();
    }

    private void refreshList() {
        // Refilled from CustomFontManager rather than edited in place, so the rows always match
        // the manager's current fonts.
        fonts.clear();
        fonts.addAll(CustomFontManager.getFonts(this));
        // A new adapter on each refresh; every row shows the font's name drawn in that font's own
        // typeface.
        fontList.setAdapter(new ArrayAdapter<CustomFont>(this, LayoutIds.spinnerItemLayout, IdResources.spinnerItemText, fonts) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                row.setText(getItem(position).getName());
                row.setTypeface(getItem(position).getTypeface());
                return row;
            }
        });
        // The text settings reload their font list when they resume.
        FontCache.fontsLoaded = true;
    }

    private void confirmRemove(final CustomFont font) {
        // Removal happens only on the positive button; the negative button leaves the font and the
        // list as they are.
        new AlertDialog.Builder(this)
                .setTitle(font.getName())
                .setMessage(StringIds.deleteFontMessage)
                .setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CustomFontManager.remove(FontEditorActivityV2.this, font);
                        // Rebuilt after removal so row positions match the remaining fonts.
                        refreshList();
                    }
                })
                .setNegativeButton(StringIds.negativeLabel, null)
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on a successful pick from this screen's picker that carries a URI; a cancelled
        // pick is ignored.
        if (requestCode == REQUEST_PICK_FONT && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // The returned string id is the toast text whether the font was added or refused, and
            // the list is refreshed in every case.
            int message = addFont(this, data.getData());
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            refreshList();
        }
    }

    /**
     * Copies the file into the fonts folder under its name without extension (made unique) and
     * registers it. Returns the string id of the message to show: added, too large or not a font.
     */
    public static int addFont(Context context, Uri uri) {
        // Names of the registered fonts, used to keep the new font's name distinct from theirs.
        ArrayList<String> names = new ArrayList<>();
        for (Object f : CustomFontManager.getFonts(context)) {
            names.add(((CustomFont) f).getName());
        }
        File folder = WorkPaths.customFontsFolder(context);
        String shown = displayName(context, uri);
        // new File(shown).getName() keeps only the last path part of the shown name, and
        // stripExtension drops the extension, so "MyFont.ttf" becomes "MyFont".
        String name = CustomFontManager.stripExtension(shown == null ? null : new File(shown).getName());
        // The name becomes a file name inside the fonts folder, so an empty name, "." or ".."
        // (which would refer to the folder or its parent) is replaced by Font.
        if (TextUtils.isEmpty(name) || ".".equals(name) || "..".equals(name)) {
            name = "Font";
        }
        // A clash with a registered font or with a file already in the folder makes uniqueName
        // derive another name from the registered names.
        if (names.contains(name) || new File(folder, name).exists()) {
            name = CustomFontManager.uniqueName(name, names);
        }
        File file = new File(folder, name);
        // A null stream from openInputStream makes in.read throw, which is caught below and
        // reported as not valid, like any read or write error.
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // Bytes copied so far, compared before each write, so the file never receives more
            // than MAX_FONT_SIZE bytes.
            long total = 0;
            int n;
            while ((n = in.read(buffer)) > 0) {
                total += n;
                if (total > CustomFont.MAX_FONT_SIZE) {
                    // The stream is closed before the partial file is deleted; try-with-resources
                    // closes it again on return, which has no further effect.
                    out.close();
                    file.delete();
                    return StringIds.fontTooLarge;
                }
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure removes the partial copy, so no half-written file is left to clash with
            // the name of a later add.
            file.delete();
            return StringIds.fontNotValid;
        }
        // Content check after the copy: the file is kept only if its header and Typeface both
        // accept it.
        Typeface typeface = loadFont(file);
        if (typeface == null) {
            file.delete();
            return StringIds.fontNotValid;
        }
        // Registered under the same name as the file, with the next stored index from the manager.
        CustomFontManager.add(context, new CustomFont(name, typeface, CustomFontManager.nextStoredIndex(context)));
        return StringIds.fontAdded;
    }

    /**
     * The typeface of a TrueType or OpenType file, or null when the file is not one or does not
     * load.
     */
    static Typeface loadFont(File file) {
        // The first four bytes are read one at a time and packed with the first byte highest, so
        // bytes 00 01 00 00 give 0x00010000.
        int tag = 0;
        try (InputStream in = new FileInputStream(file)) {
            for (int i = 0; i < 4; i++) {
                int b = in.read();
                if (b < 0) {
                    // A file shorter than four bytes fails the header check.
                    return null;
                }
                tag = (tag << 8) | b;
            }
        } catch (Exception e) {
            return null;
        }
        // 0x00010000 and "true": TrueType outlines; "OTTO": OpenType with CFF outlines.
        if (tag != 0x00010000 && tag != 0x74727565 && tag != 0x4F54544F) {
            return null;
        }
        try {
            Typeface typeface = Typeface.createFromFile(file);
            // A result equal to Typeface.DEFAULT counts as a failed load, as does a
            // RuntimeException, so callers get either null or a typeface built from this file.
            return typeface == Typeface.DEFAULT ? null : typeface;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String displayName(Context context, Uri uri) {
        // Content URIs are asked for their display name. Other schemes, a null or empty cursor, or
        // a failed query fall through to the URI's last path segment.
        if ("content".equals(uri.getScheme())) {
            try (Cursor c = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (c != null && c.moveToFirst()) {
                    return c.getString(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return uri.getLastPathSegment();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow, enabled in onCreate, acts as Back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
