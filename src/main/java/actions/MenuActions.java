package actions;

/**
 * The home menu's test action: it crashes the app on purpose, so the crash reporting can be
 * checked (the older home screen's "force crash" item).
 */
public abstract class MenuActions {

    public static void run() {
        throw new RuntimeException("Test crash from the main menu");
    }
}
