/*
 * Sets up process-wide state when the app starts. It creates the local broadcast manager, binds
 * the Bluetooth and device services, inits the network helpers with the device locale and fetches
 * the latest app version into SPUtils. It then starts Fresco and inits UserCenterSDK from manifest
 * meta-data. When no data version is stored, it unzips the bundled data.zip asset and records that
 * version. The public static service fields stay null until the bind callbacks below fire, which
 * happens after onCreate returns, so callers must check them before use.
 */
package com.dornenex.hetai_bleapi;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.dornenex.hetai_bleapi.device.DeviceService;
import com.dornenex.hetai_bleapi.network.entity.LatestAppVersionEntity;
import com.dornenex.hetai_bleapi.network.request.DownloadMethods;
import com.dornenex.hetai_bleapi.network.request.HeathMethods;
import com.dornenex.hetai_bleapi.utils.BloodPressureUtils;
import com.dornenex.hetai_bleapi.utils.SPUtils;
import com.dornenex.hetai_bleapi.utils.ZIP;
import com.zennotec.services.bluetooth.BluetoothService;
import com.zennotec.usercenter.sdk.UserCenterSDK;
import com.zennotec.usercenter.sdk.tools.JsonUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.util.Locale;

import rx.Subscriber;

public class HealthApplication extends Application {
    /**
     * Read from the manifest meta-data in onCreate and passed on to UserCenterSDK.init.
     */
    private static String CLIENT_ID, CLIENT_SECRET;
    private static int SERVER_MODE;
    /**
     * Possible values of update_state, which starts at NO_UPDATE_DOWNLOAD and is changed only
     * through setUpdateState; being static, it resets whenever the process restarts.
     */
    public static final int NO_UPDATE_DOWNLOAD = -1;
    public static final int UPDATE_DOWNLOADING = 1;
    public static final int UPDATE_DOWNLOAD_COMPLETE = 2;

    /**
     * Set by the matching ServiceConnection once the bind completes and cleared to null on
     * disconnect, so it can be null at any time.
     */
    public static BluetoothService bluetoothService;
    public static DeviceService deviceService;

    public static LocalBroadcastManager localBroadcastManager;

    private static int update_state = NO_UPDATE_DOWNLOAD;

    public static int getUpdateState() {
        return update_state;
    }

    public static void setUpdateState(int update_state) {
        HealthApplication.update_state = update_state;
    }

    @Override
    public void onCreate() {
        MobclickAgent.setCatchUncaughtExceptions(true);
        localBroadcastManager = LocalBroadcastManager.getInstance(getBaseContext());
        // Binding is asynchronous; BIND_AUTO_CREATE starts each service if needed, and the binder
        // arrives later through serviceConnection or deviceConnection.
        bindService(new Intent(getBaseContext(), BluetoothService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        bindService(new Intent(getBaseContext(), DeviceService.class), deviceConnection, Context.BIND_AUTO_CREATE);

        super.onCreate();
        SPUtils.init(this);
        // Builds a tag such as "en-US" from language and country; with no country set, the result
        // ends in a bare dash, e.g. "en-".
        String language = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
        HeathMethods.getInstance().init(language);
        DownloadMethods.getInstance().init();
        // Only onNext acts: the version result is stored in SPUtils as JSON, while errors and
        // completion are ignored, so a failed fetch leaves the stored value unchanged.
        HeathMethods.getInstance().latestAppVersion(new Subscriber<LatestAppVersionEntity>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(LatestAppVersionEntity result) {
                SPUtils.setNetworkAppVersion(JsonUtils.objectToJson(result));
            }
        });

        Fresco.initialize(this);
        try {
            ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            CLIENT_ID = applicationInfo.metaData.getString("CLIENT_ID");
            CLIENT_SECRET = applicationInfo.metaData.getString("CLIENT_SECRET");
            // SERVER_MODE falls back to 1 when the key is absent.
            SERVER_MODE = applicationInfo.metaData.getInt("SERVER_MODE", 1);
            UserCenterSDK.init(this, SERVER_MODE, CLIENT_ID, CLIENT_SECRET, false);
            // Bundle.getInt returns 0 for a missing key, so without LAST_DATA the unzip target
            // would be files/data/0.
            int lastData = applicationInfo.metaData.getInt("LAST_DATA");
            String lastDataStr = "" + lastData;
            String ver = SPUtils.getDataVersion();
            // An empty stored version means the bundled data has not been unpacked yet.
            if (ver.equals("")) {
                String dir = getFilesDir() + "/data/" + lastDataStr;
                InputStream dataStream = getAssets().open("data.zip");
                // The version is saved only after UnZipFolder returns; if it throws, the catch
                // below skips setDataVersion and the unzip is tried again on the next launch.
                ZIP.UnZipFolder(dataStream, dir);
                SPUtils.setDataVersion(lastDataStr);

            }
            // These run only if every step above in the try succeeded; any earlier exception skips
            // both calls.
            BloodPressureUtils.setLevelDesc(getBaseContext());
            BloodPressureUtils.setDefaultSystolic(getBaseContext());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The instanceof check guards the cast; a binder of any other type leaves
            // bluetoothService unset.
            if (service instanceof BluetoothService.LocalBinder) {
                bluetoothService = ((BluetoothService.LocalBinder) service).getService();
                //初始化蓝牙
                bluetoothService.initialize(BluetoothService.SERVICE_TYPE_MULTI);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            bluetoothService = null;
        }
    };

    private ServiceConnection deviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Same guard as the Bluetooth connection: deviceService is set only for a
            // DeviceService.LocalBinder.
            if (service instanceof DeviceService.LocalBinder) {
                deviceService = ((DeviceService.LocalBinder) service).getService();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            deviceService = null;
        }
    };
}
