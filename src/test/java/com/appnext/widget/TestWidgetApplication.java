package com.appnext.widget;

import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

/**
 * The app as the tests' host starts it (robolectric.properties names it). On a device WorkManager's
 * manifest provider starts WorkManager before the app; Robolectric installs no providers, so this
 * does, as work-testing's WorkManagerTestInitHelper would (in-memory database, work run on the
 * calling thread), but keeps the library's own GreedyScheduler, whose delays wait on the main looper.
 */
public class TestWidgetApplication extends WidgetApplication {

    @Override
    public void onCreate() {
        // The device's network is validated, as WorkManager's CONNECTED constraint asks.
        ConnectivityManager connectivity = getSystemService(ConnectivityManager.class);
        Network network = connectivity.getActiveNetwork();
        NetworkCapabilities capabilities = new NetworkCapabilities(connectivity.getNetworkCapabilities(network));
        // A copy of the active network's capabilities with VALIDATED added, set back on the
        // network.
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(network, capabilities);
        // The WorkManager instance is static and outlives the app: tests call onCreate again, and
        // it is set up only once.
        if (WorkManagerImpl.getInstance() == null) {
            // Runnable::run executes work and tasks on the calling thread, with no pool.
            Configuration configuration = new Configuration.Builder()
                    .setExecutor(Runnable::run).setTaskExecutor(Runnable::run).build();
            WorkManagerImpl.setDelegate(new WorkManagerImpl(this, configuration,
                    new WorkManagerTaskExecutor(configuration.getTaskExecutor()), true));
        }
        // After the setup above, so WorkManager exists before the app queues its jobs.
        super.onCreate();
    }
}
