/*
 * Preference screen for one forum module, loaded from the forum_settings XML, that reapplies the
 * app theme on configuration changes and on resume. onCreate gets the module id first, then
 * renames the signature preference's key with that id, so each module stores its own signature
 * separately.
 */
package com.wellaren.forum.account;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.wellaren.context.ApplicationContext;
import com.wellaren.helper.ThemeHelper;
import com.wellaren.util.ErrorLogger;
import com.cookie.swirlc.R;
import com.github.machinarius.preferencefragment.PreferenceFragment;

public final class ForumSettingsFragment extends PreferenceFragment {

    protected long moduleId;
    private ApplicationContext appContext;
    private EditTextPreference signaturePreference;

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // theme
        ThemeHelper.applyTheme(getActivity());
    }

    @Override
    public final boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        appContext = (ApplicationContext) getActivity().getApplicationContext();
        try {
            Bundle args = getArguments();
            if (args != null) {
                // Arguments without a module id close the activity, while having no arguments at
                // all leaves the module id at 0.
                if (args.containsKey("ARG_MODULE_ID")) {
                    moduleId = args.getLong("ARG_MODULE_ID");
                } else {
                    getActivity().finish();
                }
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
        super.onCreate(savedInstanceState);
        // Load the preferences from an XML resource
        addPreferencesFromResource(R.xml.forum_settings);
        // signature
        signaturePreference = (EditTextPreference) findPreference("FORUM_SETTINGS_SIGNATURE");
        // The module id is appended to the key; for module 7 the key becomes
        // FORUM_SETTINGS_SIGNATURE_7.
        signaturePreference.setKey(String.format("FORUM_SETTINGS_SIGNATURE_%s", moduleId));
        // The text was read under the resource's key; show the module's own value.
        signaturePreference.setText(signaturePreference.getSharedPreferences().getString(signaturePreference.getKey(), null));
    }

    @Override
    public final void onResume() {
        // theme
        ThemeHelper.applyTheme(getActivity());
        super.onResume();
    }
}
