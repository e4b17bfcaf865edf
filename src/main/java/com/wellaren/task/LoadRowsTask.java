/*
 * An abstract background loader for one list screen, whose lifecycle methods are final so every
 * subclass keeps the same order. onPreExecute shows the progress view, doInBackground calls the
 * subclass's load and turns any exception into a logged null, and onPostExecute hides the progress
 * and either fills android.R.id.list or sets the empty text. Subclasses supply only load, which
 * does the work, and isShown, which decides whether the views may still be touched.
 */
package com.wellaren.task;

import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cookie.swirlc.R;
import com.wellaren.data.LabelValueItem;
import com.wellaren.manager.ForumCache;
import com.wellaren.util.ErrorLogger;

import java.util.List;

/**
 * Loads rows from the forum server in the background, then lists them in the screen's list
 * (layout forum_list); no rows shows the empty text, a failure the server's message.
 */
public abstract class LoadRowsTask extends AsyncTaskBase<Void, Void, ForumCache.Result<List<LabelValueItem>>> {
    /**
     * Root of the screen's layout; every view is looked up under it, so it must hold the progress,
     * list and empty ids.
     */
    private final View root;

    protected LoadRowsTask(View root) {
        this.root = root;
    }

    /**
     * Runs in the background; a thrown exception is logged and then handled like a failed result.
     */
    protected abstract ForumCache.Result<List<LabelValueItem>> load() throws Exception;

    /** Whether the screen is still there to show the rows. */
    protected abstract boolean isShown();

    @Override
    protected final void onPreExecute() {
        root.findViewById(R.id.progress).setVisibility(View.VISIBLE);
    }

    @Override
    protected final ForumCache.Result<List<LabelValueItem>> doInBackground() {
        try {
            return load();
        } catch (Exception e) {
            ErrorLogger.log(e);
            // Null stands for a failure with no server message, so onPostExecute falls back to the
            // load_failed text.
            return null;
        }
    }

    @Override
    protected final void onPostExecute(ForumCache.Result<List<LabelValueItem>> result) {
        // The screen may have gone while loading; its views are then left alone and the progress
        // view is not hidden.
        if (!isShown()) {
            return;
        }
        root.findViewById(R.id.progress).setVisibility(View.GONE);
        ListView list = (ListView) root.findViewById(android.R.id.list);
        TextView empty = (TextView) root.findViewById(android.R.id.empty);
        // Set every time, so the empty text shows whenever the list has no rows, including after a
        // failure, when no adapter is set.
        list.setEmptyView(empty);
        if (result != null && result.success) {
            list.setAdapter(new ArrayAdapter<LabelValueItem>(root.getContext(), android.R.layout.simple_list_item_1, result.data));
        } else {
            // Example: a failed result with the message "Unknown user." shows that text; a null
            // result or a blank message shows load_failed.
            empty.setText(result != null && !TextUtils.isEmpty(result.message) ? result.message : root.getContext().getString(R.string.load_failed));
        }
    }

    /**
     * Cancellation does nothing, so the progress view stays visible.
     */
    @Override
    protected final void onCancelled() {
    }
}
