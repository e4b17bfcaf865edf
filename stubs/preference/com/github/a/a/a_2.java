// Stand-in for a preference fragment library (no registry serves this name): hands on to the platform's
// android.preference classes.
package com.github.a.a;

import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

public class a_2 extends PreferenceFragment {
    public boolean a(PreferenceScreen preferenceScreen, Preference preference) {
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        return a(preferenceScreen, preference);
    }

    public void a(int preferencesResId) {
        addPreferencesFromResource(preferencesResId);
    }

    public Preference a(String key) {
        return findPreference(key);
    }
}
