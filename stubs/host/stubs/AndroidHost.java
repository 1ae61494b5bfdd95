package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.bumptech.glide.Glide;
import com.jalmelor.pwfvpnsdk.PwfAPIService;
import com.jalmelor.pwfvpnsdk.app.VpnState;
import com.jalmelor.pwfvpnsdk.services.retrofit.RetrofitClientCommon;
import com.jalmelor.pwfvpnsdk.services.retrofit.RetrofitClientConnection;

import java.lang.reflect.Field;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import butterknife.internal.DebouncingOnClickListener;
import retrofit2.Retrofit;
import selvalin.vpn.FragmentNavigator;
import selvalin.vpn.control.StoreRepositoryImpl;
import selvalin.vpn.control.VpnManager;
import stubs.billing.UnpaidBillingService;
import stubs.servers.StandIns;

/**
 * Stands in for the parts of an Android device that Robolectric leaves to its host: the stand-in
 * servers, a device id, the billing service, creating the services that the app starts or binds,
 * and a main looper that runs in real time. Used by the start command and the tests.
 */
public class AndroidHost {

    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    /** Prepares the device before the app's first screen is built. */
    public static void prepare(Application app) throws Exception {
        newProcess();
        StandIns.start();
        // Retrofit hands its callbacks to the main thread only on Android's VM, which it knows by name.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        new Retrofit.Builder();
        System.setProperty("java.vm.name", vm);
        // A device has an ANDROID_ID; Robolectric leaves it unset.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c2e7b1d4086");
        UnpaidBillingService.register(app);
        // Robolectric creates no bound service by itself: the host creates the SDK's service and
        // hands its binder to VpnManager's bindService.
        services.clear();
        PwfAPIService service = Robolectric.buildService(PwfAPIService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PwfAPIService.class),
                service.onBind(new Intent(app, PwfAPIService.class)));
    }

    /**
     * Clears what the app's statics keep from an earlier start in this sandbox, as a new process
     * would: singletons made with an older application or address, the engine listeners of older
     * services, a click debounce or image loads left unsettled, the fragment back stack.
     */
    private static void newProcess() throws Exception {
        field(RetrofitClientCommon.class, "retrofit").set(null, null);
        field(RetrofitClientConnection.class, "retrofit").set(null, null);
        field(VpnManager.class, "instance").set(null, null);
        field(StoreRepositoryImpl.class, "instance").set(null, null);
        field(Glide.class, "glide").set(null, null);
        field(DebouncingOnClickListener.class, "enabled").set(null, true);
        ((List<?>) field(VpnState.class, "mListeners").get(null)).clear();
        FragmentNavigator.getInstance().backStack.clear();
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Delivers the intents that the app passed to startService, as the system would. */
    @SuppressWarnings("unchecked")
    public static void startServices(Application app) throws ClassNotFoundException {
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            // PwfAPIService is already created; implicit intents (billing) are bound, not started.
            if (intent.getComponent() == null || intent.getComponent().getClassName().equals(PwfAPIService.class.getName())) {
                continue;
            }
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> controller = services.get(name);
            if (controller == null) {
                controller = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                services.put(name, controller);
            }
            controller.withIntent(intent).startCommand(0, 1);
        }
    }

    /** Runs the main looper in real time, so that network replies and delayed tasks come in. */
    public static void run(long millis) throws InterruptedException {
        for (long step = 0; step < millis; step += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Runs the main looper and the started services until the condition holds or 30 s pass. */
    public static boolean runUntil(Application app, BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            run(100);
            startServices(app);
        }
        return condition.getAsBoolean();
    }
}
