package editor;

import com.obletix.videogifmeme.R;

/**
 * The meme-language list: display names and their stored language numbers, in the same order. They are the
 * arrays com.obletix.help.LangHelper maps the numbers with.
 */
public abstract class MemeLanguages {
    public static final int languageNames = R.array.listLangString;
    public static final int languageCodes = R.array.listLangInt;
}
