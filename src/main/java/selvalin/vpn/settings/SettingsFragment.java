/*
 * Settings screen with two checkboxes and a language dropdown. Checkbox changes go straight to
 * SettingsPresenter, and on every resume the presenter pushes the stored flags back through
 * showSettings. showSettings updates the boxes with the listeners muted, then attaches the
 * language listener. The chosen language is kept in a private preferences file under
 * "saved_locale" and read in onCreateView to preselect the dropdown. Choosing a language saves it
 * and recreates the activity.
 */
package selvalin.vpn.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import selvalin.vpn.BaseFragment;
import selvalin.vpn.MainActivity;
import selvalin.vpn.R;

public class SettingsFragment extends BaseFragment implements SettingsContract.SettingsView {

    private static final String TAG = SettingsFragment.class.getSimpleName();
    private Unbinder unbinder;
    private SettingsPresenter presenter;

    @BindView(R.id.checkbox_ad_blocking)
    CheckBox checkBoxAdBlocking;
    @BindView(R.id.checkbox_data_compression)
    CheckBox checkBoxDataCompression;
    @BindView(R.id.languages_dropdown)
    Spinner languagesSpinner;
    @BindView(R.id.progress)
    ProgressBar progress;

    private SharedPreferences preferences;
    /**
     * Set only while showSettings updates the checkboxes, so the checked-change listeners can tell
     * those updates apart from user taps.
     */
    private boolean suppressListeners;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The instance survives activity recreation, such as the one the language listener
        // triggers, so onCreateView runs again on the same object.
        setRetainInstance(true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        unbinder = ButterKnife.bind(this, view);
        // A new presenter is made for each view creation and holds this fragment as its view.
        presenter = new SettingsPresenter(this);
        if(getContext() != null) {
            preferences = getContext().getSharedPreferences("state_shared_preferences",
                    Context.MODE_PRIVATE);
        }
        checkBoxAdBlocking.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (suppressListeners) return;
                presenter.setAdBlocking(b);
            }
        });
        checkBoxDataCompression.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (suppressListeners) return;
                presenter.setDataCompression(b);
            }
        });
        // Must run after preferences is read above, because it looks up the saved locale there.
        selectSavedLocale();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setNavigationSelectedItem(1);
        // Runs on every resume, so the checkboxes are refreshed from the presenter each time the
        // screen comes back.
        presenter.loadSettings();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound views; the null checks in showProgress, hideProgress and showSettings
        // cover calls made after this.
        unbinder.unbind();
    }


    @Override
    public void showProgress() {
        if (progress != null) progress.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        if (progress != null) progress.setVisibility(View.GONE);
    }

    @Override
    public void showSettings(boolean adBlocking, boolean dataCompression) {
        // Update the checkboxes without passing the change back to the presenter
        suppressListeners = true;
        if (checkBoxAdBlocking != null) checkBoxAdBlocking.setChecked(adBlocking);
        if (checkBoxDataCompression != null) checkBoxDataCompression.setChecked(dataCompression);
        suppressListeners = false;
        // The language listener is attached in a later main-thread message instead of inline. Each
        // showSettings call attaches a fresh one, replacing the previous listener. It is never
        // attached in onCreateView, so the preselection that selectSavedLocale makes there happens
        // with no listener set.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                setupLanguageListener();
            }
        });
    }

    private void setupLanguageListener() {
        if (languagesSpinner != null) {
            languagesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    String locale;
                    // Maps a position to a locale code, the reverse of selectSavedLocale: position
                    // 3 gives "de", and any position outside 1 to 4, including 0, gives "en". The
                    // two switches must stay in step.
                    switch (position) {
                        case 1: locale = "es"; break;
                        case 2: locale = "fr"; break;
                        case 3: locale = "de"; break;
                        case 4: locale = "ja"; break;
                        default: locale = "en";
                    }

                    Log.e(TAG, "onItemSelected: locale selected : " + locale);

                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("saved_locale", locale);
                    // apply() updates the in-memory preferences at once and writes to disk later,
                    // so the recreated activity already sees the new value.
                    editor.apply();

                    // Recreating the activity rebuilds this fragment's view, so onCreateView
                    // preselects the newly saved locale.
                    getActivity().recreate();

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
    }

    private void selectSavedLocale() {
        // Defaults to "en" when nothing is saved. A saved "ja" selects position 4, and an
        // unrecognised code falls back to position 0.
        String locale = preferences.getString("saved_locale", "en");
        int position;
        switch (locale) {
            case "es": position = 1; break;
            case "fr": position = 2; break;
            case "de": position = 3; break;
            case "ja": position = 4; break;
            default: position = 0;
        }
        if (languagesSpinner != null) {
            languagesSpinner.setSelection(position);
        }
    }
}
