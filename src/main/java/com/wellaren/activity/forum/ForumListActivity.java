/*
 * Shows one list of a forum module's rows. onCreate themes the window, inflates forum_list, reads
 * the module id and runs a LoadRowsTask on the content view whose load calls the subclass's load.
 * Subclasses only choose which ForumCache call fills the list.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.cookie.swirlc.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.LabelValueItem;
import com.wellaren.helper.ThemeHelper;
import com.wellaren.manager.ForumCache;
import com.wellaren.task.LoadRowsTask;

import java.util.List;

/**
 * A list screen of the forum module ARG_MODULE_ID: its rows are loaded through ForumCache.
 */
public abstract class ForumListActivity extends AppCompatActivity {
    protected ApplicationContext appContext;
    protected long moduleId;

    protected abstract ForumCache.Result<List<LabelValueItem>> load() throws Exception;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyTheme(this);
        setContentView(R.layout.forum_list);
        appContext = (ApplicationContext) getApplicationContext();
        // A missing extra gives module id 0. appContext and moduleId are set here, before the task
        // starts, so a subclass's load can use them.
        moduleId = getIntent().getLongExtra("ARG_MODULE_ID", 0);
        new LoadRowsTask(findViewById(android.R.id.content)) {
            @Override
            protected ForumCache.Result<List<LabelValueItem>> load() throws Exception {
                return ForumListActivity.this.load();
            }

            @Override
            protected boolean isShown() {
                // Reports the screen as shown until the activity is destroyed.
                return !isDestroyed();
            }
        }.execute();
    }
}
