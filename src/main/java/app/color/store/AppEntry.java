/*
 * Holds, unchanged, one app that can handle an intent: its ResolveInfo, package and class names
 * and display label. All values are set once in the constructor and are only read through getters.
 */
package app.color.store;

import android.content.pm.ResolveInfo;

/**
 * One app that can handle an intent: its resolve info, component and label.
 */
public class AppEntry {

    private ResolveInfo resolveInfo;
    /**
     * Together with className, this names the component an intent can be aimed at.
     */
    private String packageName;
    private String className;
    private String label;

    public AppEntry(ResolveInfo resolveInfo, String packageName, String className, String label) {
        this.resolveInfo = resolveInfo;
        this.packageName = packageName;
        this.className = className;
        this.label = label;
    }

    public ResolveInfo getResolveInfo() {
        return resolveInfo;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getClassName() {
        return className;
    }

    public String getLabel() {
        return label;
    }
}
