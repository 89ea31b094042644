package ui;

import androidx.appcompat.widget.SearchView;

/**
 * A SearchView listener whose text changes go to onQueryChanged.
 */
public abstract class QueryTextListener implements SearchView.OnQueryTextListener {

    public abstract void onQueryChanged(String query);

    @Override
    public boolean onQueryTextChange(String newText) {
        onQueryChanged(newText);
        return true;
    }
}
