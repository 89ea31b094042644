/*
 * Keeps a static, lazily built list of caption presets: user presets parsed from XML Properties
 * files in the caption presets folder, followed by five built-in defaults. Saving runs
 * showNamePrompt and then savePreset. savePreset writes a new file and inserts the entry before
 * the first built-in, non-fixed preset, asks before overwriting an existing user preset, or
 * reopens the name prompt when the name clashes with a built-in one. Public entry points call
 * getPresets first so the list exists, and resetCache drops the list so the next call rereads the
 * folder.
 */
package app.dialog;

import app.border.ui.DialogUtils;
import app.caption.FontRegistry;
import app.color.store.OverlayElement;
import app.color.store.ScreenDimensionCache;
import app.editor.IdResources;
import app.editor.LayoutIds;
import app.editor.StringIds;
import app.editor.WorkPaths;
import app.util.AppUtils;
import app.util.UiHelper;

import app.preset.PresetEntry;
import app.border.callback.PresetCallback;
import com.obletix.fonts.data.CustomFont;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Properties;

public abstract class PresetManager {

	/**
	 * Raw list of PresetEntry, null until getPresets builds it; file presets come first, in
	 * listFiles order, then the defaults.
	 */
	private static ArrayList presets;

	/**
	 * Keys are read and written by array index, so their order must stay fixed. The stored names
	 * differ from the fields they feed: indexes 0 and 9 go to maxLines, 2 holds the font's stored
	 * index, 4 feeds priority, 5 scalePercent, 6 highlightColor, 7 textColor, 8 the visible flag
	 * and 10 speedLevel.
	 */
	private static final String PROPERTY_KEYS[] =
		{
			"fontSize",
			"outlineSize",
			"fontType",
			"alignment",
			"maxLines",
			"width",
			"colorIn",
			"colorOut",
			"userUperCase",
			"fontSizeNew",
			"lineHeight"};

	private static final String PRESET_NAME_KEYS[] = {"presetName"};

	private static void insertPreset(PresetEntry preset)
	{
		// Starts at 0, so when no built-in, non-fixed entry exists the new preset goes to the
		// front. Example: in [A, B, Default, Dark] with Default built-in and not fixed, the new
		// preset lands at index 2. The list is already loaded here because savePreset calls
		// findPreset first.
		int position = 0;

		for (int n1 = 0; n1 < presets.size(); n1++)
		{
			PresetEntry old = (PresetEntry)presets.get(n1);
			if (old.builtin && (! old.fixed))
			{
				position = n1;
				break;
			}
		}

		presets.add(position, preset);
	}

	private static void loadPresetFiles(Context context)
	{
		File path = WorkPaths.captionPresetsFolder(context);
		File array[] = path.listFiles();

		for (int n1 = 0; n1 < array.length; n1++)
		{
			File file = array[n1];
			// Subdirectories are skipped, and any file for which readPresetFile returns null is
			// left out.
			if (! file.isDirectory())
			{
				PresetEntry temp = readPresetFile(file);
				if (temp != null)
					presets.add(temp);
			}
		}
	}

	/**
	 * Only clears the cache; the next getPresets call rereads the folder and rebuilds the
	 * defaults.
	 */
	public static void resetCache()
	{
		presets = null;
	}

	/**
	 * Deletes only the file named by preset.fileName; the cached list entry stays in place.
	 */
	public static boolean deletePresetFile(Context context, PresetEntry preset)
	{
		File path = WorkPaths.captionPresetsFolder(context);
		File file = new File(path, preset.fileName);

		return file.delete();
	}

	public static void removePresetsOfType(Context context, CustomFont type)
	{
		getPresets(context);

		// Iterates over a copy so entries can be removed from presets during the loop without a
		// ConcurrentModificationException.
		ArrayList temp = new ArrayList();
		temp.addAll(presets);
		int requiredType = type.getStoredIndex();

		for (PresetEntry preset : (ArrayList<PresetEntry>) temp)
		{
			if (requiredType == preset.getType())
			{
				presets.remove(preset);
				// Fixed presets leave the list but keep their files.
				if (!preset.fixed)
					deletePresetFile(context, preset);
			}
		}
	}

	/**
	 * Five built-in entries: the first keeps OverlayElement's defaults and the rest set their
	 * fields explicitly. No fileName is set on them here.
	 */
	private static ArrayList createDefaultPresets(Context context)
	{
		ArrayList array = new ArrayList();
		PresetEntry entry;
		OverlayElement data;

		entry = new PresetEntry();
		entry.builtin = true;
		data = new OverlayElement();
		entry.setElement(data);
		entry.name = context.getString(StringIds.presetNameDefault);
		array.add(entry);

		entry = new PresetEntry();
		entry.builtin = true;
		data = new OverlayElement();
		data.alignment = ScreenDimensionCache.getDimension(context);
		data.maxLines = 3;
		data.strokeWidth = 0;
		data.highlightColor = Color.BLACK;
		data.textColor = Color.WHITE;
		data.gravity = FontRegistry.findPosition(context, 53);
		data.visible = false;
		data.priority = 3;
		data.scalePercent = 91;
		data.speedLevel = 1;
		entry.setElement(data);
		entry.name = context.getString(StringIds.presetNameScreenAligned);
		array.add(entry);

		entry = new PresetEntry();
		entry.builtin = true;
		data = new OverlayElement();
		data.alignment = 1;
		data.maxLines = 3;
		data.strokeWidth = 1;
		data.highlightColor = Color.BLACK;
		data.textColor = Color.WHITE;
		data.gravity = FontRegistry.findPosition(context, 27);
		data.visible = false;
		data.priority = 4;
		data.scalePercent = 66;
		data.speedLevel = 1;
		entry.setElement(data);
		entry.name = context.getString(StringIds.presetNameDark);
		array.add(entry);

		entry = new PresetEntry();
		entry.builtin = true;
		data = new OverlayElement();
		data.alignment = 1;
		data.maxLines = 3;
		data.strokeWidth = 1;
		data.highlightColor = Color.WHITE;
		data.textColor = Color.BLACK;
		data.gravity = FontRegistry.findPosition(context, 27);
		data.visible = false;
		data.priority = 4;
		data.scalePercent = 66;
		data.speedLevel = 1;
		entry.setElement(data);
		entry.name = context.getString(StringIds.presetNameLight);
		array.add(entry);

		entry = new PresetEntry();
		entry.builtin = true;
		data = new OverlayElement();
		data.alignment = 1;
		data.maxLines = 2;
		data.strokeWidth = 2;
		data.highlightColor = Color.parseColor("#FFE400");
		data.textColor = Color.BLACK;
		data.gravity = FontRegistry.findPosition(context, 53);
		data.visible = false;
		data.priority = 2;
		data.scalePercent = 90;
		data.speedLevel = 1;
		entry.setElement(data);
		entry.name = context.getString(StringIds.presetNameYellow);
		array.add(entry);

		return array;
	}

	public static ArrayList getPresets(Context context)
	{
		// Built once, with files loaded first and the defaults appended, so the built-in entries
		// follow the user presets.
		if (presets == null)
		{
			presets = new ArrayList();
			loadPresetFiles(context);
			presets.addAll(createDefaultPresets(context));
		}

		return presets;
	}

	private static PresetEntry findPreset(Context context, String name)
	{
		getPresets(context);

		// Exact, case-sensitive match where the first entry with the name wins; null means there
		// is no such preset.
		for (int n1 = 0; n1 < presets.size(); n1++)
		{
			PresetEntry temp = (PresetEntry)presets.get(n1);
			if (temp.name.equals(name))
				return temp;
		}

		return null;
	}

	/**
	 * Builds a preset from one XML Properties file. Only IOException is caught, so a missing or
	 * non-numeric required key makes Integer.parseInt throw NumberFormatException out of this
	 * method.
	 */
	public static PresetEntry readPresetFile(File file)
	{
		PresetEntry entry = new PresetEntry();
		OverlayElement data = new OverlayElement();
		FileInputStream stream;

		try {
			stream = new FileInputStream(file);
			Properties props = new Properties();
			props.loadFromXML(stream);

			String temp;
			String temp2;

			temp = props.getProperty(PROPERTY_KEYS[0]);
			temp2 = props.getProperty(PROPERTY_KEYS[9]);
			// Legacy fontSize is doubled into maxLines, and fontSizeNew replaces that when
			// present. fontSize 5 alone gives 10, and fontSize 5 with fontSizeNew 7 gives 7.
			if (temp != null)
				data.maxLines = Integer.parseInt(temp) * 2;

			if (temp2 != null)
				data.maxLines = Integer.parseInt(temp2);

			int value = Integer.parseInt(props.getProperty(PROPERTY_KEYS[2]));
			// The stored font index is turned back into a list position by
			// FontRegistry.findPosition; writePresetFile does the reverse with getStoredIndex.
			int position = FontRegistry.findPosition(null, value);
			data.strokeWidth = Integer.parseInt(props.getProperty(PROPERTY_KEYS[1]));
			data.gravity = position;
			data.alignment = Integer.parseInt(props.getProperty(PROPERTY_KEYS[3]));
			data.priority = Integer.parseInt(props.getProperty(PROPERTY_KEYS[4]));
			data.scalePercent = Integer.parseInt(props.getProperty(PROPERTY_KEYS[5]));
			data.highlightColor = Integer.parseInt(props.getProperty(PROPERTY_KEYS[6]));
			data.textColor = Integer.parseInt(props.getProperty(PROPERTY_KEYS[7]));
			temp = props.getProperty(PROPERTY_KEYS[10]);
			// Files without lineHeight default to speed level 1.
			data.speedLevel = (temp != null) ? Integer.parseInt(temp) : 1;

			value = Integer.parseInt(props.getProperty(PROPERTY_KEYS[8]));
			// Any nonzero userUperCase value means visible.
			if (value == 0)
				data.visible = false;
			else
				data.visible = true;

			entry.setElement(data);
			entry.name = props.getProperty(PRESET_NAME_KEYS[0]);
			// fileName records the source file, so later writes for this preset replace the same
			// file.
			entry.fileName = file.getName();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		return entry;
	}

	/**
	 * Counts the entries whose getType equals the font's stored index.
	 */
	public static int countPresetsOfType(Context context, CustomFont type)
	{
		getPresets(context);

		int n = 0;
		int requiredType = type.getStoredIndex();

		for (PresetEntry preset : (ArrayList<PresetEntry>)presets)
		{
			if (requiredType == preset.getType())
				n++;
		}

		return n;
	}

	/**
	 * There are three outcomes by name. An unknown name writes a new file and inserts the entry. A
	 * built-in name asks for confirmation and then reopens the name prompt. A user preset's name
	 * asks before overwriting its file.
	 */
	private static void savePreset(final Activity activity, final OverlayElement data, String name, final PresetCallback callback)
	{
		final PresetEntry preset = findPreset(activity, name);

		if (preset == null)
		{
			try {
				// The file is written before the entry is created and inserted, so a write failure
				// leaves the list unchanged.
				String fileName = writePresetFile(activity, name, null, data);
				
				PresetEntry newPreset = new PresetEntry();
				newPreset.setElement(data);
				newPreset.name = name;
				newPreset.fileName = fileName;
				insertPreset(newPreset);

				showSavedMessage(activity, callback);
			} catch (Exception e) {
				e.printStackTrace();
				showSaveError(activity);
			}

			return;
		}

		if (preset.builtin)
		{
			AlertDialog dialog = DialogUtils.createDialog(activity);

			dialog.setMessage(activity.getString(StringIds.messageBuiltinPresetExists));
			dialog.setButton(
				AlertDialog.BUTTON_POSITIVE,
				activity.getString(StringIds.labelConfirm),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dlg, int what)
					{
						// Confirming does not overwrite the built-in preset; it reopens the prompt
						// with the same name so another can be chosen.
						showNamePrompt(activity, data, name, callback);
					}
				});

			dialog.setButton(
				AlertDialog.BUTTON_NEGATIVE,
				activity.getString(StringIds.labelCancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dlg, int what)
					{
					}
				});

			dialog.show();
		}
		else
		{
			AlertDialog dialog = DialogUtils.createDialog(activity);

			dialog.setMessage(activity.getString(StringIds.messageOverwritePreset));
			dialog.setButton(
				AlertDialog.BUTTON_POSITIVE,
				activity.getString(StringIds.labelConfirm),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dlg, int what)
					{
						try {
							// Reuses the existing fileName and updates the cached entry in place,
							// keeping its list position. If the write throws, the entry keeps its
							// old element.
							writePresetFile(activity, name, preset.fileName, data);
							preset.setElement(data);
							showSavedMessage(activity, callback);
						} catch (Exception e) {
							e.printStackTrace();
							showSaveError(activity);
						}
					}
				});

			dialog.setButton(
				AlertDialog.BUTTON_NEGATIVE,
				activity.getString(StringIds.labelCancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dlg, int what)
					{
					}
				});

			dialog.show();
		}
	}

	private static void showSaveError(Activity activity)
	{
		String message = activity.getString(StringIds.messageSaveFailed);
		DialogUtils.showMessage(message, activity);
	}

	/**
	 * callback is optional; when it is present, it is notified after the toast is shown.
	 */
	private static void showSavedMessage(Activity activity, PresetCallback callback)
	{
		String message = activity.getString(StringIds.messagePresetSaved);
		Toast toast = Toast.makeText(activity, message, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();

		if (callback != null)
			callback.onPresetChanged();
	}

	/**
	 * Entry point for saving. It prefills the field with name and passes the typed text, with
	 * newlines turned into spaces, to savePreset. No check is made for an empty name.
	 */
	public static void showNamePrompt(final Activity activity, final OverlayElement data, final String name, final PresetCallback callback)
	{
		AlertDialog dialog = DialogUtils.createDialog(activity);

		dialog.setTitle(activity.getString(StringIds.titleSavePreset));
		dialog.setMessage(activity.getString(StringIds.messageEnterPresetName));

		LayoutInflater inflater = activity.getLayoutInflater();
		View view = inflater.inflate(LayoutIds.dialogPresetName, null);
		final EditText input = (EditText)view.findViewById(IdResources.presetNameInput);
		input.setText(name);

		dialog.setView(view);
		dialog.setButton(
			AlertDialog.BUTTON_POSITIVE,
			activity.getString(StringIds.labelConfirm),
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dlg, int what)
				{
					String value = AppUtils.replaceNewlinesWithSpace(input.getText().toString());
					// The keyboard is hidden on both confirm and cancel.
					UiHelper.hideKeyboard(activity, input);

					// save preset and display a message
					savePreset(activity, data, value, callback);
				}
			});

	     dialog.setButton(
			AlertDialog.BUTTON_NEGATIVE,
			activity.getString(StringIds.labelCancel),
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dlg, int what)
				{
					UiHelper.hideKeyboard(activity, input);
				}
			});

		dialog.show();
	}

	// saves data to a preset file
	private static String writePresetFile(Context context, String name, String fileName, OverlayElement data) throws IOException
	{
		// Writes every preset field except the legacy fontSize key, so reading the file back takes
		// maxLines directly without doubling.
		File path = WorkPaths.captionPresetsFolder(context);
		// The list position in gravity is converted to the font's stored index, the form
		// readPresetFile expects.
		int fontType = FontRegistry.getStoredIndex(data.gravity);

		Properties props = new Properties();
		props.put(PROPERTY_KEYS[9], "" + data.maxLines);
		props.put(PROPERTY_KEYS[1], "" + data.strokeWidth);
		props.put(PROPERTY_KEYS[2], "" + fontType);
		props.put(PROPERTY_KEYS[3], "" + data.alignment);
		props.put(PROPERTY_KEYS[4], "" + data.priority);
		props.put(PROPERTY_KEYS[5], "" + Math.round(data.scalePercent));
		props.put(PROPERTY_KEYS[6], "" + data.highlightColor);
		props.put(PROPERTY_KEYS[7], "" + data.textColor);
		props.put(PROPERTY_KEYS[10], "" + data.speedLevel);

		int visibility = data.visible ? 1 : 0;
		props.put(PROPERTY_KEYS[8], "" + visibility);
		props.put(PRESET_NAME_KEYS[0], name);

		if (fileName == null)
		{
			// A new preset gets the current time in milliseconds plus .data as its file name;
			// overwrites pass the existing name instead.
			fileName = AppUtils.currentTimestampMillis() + ".data";
		}

		File file = new File(path, fileName);
		// Any existing file is deleted first, then written fresh.
		if (file.exists())
			file.delete();

		OutputStream stream;
		stream = new FileOutputStream(file);
		// close runs in finally so the stream is released even when storeToXML throws, and the
		// exception still reaches the caller.
		try {
			props.storeToXML(stream, null);
			stream.flush();
		} finally {
			stream.close();
		}

		return fileName;
	}

	/**
	 * Writes a preset's current element to its own file under its current name, reporting any
	 * exception as false.
	 */
	public static boolean rewritePreset(Context context, PresetEntry preset)
	{
		try {
			writePresetFile(context, preset.name, preset.fileName, preset.getElement());
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}
}
