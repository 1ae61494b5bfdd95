/*
 * Update screen showing the installed app version, whether it matches the latest one, and a button
 * that opens the store. On resume it asks UpdatePresenter to fetch whichever version is still
 * unknown; the presenter's callbacks store each value and redraw the text. Because the instance is
 * retained, fetched versions survive activity recreation and are not fetched again. The button
 * plays a short color animation, and only when that ends does it decide whether to show a toast or
 * start the update.
 */
package selvalin.vpn.update;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import selvalin.vpn.BaseFragment;
import selvalin.vpn.MainActivity;
import selvalin.vpn.R;
import selvalin.vpn.control.StoreRepositoryImpl;

public class UpdateFragment extends BaseFragment implements UpdateContract.UpdateView{

    private static final String TAG = UpdateFragment.class.getSimpleName();
    private Unbinder unbinder;
    private UpdatePresenter presenter;
    /**
     * Stays null until the presenter's callback delivers a value; null means not yet fetched.
     */
    private String latestVersion;
    private String currentVersion;
    @BindView(R.id.text_first_line_2)
    TextView currentAppVersion;
    @BindView(R.id.text_second_line_2)
    TextView appUpdateStatus;
    @BindView(R.id.progress_bar_2)
    ProgressBar progress2;
    @BindView(R.id.button_update_app)
    TextView appUpdateButton;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setRetainInstance(true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_update, container, false);
        unbinder = ButterKnife.bind(this, view);
        presenter = new UpdatePresenter(StoreRepositoryImpl.getInstance(), this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setNavigationSelectedItem(2);
        // Only missing values are requested, so a retained instance that already holds both
        // versions makes no new fetch.
        if (currentVersion == null) presenter.loadCurrentVersion();
        if (latestVersion == null) presenter.loadLatestVersion();
        // Resets the button to its resting color, because the click animation leaves it at the
        // animation color.
        this.appUpdateButton.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorYellowButton));
        // Redraws from the stored fields. This matters when both versions were kept and no
        // callback will arrive.
        refreshVersionInfo();
    }


    @Override
    public void showProgress(int step) {
        // step is ignored; one bar serves both version loads.
        progress2.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress(int step) {
        progress2.setVisibility(View.INVISIBLE);
    }

    @OnClick(R.id.button_update_app)
    public void updateApp(View view) {
        // Animates the background from the resting color to the animation color over 300 ms; the
        // update decision waits until the animation ends.
        final ValueAnimator colorAnimation = new ValueAnimator();
        colorAnimation.setIntValues(ContextCompat.getColor(getActivity(), R.color.colorYellowButton),
                ContextCompat.getColor(getActivity(), R.color.colorYellowButtonAnimation));
        colorAnimation.setEvaluator(new ArgbEvaluator());
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                // The view may be unbound before the animation finishes; in that case only the
                // color update is skipped.
                if (appUpdateButton != null)
                    appUpdateButton.setBackgroundColor((Integer)animator.getAnimatedValue());
            }
        });

        colorAnimation.addListener(new AnimatorListenerAdapter() {
            @Override

            // Callback triggered when the animation is finished
            public void onAnimationEnd(Animator animation) {

                super.onAnimationEnd(animation);
                // If either version is still unknown, the click does nothing beyond the animation.
                // Equal strings show a toast, and different ones call presenter.startUpdate.
                if (currentVersion != null && latestVersion != null) {
                    if (currentVersion.equals(latestVersion)) {
                        Toast.makeText(getActivity(), R.string.latest_version_already_installed, Toast.LENGTH_SHORT).show();
                    } else {
                        presenter.startUpdate();
                    }
                }
            }
        });

        colorAnimation.setDuration(300);

        colorAnimation.start();

    }

    @Override
    public void setLatestVersion(String version) {
        this.latestVersion = version;
        refreshVersionInfo();
    }

    @Override
    public void setCurrentVersion(String version) {
        this.currentVersion = version;
        refreshVersionInfo();
    }

    private void refreshVersionInfo() {
        try {
            // With current "1.2" and an eight-character label, fullString has eleven characters
            // and the span colors characters 8 to 11, the version part.
            String current = currentVersion == null ? "" : currentVersion;
            String fullString = getString(R.string.shield_version_text) + current;

            final Spannable currentVersionSpan = new SpannableString(fullString);
            currentVersionSpan.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.colorAppSecondText)), fullString.indexOf(current), fullString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            currentAppVersion.setText(currentVersionSpan);

            // The status line is set only once both versions are known, and compares them as plain
            // strings.
            if (latestVersion != null && currentVersion != null) {
                if (latestVersion.equals(currentVersion)) {
                    appUpdateStatus.setText(R.string.update_status_installed);
                } else {
                    appUpdateStatus.setText(R.string.update_status_not_installed);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }
}
