package adapter;

/**
 * What the image list rows tell their screen: an image's settings changed (sizeChanged when its
 * output size changed) and the sum of durations changed (a duration edited or an image removed).
 */
public interface ImageListCallback {

    void onSettingsChanged(boolean sizeChanged);

    void onTotalChanged();
}
