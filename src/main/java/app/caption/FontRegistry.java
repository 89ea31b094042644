/*
 * Builds and caches one combined list of fonts, built-ins first in a fixed order and custom fonts
 * after them, and maps between a font's list position, its stored index and its Typeface.
 * ensureLoaded fills the list on first use, and reload clears and refills it after custom fonts
 * change. Built-in entries are built once and reused across reloads, while custom entries are
 * rebuilt from CustomFontManager each time. Lookups by position assume the list is already loaded.
 */
package app.caption;

import app.editor.FontResourceIds;
import app.editor.ListenerTarget;

import android.content.Context;
import android.graphics.Typeface;

import androidx.core.content.res.ResourcesCompat;

import java.util.ArrayList;
import java.util.Collections;

import com.obletix.fonts.data.NamedFont;
import com.obletix.fonts.data.CustomFont;
import app.color.store.OverlayElement;

/**
 * Static registry of all available fonts (built-in and custom).
 * Provides font lookup by stored index and typeface mapping.
 */
public abstract class FontRegistry {

	/**
	 * Combined list in display order, with every built-in entry before any custom one; it stays
	 * null until ensureLoaded runs.
	 */
	private static ArrayList fontItems;
	/**
	 * Built-in entries, created once and kept across reload so the asset typefaces are not built
	 * again.
	 */
	private static ArrayList builtinFonts;
	/**
	 * Default typeface from resources, fetched on the first call to loadDefaultTypeface.
	 */
	private static Typeface cachedTypeface;

	/**
	 * Wraps each custom font in a NamedFont that carries its own stored index and the CustomFont
	 * itself, then appends them after the built-ins. CustomFontManager.getFonts returns its cached
	 * list, so after add or remove this sees the updated, sorted fonts without reading the
	 * database again.
	 */
	private static void loadCustomFonts(Context context) {
		ArrayList presets = CustomFontManager.getFonts(context);
		ArrayList items = new ArrayList();
		for (CustomFont item : (ArrayList<CustomFont>) presets) {
			NamedFont fi = new NamedFont(item.getName(),
					item.getTypeface(), item.getStoredIndex(), item);
			items.add(fi);
		}
		fontItems.addAll(items);
	}

	/**
	 * Appends the built-ins to fontItems, building them only when builtinFonts is still null.
	 */
	private static void loadBuiltinFonts(Context context) {
// Load built-in fonts.
		if (builtinFonts == null) {
			builtinFonts = new ArrayList();
			// The first three names in this array get fixed stored indexes 0, 1 and 2 and stay at
			// the top in this order.
			String[] popularFontNames = context.getResources().getStringArray(FontResourceIds.BUILTIN_FONT_NAMES);
			ArrayList popular = new ArrayList();
			Typeface typeface;
			typeface = Typeface.createFromAsset(context.getResources().getAssets(), "fonts/anton_01.ttf");
			popular.add(new NamedFont(popularFontNames[0], typeface, 0, null));
			typeface = Typeface.createFromAsset(context.getResources().getAssets(), "fonts/ldfcomicsans_01.ttf");
			popular.add(new NamedFont(popularFontNames[1], typeface, 1, null));
			// The third popular entry is the system default typeface rather than an asset.
			typeface = Typeface.DEFAULT;
			popular.add(new NamedFont(popularFontNames[2], typeface, 2, null));

			ArrayList otherTypefaces = loadBuiltinTypefaces(context);
			ArrayList other = new ArrayList();
			final String[] assetFontNames = context.getResources().getStringArray(FontResourceIds.ASSET_FONT_NAMES);
			// Names and typefaces are paired by position, so both lists must stay in the same
			// order and the name array must not be longer than the typeface list, or get(z)
			// throws.
			for (int z = 0; z < assetFontNames.length; z++) {
				typeface = (Typeface) otherTypefaces.get(z);
				// The stored index is set before sorting, so it stays with the font: the name at
				// assetFontNames[0] keeps index 3 wherever the sort moves it.
				NamedFont fontItem = new NamedFont(assetFontNames[z], typeface, 3 + z, null);
				other.add(fontItem);
			}
			// Only the asset fonts are sorted; the three popular ones keep their fixed order ahead
			// of them.
			Collections.sort(other);

			builtinFonts.addAll(popular);
			builtinFonts.addAll(other);
		}
		// Runs on every load and reload, appending the cached built-ins to the freshly cleared
		// list.
		fontItems.addAll(builtinFonts);
	}

	/**
	 * Reads the component's gravity as an index into typefaces, finds that Typeface's position in
	 * the registry and writes the position back into gravity; a typeface with no match becomes 0.
	 */
	public static void resolveTypeface(Context context,
			OverlayElement captionComponent,
			Typeface[] typefaces) {
		int fontIndex = indexOfTypeface(context,
				typefaces[captionComponent.gravity]);
		captionComponent.gravity = fontIndex;
	}

	/**
	 * Each element must be an OverlayElement; elements are changed in place, in list order.
	 */
	public static void resolveTypefaces(Context context, ArrayList componentsList, Typeface[] typefaces) {
// Resolve old typeface values into Integer font indexes into the font name array.
		for (int z = 0; z < componentsList.size(); z++) {
			OverlayElement textComponent = (OverlayElement) componentsList.get(z);
			FontRegistry.resolveTypeface(context, textComponent, typefaces);
		}
	}

	/**
	 * Returns the same cached typeface as loadDefaultTypeface.
	 */
	public static Typeface getDefaultTypeface(Context context) {
		return loadDefaultTypeface(context);
	}

	/**
	 * Takes a list position and returns the value that findPosition matches against; it does not
	 * load the list itself.
	 */
	public static int getStoredIndex(int position) {
		NamedFont fi = (NamedFont) fontItems.get(position);
		return fi.getOriginalOrStoredIndex();
	}

	/**
	 * Returns list of font names.
	 */
	public static ArrayList getFontNames(Context context) {
		// Names come out in list order, so index k of the result is position k for getItem and
		// getStoredIndex.
		ensureLoaded(context);
		int size = fontItems.size();
		ArrayList names = new ArrayList();
		for (int k = 0; k < fontItems.size(); k++) {
			names.add(((NamedFont) fontItems.get(k)).getName());
		}
		return names;
	}

	/**
	 * Returns array of Typeface objects.
	 */
	public static Typeface[] getTypefaces(Context context) {
		ensureLoaded(context);
		// The array is a snapshot; a later reload does not update it, so its positions can fall
		// out of step after fonts are added or removed.
		Typeface[] result = new Typeface[fontItems.size()];
		for (int k = 0; k < fontItems.size(); k++) {
			result[k] = ((NamedFont) fontItems.get(k)).getTypeface();
		}
		return result;
	}

	/**
	 * The position must lie within the loaded list.
	 */
	public static NamedFont getItem(int position) {
		return (NamedFont) fontItems.get(position);
	}

	public static Typeface loadDefaultTypeface(Context context) {
		// The cache check means the resource font is fetched once per process; later calls ignore
		// the context.
		if (cachedTypeface == null) {
			cachedTypeface = ResourcesCompat.getFont(
					context, ListenerTarget.DEFAULT_FONT);
		}
		return cachedTypeface;
	}

	/**
	 * Same lookup as getStoredIndex.
	 */
	public static int getStoredIndexAt(int k) {
		NamedFont fi = (NamedFont) fontItems.get(k);
		return fi.getOriginalOrStoredIndex();
	}

	/**
	 * The order here is the order of ASSET_FONT_NAMES, and an entry's place in this list plus 3 is
	 * its stored index, so new fonts belong at the end to keep earlier indexes unchanged.
	 */
	private static ArrayList loadBuiltinTypefaces(Context context) {
		ArrayList result = new ArrayList();
		result.add(Typeface.createFromAsset(context.getResources().getAssets(), "fonts/amatic-bold_01.ttf"));
		result.add(Typeface.createFromAsset(context.getResources().getAssets(), "fonts/armalite_rifle_01.ttf"));
		result.add(Typeface.createFromAsset(context.getResources().getAssets(), "fonts/black_jack_01.ttf"));
		result.add(Typeface.createFromAsset(context.getResources().getAssets(), "fonts/capture_it_01.ttf"));
		result.add(Typeface.createFromAsset(context.getResources().getAssets(), "fonts/eraserregular_01.ttf"));
		result.add(Typeface.createFromAsset(context.getResources().getAssets(), "fonts/grandhotel-regular_01.otf"));
		result.add(Typeface.createFromAsset(context.getResources().getAssets(),
				"fonts/kaushanscript-regular_01.otf"));
		result.add(Typeface.createFromAsset(context.getResources().getAssets(), "fonts/lobster-regular_01.ttf"));
		result.add(Typeface.createFromAsset(context.getResources().getAssets(), "fonts/lobstertwo-bold_01.otf"));
		result.add(Typeface.createFromAsset(context.getResources().getAssets(), "fonts/pacifico_01.ttf"));
		result.add(Typeface.createFromAsset(context.getResources().getAssets(), "fonts/quick_end_jerk_01.ttf"));
		result.add(Typeface.createFromAsset(context.getResources().getAssets(), "fonts/top_secret_01.ttf"));
		result.add(Typeface.createFromAsset(context.getResources().getAssets(), "fonts/trashhand_01.ttf"));
		result.add(Typeface.createFromAsset(context.getResources().getAssets(), "fonts/troika_01.otf"));
		result.add(Typeface.createFromAsset(context.getResources().getAssets(), "fonts/killigrewthuglife_01.ttf"));
		result.add(Typeface.createFromAsset(context.getResources().getAssets(), "fonts/pricedown_bl_01.otf"));
		result.add(Typeface.createFromAsset(context.getResources().getAssets(), "fonts/roboto_01.ttf"));
		result.add(Typeface.createFromAsset(context.getResources().getAssets(), "fonts/terminator_01.ttf"));
		result.add(Typeface.createFromAsset(context.getResources().getAssets(), "fonts/supermario256_01.ttf"));
		result.add(Typeface.createFromAsset(context.getResources().getAssets(), "fonts/ucu charles script_01.ttf"));
		result.add(Typeface.createFromAsset(context.getResources().getAssets(), "fonts/arcon_01.otf"));
		result.add(Typeface.createFromAsset(context.getResources().getAssets(), "fonts/liberation sans_01.ttf"));
		result.add(Typeface.createFromAsset(context.getResources().getAssets(), "fonts/downcome_01.ttf"));
		result.add(Typeface.createFromAsset(context.getResources().getAssets(), "fonts/aileron-black_01.otf"));
		result.add(Typeface.createFromAsset(context.getResources().getAssets(), "fonts/aileron-bold_01.otf"));
		result.add(Typeface.createFromAsset(context.getResources().getAssets(), "fonts/aileron-light_01.otf"));
		result.add(Typeface.createFromAsset(context.getResources().getAssets(), "fonts/aileron-regular_01.otf"));
		result.add(Typeface.createFromAsset(context.getResources().getAssets(), "fonts/collegeb_01.ttf"));
		result.add(Typeface.createFromAsset(context.getResources().getAssets(), "fonts/freshman_01.ttf"));
		result.add(Typeface.createFromAsset(context.getResources().getAssets(), "fonts/harry-p_01.ttf"));
		result.add(Typeface.createFromAsset(context.getResources().getAssets(), "fonts/karate_01.ttf"));
		result.add(Typeface.createFromAsset(context.getResources().getAssets(), "fonts/liberationmono-regular_01.ttf"));
		result.add(Typeface.createFromAsset(context.getResources().getAssets(),
				"fonts/liberationserif-regular_01.ttf"));
		result.add(Typeface.createFromAsset(context.getResources().getAssets(), "fonts/spider-man_01.ttf"));
		result.add(Typeface.createFromAsset(context.getResources().getAssets(), "fonts/sprayme_01.ttf"));
		result.add(Typeface.createFromAsset(context.getResources().getAssets(), "fonts/westmeath_01.otf"));
		result.add(Typeface.createFromAsset(context.getResources().getAssets(), "fonts/roboto-light_01.ttf"));
		result.add(Typeface.createFromAsset(context.getResources().getAssets(), "fonts/roboto-thin_01.ttf"));
		result.add(Typeface.createFromAsset(context.getResources().getAssets(), "fonts/opensans-light_01.ttf"));
		result.add(Typeface.createFromAsset(context.getResources().getAssets(),
				"fonts/halogenbypixelsurplus-regular_01.otf"));
		result.add(Typeface.createFromAsset(context.getResources().getAssets(), "fonts/starjedi_02.ttf"));
		result.add(Typeface.createFromAsset(context.getResources().getAssets(), "fonts/thegodfather-v2_01.ttf"));
		result.add(Typeface.createFromAsset(context.getResources().getAssets(), "fonts/code bold_01.otf"));
		result.add(Typeface.createFromAsset(context.getResources().getAssets(), "fonts/roboto-italic_01.ttf"));
		result.add(Typeface.createFromAsset(context.getResources().getAssets(), "fonts/bebas-neue_01.otf"));
		result.add(Typeface.createFromAsset(context.getResources().getAssets(), "fonts/daniel_01.ttf"));
		result.add(Typeface.createFromAsset(context.getResources().getAssets(), "fonts/aurachheavy_01.ttf"));
		result.add(Typeface.createFromAsset(context.getResources().getAssets(), "fonts/carbonblock_01.ttf"));
		result.add(Typeface.createFromAsset(context.getResources().getAssets(), "fonts/comicrelief_01.ttf"));
		result.add(Typeface.createFromAsset(context.getResources().getAssets(), "fonts/dosisbook_01.ttf"));
		// A few entries come from font resources through ResourcesCompat instead of assets; their
		// place in the order counts the same way.
		result.add(ResourcesCompat.getFont(
				context, ListenerTarget.FONT_E));
		result.add(ResourcesCompat.getFont(
				context, ListenerTarget.FONT_A));
		result.add(ResourcesCompat.getFont(
				context, ListenerTarget.FONT_D));
		result.add(ResourcesCompat.getFont(
				context, ListenerTarget.FONT_B));
		result.add(Typeface.createFromAsset(context.getResources().getAssets(), "fonts/montserrat-medium_01.otf"));
		result.add(
				Typeface.createFromAsset(context.getResources().getAssets(), "fonts/montserrat-regular_01.otf"));
		result.add(Typeface.createFromAsset(context.getResources().getAssets(),
				"fonts/helvetica_now_display_black_01.otf"));
		result.add(Typeface.createFromAsset(context.getResources().getAssets(), "fonts/pixelminers_01.otf"));

		result.add(
				Typeface.createFromAsset(context.getResources().getAssets(), "fonts/cinzel-regular_01.ttf"));
		result.add(
				Typeface.createFromAsset(context.getResources().getAssets(), "fonts/cookie-regular_01.ttf"));
		result.add(
				Typeface.createFromAsset(context.getResources().getAssets(), "fonts/courgette-regular_01.ttf"));
		result.add(
				Typeface.createFromAsset(context.getResources().getAssets(), "fonts/indieflower-regular_01.ttf"));
		result.add(
				Typeface.createFromAsset(context.getResources().getAssets(), "fonts/lato-regular_01.ttf"));
		result.add(
				Typeface.createFromAsset(context.getResources().getAssets(), "fonts/permanentmarker-regular_01.ttf"));
		result.add(
				Typeface.createFromAsset(context.getResources().getAssets(), "fonts/turretroad-bold_01.ttf"));
		result.add(
				Typeface.createFromAsset(context.getResources().getAssets(), "fonts/turretroad-regular_01.ttf"));
		result.add(
				Typeface.createFromAsset(context.getResources().getAssets(), "fonts/underdog-regular_01.ttf"));
		result.add(
				Typeface.createFromAsset(context.getResources().getAssets(), "fonts/waltograph_01.ttf"));
		result.add(Typeface.createFromAsset(context.getResources().getAssets(), "fonts/arimo_01.ttf"));
		result.add(ResourcesCompat.getFont(
				context, ListenerTarget.FONT_F));
		result.add(
				Typeface.createFromAsset(context.getResources().getAssets(), "fonts/vcr_osd_mono_01.ttf"));
		result.add(
				Typeface.createFromAsset(context.getResources().getAssets(), "fonts/crimsontext_01.ttf"));
		result.add(
				Typeface.createFromAsset(context.getResources().getAssets(), "fonts/spongeboy_01.otf"));
		result.add(
				Typeface.createFromAsset(context.getResources().getAssets(), "fonts/montserrat_bold.ttf"));
		result.add(
				Typeface.createFromAsset(context.getResources().getAssets(), "fonts/montserrat_bold_italic.ttf"));
		result.add(
				Typeface.createFromAsset(context.getResources().getAssets(), "fonts/bruno-ace.ttf"));
		result.add(
				Typeface.createFromAsset(context.getResources().getAssets(), "fonts/bruno-ace-sc.ttf"));
		result.add(
				Typeface.createFromAsset(context.getResources().getAssets(), "fonts/castoro-titling-regular.ttf"));
		result.add(
				Typeface.createFromAsset(context.getResources().getAssets(), "fonts/dancing-script.ttf"));
		result.add(
				Typeface.createFromAsset(context.getResources().getAssets(), "fonts/ibm-plex-mono-light.ttf"));
		result.add(
				Typeface.createFromAsset(context.getResources().getAssets(), "fonts/ibm-plex-mono-regular.ttf"));
		result.add(
				Typeface.createFromAsset(context.getResources().getAssets(), "fonts/kanit.ttf"));
		result.add(
				Typeface.createFromAsset(context.getResources().getAssets(), "fonts/lora-regular.ttf"));
		result.add(
				Typeface.createFromAsset(context.getResources().getAssets(), "fonts/nunito-semibold.ttf"));
		result.add(
				Typeface.createFromAsset(context.getResources().getAssets(), "fonts/playfair-display.ttf"));
		result.add(
				Typeface.createFromAsset(context.getResources().getAssets(), "fonts/satisfy.ttf"));
		result.add(
				Typeface.createFromAsset(context.getResources().getAssets(), "fonts/shadows-into-light.ttf"));
		result.add(
				Typeface.createFromAsset(context.getResources().getAssets(), "fonts/sigmar.ttf"));
		result.add(
				Typeface.createFromAsset(context.getResources().getAssets(), "fonts/vina-sans.ttf"));

		return result;
	}

	/**
	 * Returns the position in the combined built-in and custom font list of
	 * the font with the given stored index, or 0 if there is none.
	 * The context may be null only if the font list was already loaded.
	 */
	public static int findPosition(Context context, int loc) {
		// With a null context nothing is loaded here, so the list must already exist.
		if (context != null) {
			FontRegistry.ensureLoaded(context);
		}
		int position = 0;

		// The first match wins; a missing index leaves position 0, the first built-in font, so for
		// example the index of a deleted custom font maps to 0.
		for (int k = 0; k < fontItems.size(); k++) {
			NamedFont fi = (NamedFont) fontItems.get(k);
			if (fi.getOriginalOrStoredIndex() == loc) {
				position = k;
				break;
			}
		}

		return position;
	}

	/**
	 * Matches by Typeface.equals and returns the first matching position, or 0 when none matches.
	 */
	public static int indexOfTypeface(Context context, Typeface tf) {
		FontRegistry.ensureLoaded(context);
		int position = 0;
		for (int k = 0; k < fontItems.size(); k++) {
			NamedFont fi = (NamedFont) fontItems.get(k);
			if (fi.getTypeface().equals(tf)) {
				position = k;
				break;
			}
		}
		return position;
	}

	/**
	 * Ensures the font list is loaded.
	 */
	public static synchronized void ensureLoaded(Context context) {
		// Synchronization together with the null check builds the list only once, even when
		// threads race; both loaders add to it, built-ins first.
		if (fontItems == null) {
			fontItems = new ArrayList();
			loadBuiltinFonts(context);
			loadCustomFonts(context);
		}
	}

	public static void reload(Context context) {
		// Clears the existing list in place, so ensureLoaded must have run; holders of the list
		// object see it refilled.
		fontItems.clear();
		loadBuiltinFonts(context);
		loadCustomFonts(context);
	}

}
