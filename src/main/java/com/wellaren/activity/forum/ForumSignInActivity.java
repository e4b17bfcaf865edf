/*
 * A tap on submit runs a SubmitTask. The task disables the button, calls submit() on the
 * AsyncTaskBase worker thread and then, back on the main thread, re-enables the button. It then
 * either saves the credentials and finishes, or shows a message. ForumSignUpActivity reuses this
 * whole flow by overriding submit() and showing the email field.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cookie.swirlc.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.forum.ForumAccountData;
import com.wellaren.helper.ThemeHelper;
import com.wellaren.manager.ForumCache;
import com.wellaren.task.AsyncTaskBase;
import com.wellaren.util.ErrorLogger;

/**
 * Signs in to the forum module ARG_MODULE_ID: the forum server checks the user name and password; on
 * success they become the module's stored credentials and the result is OK, else the server's
 * message shows.
 */
public class ForumSignInActivity extends AppCompatActivity {
    protected ApplicationContext appContext;
    protected long moduleId;
    protected EditText username;
    protected EditText password;
    protected EditText email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyTheme(this);
        setContentView(R.layout.forum_sign_in);
        appContext = (ApplicationContext) getApplicationContext();
        moduleId = getIntent().getLongExtra("ARG_MODULE_ID", 0);
        username = (EditText) findViewById(R.id.username);
        password = (EditText) findViewById(R.id.password);
        email = (EditText) findViewById(R.id.email);
        // Sign-in needs no email; ForumSignUpActivity shows the field again after this onCreate
        // has run.
        email.setVisibility(View.GONE);
        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SubmitTask().execute();
            }
        });
    }

    /**
     * Runs inside doInBackground, so any exception it throws is logged there and turns into a null
     * result, which shows load_failed.
     */
    protected ForumCache.Result<ForumAccountData.User> submit() throws Exception {
        return appContext.forumCache.signIn(moduleId, username.getText().toString(), password.getText().toString());
    }

    private final class SubmitTask extends AsyncTaskBase<Void, Void, ForumCache.Result<ForumAccountData.User>> {
        @Override
        protected void onPreExecute() {
            // While the button is disabled, a second tap can't queue another submit behind this
            // one on the single-thread executor.
            findViewById(R.id.submit).setEnabled(false);
        }

        @Override
        protected ForumCache.Result<ForumAccountData.User> doInBackground() {
            try {
                return submit();
            } catch (Exception e) {
                ErrorLogger.log(e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(ForumCache.Result<ForumAccountData.User> result) {
            findViewById(R.id.submit).setEnabled(true);
            // A null result means submit() threw. A failed result carries the server's message,
            // which is null when the server sends none.
            if (result != null && result.success) {
                // On success signedIn has just stored the typed user name and password in
                // forumCache, so these calls save exactly those under this module's id.
                ForumAccountData module = appContext.forumCache.getModule(moduleId);
                appContext.forumCredentials.setUsername(module, appContext.forumCache.username);
                appContext.forumCredentials.setPassword(module, appContext.forumCache.password);
                // MainActivity reacts to RESULT_OK for request codes 3 and 7 by reloading its
                // menu.
                setResult(RESULT_OK);
                finish();
            } else {
                ((TextView) findViewById(R.id.message)).setText(result != null ? result.message : getString(R.string.load_failed));
            }
        }

        @Override
        protected void onCancelled() {
        }
    }
}
