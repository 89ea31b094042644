package tenorhelpers;

/**
 * The path a Tenor picker screen last returned, kept for the first Tenor screen, which clears it
 * once handled.
 */
public abstract class PickedFilePathHolder {
    public static String pickedFilePath;
}
