/*
 * Empty abstract base; subclasses supply every scroll callback.
 */
package app.analytics;

import android.widget.AbsListView;

public abstract class AbsScrollListener implements AbsListView.OnScrollListener {

}
