/*
 * Downloads an APK through the system DownloadManager, checks its MD5, then opens the package
 * installer. onStartCommand reads url, ver and md5 from the start intent, rejects a ver that would
 * turn the file name into a path, registers a receiver for download-complete broadcasts and calls
 * startDownload to queue the request. The receiver rebuilds the same file name and compares
 * checksums. It then either launches the installer or resets HealthApplication's update state, and
 * both paths stop the service. onDestroy unregisters the receiver if one was registered.
 */
package com.dornenex.hetai_bleapi.network;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.content.FileProvider;

import com.dornenex.hetai_bleapi.HealthApplication;
import com.dornenex.hetai_bleapi.utils.FileUtils;
import com.zennotec.usercenter.sdk.tools.AppToast;

import java.io.File;

public class UpdateService extends Service {
    private String mUrl;
    private String mVer;
    private String mMd5;
    private DownloadManager dm;
    private BroadcastReceiver receiver;

    public UpdateService() {

    }


    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent!=null){
            mUrl=intent.getStringExtra("url");
            mVer=intent.getStringExtra("ver");
            mMd5=intent.getStringExtra("md5");
            // The version is pasted into the file name, so a value holding a path separator would
            // point outside the download folder. Such input stops the service before any receiver
            // is registered. For example, ver "1.2" gives "health1.2.apk", which passes.
            if(!isPlainFileName("health"+mVer+".apk")){
                AppToast.showToast("下载启动失败，请重试");
                stopSelf();
                return START_NOT_STICKY;
            }
            // Runs on every ACTION_DOWNLOAD_COMPLETE broadcast. The incoming intent parameter is
            // reused to hold the install intent.
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    HealthApplication.setUpdateState(HealthApplication.UPDATE_DOWNLOAD_COMPLETE);
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                        File file=new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),"health"+mVer+".apk");
                        if(FileUtils.getFileMD5(file).equals(mMd5)){
                            Uri apkUri= FileProvider.getUriForFile(context,getPackageName()+".downloadProvider",file);
                            intent=new Intent(Intent.ACTION_VIEW);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.setDataAndType(apkUri,"application/vnd.android.package-archive") ;
                        }else{
                         // On a checksum mismatch, this undoes the complete state set above and
                         // stops without launching the installer.
                         HealthApplication.setUpdateState(HealthApplication.NO_UPDATE_DOWNLOAD);
                         AppToast.showToast("文件下载出错，请重试");
                         UpdateService.this.stopSelf();
                         return;
                        }

                    }else{
                        File file=new File(Environment.getExternalStorageDirectory()+"/download/"+"health"+mVer+".apk");
                        String filemd5=FileUtils.getFileMD5(file);
                        if(filemd5.equals(mMd5)){
                            intent=new Intent(Intent.ACTION_VIEW);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive") ;
                        }else{
                            HealthApplication.setUpdateState(HealthApplication.NO_UPDATE_DOWNLOAD);
                            AppToast.showToast("文件下载出错，请重试");
                            UpdateService.this.stopSelf();
                            return;
                        }
                    }
                    // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a
                    // service context.
                    startActivity(intent);
                    UpdateService.this.stopSelf();
                }
            };
            IntentFilter filter=new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            registerReceiver(receiver,filter);
            startDownload();
        }else{
            AppToast.showToast("下载启动失败，请重试");
        }
        // Not sticky, so the system does not recreate the service after its process is killed.
        return START_NOT_STICKY;
    }
    @Override
    public void onDestroy() {
        if(receiver!=null){
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }
    /**
     * True only when the name has no backslash and File.getName leaves it whole, which means it
     * has no forward-slash path part. "health1.2.apk" passes and "health../a.apk" fails.
     */
    private static boolean isPlainFileName(String name) {
        return name.indexOf('\\') < 0 && name.equals(new File(name).getName());
    }
    private void startDownload() {
        // Deletes a leftover file of the same name before the new request is queued.
        File file= new File(Environment.getExternalStorageDirectory()+"/download/"+"health"+mVer+".apk");
        if(file.exists()){
            file.delete();
        }
        dm= (DownloadManager) getSystemService(Service.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(mUrl));
        request.setMimeType("application/vnd.android.package-archive");
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,"health"+mVer+".apk");
        HealthApplication.setUpdateState(HealthApplication.UPDATE_DOWNLOADING);
        dm.enqueue(request);
    }
}
