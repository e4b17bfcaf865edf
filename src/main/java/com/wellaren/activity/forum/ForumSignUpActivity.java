/*
 * Reuses ForumSignInActivity's form and SubmitTask for sign-up: onCreate shows the email field and
 * relabels the button, and submit calls ForumCache.signUp instead of signIn.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.cookie.swirlc.R;
import com.wellaren.data.forum.ForumAccountData;
import com.wellaren.manager.ForumCache;

/**
 * Signs up to the forum module ARG_MODULE_ID: the forum server creates the account, which is then
 * signed in as ForumSignInActivity does.
 */
public final class ForumSignUpActivity extends ForumSignInActivity {
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate must run first, because it finds the email field and hides it.
        email.setVisibility(View.VISIBLE);
        ((Button) findViewById(R.id.submit)).setText(R.string.sign_up);
    }

    @Override
    protected final ForumCache.Result<ForumAccountData.User> submit() throws Exception {
        // The email is sent as one more form field. An empty box is sent as an empty string; call
        // leaves out only null values.
        return appContext.forumCache.signUp(moduleId, username.getText().toString(), password.getText().toString(), email.getText().toString());
    }
}
