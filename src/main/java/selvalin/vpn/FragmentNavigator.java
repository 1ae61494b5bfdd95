/*
 * Navigation for the main activity, run as a process-wide singleton: pushes replace the content
 * frame with a fragment and append it to backStack, whose last entry is the fragment on screen,
 * and pops replace the frame with an earlier entry and trim the list. Activities are held by weak
 * references, and pushFragment, popFragments and popOrFinish return early once the main activity
 * is gone, so setMainActivity must run first. A qualifying push may load and show an interstitial
 * ad.
 */
package selvalin.vpn;

import android.os.Build;
import android.support.v4.app.FragmentTransaction;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicInteger;

import selvalin.vpn.initialize.InitializeFragment;
import selvalin.vpn.main.MainFragment;
import selvalin.vpn.utilities.AppUtils;

public class FragmentNavigator {
    private static FragmentNavigator instance;
    /**
     * Simple class names whose push never triggers an interstitial.
     */
    public static HashSet<String> adExemptFragments = new HashSet<>(Arrays.asList(InitializeFragment.class.getSimpleName(),
            MainFragment.class.getSimpleName()));

    /**
     * Created lazily on the first call, then reused.
     */
    public static FragmentNavigator getInstance() {
        if (instance == null) {
            instance = new FragmentNavigator();
        }
        return instance;
    }

    private final String tag = FragmentNavigator.class.getSimpleName();

    private FragmentNavigator() {
    }

    private WeakReference<MainActivity> mainActivityRef;
    private WeakReference<ActivationCodeActivity> activationActivityRef;

    public void setMainActivity(MainActivity activity) {
        mainActivityRef = new WeakReference<>(activity);
    }

    public MainActivity getMainActivity() {
        return mainActivityRef.get();
    }

    public void setActivationCodeActivity(ActivationCodeActivity activity) {
        activationActivityRef = new WeakReference<>(activity);
    }

    public ActivationCodeActivity getActivationCodeActivity() {
        return activationActivityRef == null ? null : activationActivityRef.get();
    }

    private AtomicInteger pendingTransactions = new AtomicInteger();

    public ArrayList<BaseFragment> backStack = new ArrayList<>();
    private InterstitialAd interstitialAd;
    /**
     * Incremented per interstitial shown; pushFragment stops loading ads at 2.
     */
    private int interstitialShowCount = 0;

    public void push(selvalin.vpn.BaseFragment fragment) {
        pushFragment(fragment, null, false, 0, 0);
    }

    public void pushAnimated(selvalin.vpn.BaseFragment fragment) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            pushFragment(fragment, null, false, R.anim.fragment_in, R.anim.fragment_out_half_translate);
        else
            pushFragment(fragment, null, false, R.anim.fragment_in, R.anim.fragment_out_full_translate);
    }

    public void pushFragment(selvalin.vpn.BaseFragment fragment, String tag, boolean clearCurrent, int animationIn, int animationOut) {
        if (mainActivityRef == null || mainActivityRef.get() == null) return;

        if (mainActivityRef.get().getCurrentFocus() != null)
            AppUtils.hideKeyboard(mainActivityRef.get().getCurrentFocus());
        BaseFragment currentFragment = null;
        // On an empty stack currentFragment stays null, so clearCurrent removes nothing.
        if (!backStack.isEmpty())
            currentFragment = backStack.get(backStack.size() - 1);
        FragmentTransaction ft = mainActivityRef.get().getSupportFragmentManager().beginTransaction();

        // With clearCurrent the old top leaves backStack, so a later pop skips past it.
        if (clearCurrent && currentFragment != null)
            backStack.remove(backStack.size() - 1);

        // Animations apply only when both ids are positive; push passes zeros and gets none, and
        // the resources used are chosen by API level.
        if (animationIn > 0 && animationOut > 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                ft.setCustomAnimations(R.anim.fragment_in, R.anim.fragment_out_half_translate);
            else
                ft.setCustomAnimations(R.anim.fragment_in, R.anim.fragment_out_full_translate);
        }
        ft.replace(mainActivityRef.get().getContentFrame().getId(), fragment, tag);
        ft.addToBackStack(null);
        ft.commit();
        backStack.add(fragment);

        // Loads an ad only while ads are enabled, fewer than two have been shown and the new top
        // fragment's class is not exempt.
        if (AppConfig.AdConfig.adsEnabled && interstitialShowCount < 2) {
            if (AppConfig.AdConfig.adsEnabled && !adExemptFragments.contains(backStack.get(backStack.size() - 1).getClass().getSimpleName())) {
                interstitialAd = new InterstitialAd(mainActivityRef.get());
                interstitialAd.setAdUnitId(mainActivityRef.get().getString(R.string.interstitial_full_screen));
                interstitialAd.loadAd(mainActivityRef.get().createAdRequest());

                // Showing waits for the load callback; a later qualifying push replaces
                // interstitialAd with a new instance.
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        showInterstitial();
                    }
                });
            }
        }
    }

    private void showInterstitial() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
            interstitialShowCount += 1;
        }
    }

    /**
     * n must be less than backStack.size(). Example: with four entries and n = 1, index 4 - 1 - 1
     * = 2 is shown and one entry is removed, leaving three.
     */
    public void popFragments(int n) {
        if (mainActivityRef == null || mainActivityRef.get() == null) return;

        if (mainActivityRef.get().getCurrentFocus() != null)
            AppUtils.hideKeyboard(mainActivityRef.get().getCurrentFocus());

        BaseFragment fragment = backStack.get(backStack.size() - n - 1);

        FragmentTransaction ft = mainActivityRef.get().getSupportFragmentManager().beginTransaction();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            ft.setCustomAnimations(R.anim.fragment_pop_in_half_translate, R.anim.fragment_pop_out);
        else
            ft.setCustomAnimations(R.anim.fragment_pop_in_full_translate, R.anim.fragment_pop_out);

        // No back-stack record is added for the pop.
        ft.replace(mainActivityRef.get().getContentFrame().getId(), fragment, fragment.getTag());
        ft.commit();
        for (int i = 0; i < n; i++) {
            backStack.remove(backStack.size() - 1);
        }
    }

    public void pop() {
        popFragments(1);
    }

    /**
     * One entry: the list is cleared and the activity finished; more: one fragment is popped;
     * none: nothing happens. Acts only while pendingTransactions is zero.
     */
    public void popOrFinish() {
        if (mainActivityRef == null || mainActivityRef.get() == null) return;

        if (pendingTransactions.intValue() == 0) {
            if (backStack.size() == 1) {
                backStack.clear();
                mainActivityRef.get().finish();
            } else if (!backStack.isEmpty()) {
                pop();
            }
        }
    }

    /**
     * Edits only backStack, keeping its first and last entries: with five entries the loop runs
     * for i = 5, 4, 3, removing index 1 each time.
     */
    public void clearIntermediate() {
        for (int i = backStack.size(); i > 2; i--) {
            backStack.remove(1);
        }

        // If both survivors share a class, the older one is dropped, leaving only the current
        // screen.
        if (backStack.size() == 2 && backStack.get(0).getClass().equals(backStack.get(1).getClass())) {
            backStack.remove(0);
        }
    }
}
