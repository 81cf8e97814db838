/*
 * Runs the account screen: the user's name and avatar, entries for relatives, password reset,
 * feedback, about and app update, and a logout button. onCreateView binds views and click handlers
 * through initView, and every onResume redraws the header and the update badge from the
 * UserCenterSDK login state and the cached version JSON. Changing the avatar goes through a popup,
 * a permission request, the camera or gallery, onActivityResult, a UCrop square crop, then
 * tryCompress on an IO thread and an upload. The update check uses the cached or freshly fetched
 * version, then offers to install a finished download or to start UpdateService. tmpSourcePath and
 * waitingDialog are shared between these steps and their later activity results.
 */
package com.dornenex.hetai_bleapi.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dornenex.hetai_bleapi.HealthApplication;
import com.dornenex.hetai_bleapi.R;
import com.dornenex.hetai_bleapi.activity.user.AboutUsActivity;
import com.dornenex.hetai_bleapi.activity.user.FeedbackActivity;
import com.dornenex.hetai_bleapi.activity.user.RelativesActivity;
import com.dornenex.hetai_bleapi.activity.user.view.LoginActivity;
import com.dornenex.hetai_bleapi.network.BaseSubscriber;
import com.dornenex.hetai_bleapi.network.UpdateService;
import com.dornenex.hetai_bleapi.network.entity.LatestAppVersionEntity;
import com.dornenex.hetai_bleapi.network.request.HeathMethods;
import com.dornenex.hetai_bleapi.utils.BitmapUtils;
import com.dornenex.hetai_bleapi.utils.SPUtils;
import com.dornenex.hetai_bleapi.utils.SystemUtils;
import com.dornenex.hetai_bleapi.utils.login.LoginInterceptor;
import com.dornenex.hetai_bleapi.wigdet.CircleImageView;
import com.dornenex.hetai_bleapi.wigdet.WaitingDialog;
import com.dornenex.hetai_bleapi.wigdet.user.NormalDialog;
import com.dornenex.hetai_bleapi.wigdet.user.PhotoSelectPopupWindows;
import com.zennotec.usercenter.sdk.UserCenterSDK;
import com.zennotec.usercenter.sdk.UserCenterService;
import com.zennotec.usercenter.sdk.network.bean.entity.AvatarPathEntity;
import com.zennotec.usercenter.sdk.tools.AppToast;
import com.zennotec.usercenter.sdk.tools.JsonUtils;
import com.orhanobut.logger.Logger;
import com.squareup.picasso.Picasso;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.trello.rxlifecycle.components.support.RxFragment;
import com.yalantis.ucrop.UCrop;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class UserFragment extends RxFragment {

    /**
     * The camera and gallery request codes must stay distinct from each other and from
     * UCrop.REQUEST_CROP, because onActivityResult tells all three results apart with a single
     * switch.
     */
    private final int CAMERA_CODE = 12001;
    private final int GALLERY_CODE = 12002;

    private CircleImageView mIvHead;
    private TextView mTvAccount;
    private FrameLayout mFlMember;
    private FrameLayout mFlResetPassword;
    private FrameLayout mFlSoftwareUpdate;
    private FrameLayout mFlFeedback;
    private FrameLayout mFlAboutUs;
    private Button mBtnLogout;

    /**
     * These two views form the new-version badge, which resetUI shows only when a cached server
     * version exists and differs from the installed version name.
     */
    private TextView mTvNewVersionText,mTvNewVersionSign;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redrawing on every resume lets the header catch up after login, profile editing or other
        // screens change the account.
        resetUI();
    }

    private void initView(View view) {
        // The waiting dialog is created here, so onActivityResult and tryCompress can rely on it
        // only after the view has been built.
        waitingDialog = new WaitingDialog(getActivity());
        mIvHead = (CircleImageView) view.findViewById(R.id.iv_head);
        mTvAccount = (TextView) view.findViewById(R.id.tv_account);
        mFlMember = (FrameLayout) view.findViewById(R.id.fl_member);
        mFlResetPassword = (FrameLayout) view.findViewById(R.id.fl_reset_password);
        mFlSoftwareUpdate = (FrameLayout) view.findViewById(R.id.fl_software_update);
        mFlFeedback = (FrameLayout) view.findViewById(R.id.fl_feedback);
        mFlAboutUs = (FrameLayout) view.findViewById(R.id.fl_about_us);
        mBtnLogout = (Button) view.findViewById(R.id.btn_logout);

        mTvNewVersionText = (TextView) view.findViewById(R.id.tv_new_version_text);
        mTvNewVersionSign = (TextView) view.findViewById(R.id.tv_new_version_sign);

        mIvHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoUserInfo();
            }
        });
        mTvAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target name is the package name plus a suffix constant, the same pattern
                // gotoResetPassword uses with ".Modify".
                LoginInterceptor.interceptor(getContext(), getContext().getPackageName() + LoginInterceptor.USER_INFO_EDIT, null);
            }
        });
        mFlResetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoResetPassword();
            }
        }); mFlSoftwareUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoCheckSoftwareVersion();
            }
        }); mFlFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoFeedback();
            }
        }); mFlAboutUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoAboutUs();
            }
        }); mFlMember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoRelativesMember();
            }
        }); mBtnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogoutDialog();
            }
        });
    }

    private void gotoResetPassword() {
        LoginInterceptor.interceptor(getContext(), getContext().getPackageName() + ".Modify", null);
    }

    private void gotoAboutUs() {
        startActivity(new Intent(getContext(), AboutUsActivity.class));
    }

    private void gotoFeedback() {
        startActivity(new Intent(getContext(), FeedbackActivity.class));
    }


    private void gotoRelativesMember() {
        startActivity(new Intent(getContext(), RelativesActivity.class));
    }

    /**
     * 检查软件升级
     */
    private void gotoCheckSoftwareVersion() {

        // While a download is in progress, a tap only shows a toast, so no second check or
        // download can start.
        if (HealthApplication.getUpdateState() == HealthApplication.UPDATE_DOWNLOADING) {
            AppToast.showToast("App正在下载中，请稍候");
        } else {

            // Version JSON already cached by SPUtils is used first. Only when it is null or empty
            // is the server queried, behind a waiting dialog that the subscriber below dismisses
            // on both success and error.
            String localString = SPUtils.getNetworkAppVersion();
            if (localString != null && !localString.equals("")) {
                LatestAppVersionEntity netLatestAppVersionEntity = JsonUtils.jsonToBean(localString, LatestAppVersionEntity.class);
                askForUpdate(netLatestAppVersionEntity);
            } else {
                final WaitingDialog wd = new WaitingDialog(getActivity());
                wd.show();
                BaseSubscriber<LatestAppVersionEntity> subscriber = new BaseSubscriber<LatestAppVersionEntity>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Only an unknown-host failure gets a network toast here; other errors are
                        // left to BaseSubscriber.onError, and the dialog is dismissed either way.
                        if (e instanceof UnknownHostException) {
                            AppToast.showToast(R.string.network_error);
                        }
                        if (wd != null && wd.isShowing()) {
                            wd.dismiss();
                        }
                    }

                    @Override
                    public void onNext(LatestAppVersionEntity results) {
                        askForUpdate(results);
                        if (wd != null && wd.isShowing()) {
                            wd.dismiss();
                        }
                    }
                };
                HeathMethods.getInstance().latestAppVersion(subscriber);
            }
        }
    }

    /**
     * 申请更新
     */
    private void askForUpdate(final LatestAppVersionEntity result){
        String version = SystemUtils.getVersionName(getContext());
        // The check is plain string equality of version names, so any difference counts as an
        // update. For example, "1.2.0" installed against "1.1.9" on the server still opens the
        // dialog, since no ordering is applied.
        if (version.equals(result.getVersion())) {
            AppToast.showToast(R.string.msg_app_is_latest);
        } else {
            final NormalDialog dialog = new NormalDialog(getActivity(), "软件更新", result.getDescription()
                    , getResources().getString(R.string.lb_update_next)
                    , getResources().getString(R.string.lb_update_now));
            // is_forced equal to 0 makes the update optional: the dialog can be cancelled and the
            // left button works. Any other value, such as 1, leaves the update button as the only
            // way out.
            dialog.setCancelable(result.getIs_forced() == 0);
            dialog.setCanceledOnTouchOutside(result.getIs_forced() == 0);
            dialog.setLeftEnable(result.getIs_forced() == 0);
            dialog.setLeftClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If an earlier download has already finished, the APK is installed directly
                    // instead of being downloaded again.
                    if (HealthApplication.getUpdateState() == HealthApplication.UPDATE_DOWNLOAD_COMPLETE) {
                        Intent installApkIntent = new Intent();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            File downloadFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "health" + result.getVersion() + ".apk");
                            Uri apkUri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".downloadProvider", downloadFile);
                            installApkIntent = new Intent(Intent.ACTION_VIEW);
                            installApkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            installApkIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            installApkIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                        } else {
                            installApkIntent.setAction(Intent.ACTION_VIEW);
                            installApkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            installApkIntent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/download/health" + result.getVersion() + ".apk")),
                                    "application/vnd.android.package-archive");
                        }
                        startActivity(installApkIntent);
                        dialog.dismiss();
                    } else {
                        // Write permission is requested before downloading. On denial a toast
                        // explains why, and the dialog closes in both outcomes.
                        RxPermissions rxPermissions = new RxPermissions(getActivity());
                        rxPermissions
                                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                .subscribe(new Action1<Boolean>() {
                                    @Override
                                    public void call(Boolean granted) {
                                        if (granted) {
                                            startDownloadAPK(result.getUrl(), result.getVersion(), result.getMd5());
                                        } else {
                                            AppToast.showToast(R.string.msg_update_write);
                                        }
                                        dialog.dismiss();
                                    }
                                });
                    }
                }
            });
            dialog.show();
        }
    }


    private void startDownloadAPK(String url, String version, String md5) {
        // UpdateService gets the download URL, version and checksum only through these extras,
        // keyed "url", "ver" and "md5".
        Intent intent = new Intent(getContext(), UpdateService.class);
        intent.putExtra("url", url);
        intent.putExtra("ver", version);
        intent.putExtra("md5", md5);
        getContext().startService(intent);

        AppToast.showToast("新版本开始下载");
    }

    /**
     * Set just before the camera is launched and read back in the CAMERA_CODE result, because the
     * captured image is located by this path rather than by the returned intent.
     */
    private String tmpSourcePath;

    private void crop(Uri sourceUri) {
        // The crop output always goes to avatar.jpg in the external cache. Any earlier file is
        // deleted first, so an old crop cannot be mistaken for the new one.
        File file = new File(getActivity().getExternalCacheDir(), "avatar.jpg");
        if (file.exists()) {
            file.delete();
        }
        Uri outUri = Uri.fromFile(file);
        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        // Together with the 1:1 ratio below, this yields a square JPEG of at most 500 by 500
        // pixels.
        options.withMaxResultSize(500, 500);

        UCrop crop = UCrop.of(sourceUri, outUri)
                .withAspectRatio(1, 1)
                .withOptions(options);
        // UCrop is started on the activity, so the REQUEST_CROP case below is reached only if the
        // host activity passes that result on to this fragment.
        crop.start(getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled or failed results, including a cancelled crop, are ignored and leave the
        // avatar unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CAMERA_CODE: {
                    // The camera was told to write into the file at tmpSourcePath, so the source
                    // is read from there and not from data.
                    crop(Uri.fromFile(new File(tmpSourcePath)));
                }
                break;
                case GALLERY_CODE: {
                    // The gallery picker returns the chosen image's URI in data, and it is cropped
                    // directly.
                    Uri sourceUri = data.getData();
                    crop(sourceUri);
                }
                break;
                case UCrop.REQUEST_CROP: {
                    Uri cropedUri = UCrop.getOutput(data);
                    // The dialog shown here is dismissed by tryCompress on upload success, upload
                    // error or compression failure.
                    waitingDialog.show();
                    tryCompress(cropedUri);
                }
                break;
                default: {
                }
            }
        }
    }


    private void gotoUserInfo() {
        // Signed-in users get the camera or gallery choice for a new avatar; others are sent to
        // the login screen.
        if(UserCenterSDK.isLogin()){
            showPhotoSelectPopup();
        }else {
            startActivity(new Intent(getContext(),LoginActivity.class));
        }
    }


    private WaitingDialog waitingDialog;

    private void showLogoutDialog() {
        final NormalDialog dialog = new NormalDialog(getActivity(),
                getResources().getString(R.string.logout_title),
                getResources().getString(R.string.logout_context),
                getResources().getString(R.string.msg_cancel),
                getResources().getString(R.string.msg_confirm));
        dialog.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // resetUI is called right away because onResume does not fire while the fragment
                // stays on screen, and the header would otherwise still show the old account.
                UserCenterSDK.logout();
                resetUI();
            }
        });
        dialog.show();
    }

    private void showPhotoSelectPopup() {
        PhotoSelectPopupWindows popupWindows = new PhotoSelectPopupWindows(getActivity());
        popupWindows.setListener(new PhotoSelectPopupWindows.OnClickListener() {
            @Override
            public void fromCamera() {
                takePicToUpload();
            }

            @Override
            public void fromGallery() {
                selectPicToUpload();
            }
        });
        // The popup is placed at the bottom centre of the window that holds mIvHead.
        popupWindows.showAtLocation(mIvHead, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private void takePicToUpload() {
        // An empty Observable observed on the main thread runs doOnCompleted in a later
        // main-thread pass, and that is where the camera permission request is made.
        Observable.empty()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        RxPermissions rxPermissions = new RxPermissions(getActivity());
                        rxPermissions
                                .request(Manifest.permission.CAMERA)
                                .subscribe(new Action1<Boolean>() {
                                    @Override
                                    public void call(Boolean granted) {
                                        if (granted) {
                                            // The avatars folder under the external cache is
                                            // created if missing. An old avatar_source.png is
                                            // deleted so the camera writes a fresh file.
                                            File dir = new File(getActivity().getExternalCacheDir()  + "/avatars");
                                            if(!dir.exists()){
                                                dir.mkdir();
                                            }
                                            File file = new File(dir, "avatar_source.png");
                                            if (file.exists()) {
                                                file.delete();
                                            }
                                            tmpSourcePath = file.getAbsolutePath();
                                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                                            Uri outUri;
                                            // From Android N on, the camera app gets a content URI
                                            // from the ".fileprovider" authority, which is
                                            // separate from the ".downloadProvider" authority used
                                            // for the APK.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                                outUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", file);
                                            } else {
                                                outUri = Uri.fromFile(file);
                                            }
                                            intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
                                            startActivityForResult(intent, CAMERA_CODE);
                                        } else {
                                            AppToast.showToast(R.string.msg_need_carmer_permission);
                                        }
                                    }
                                });
                    }
                })
                .subscribe();
    }

    private void selectPicToUpload() {
        Observable.empty()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        RxPermissions rxPermissions = new RxPermissions(getActivity());
                        rxPermissions
                                .request(Manifest.permission.READ_EXTERNAL_STORAGE)
                                .subscribe(new Action1<Boolean>() {
                                    @Override
                                    public void call(Boolean granted) {
                                        if (granted) {
                                            Intent intent = new Intent();
                                            intent.setType("image/*");
                                            intent.setAction(Intent.ACTION_GET_CONTENT);
                                            startActivityForResult(intent, GALLERY_CODE);
                                        } else {
                                            AppToast.showToast(R.string.msg_need_storage_permission);
                                        }
                                    }
                                });
                    }
                })
                .subscribe();
    }



    /**
     * When signed in, the label shows the first non-empty value of nickname, masked phone, email
     * and username, or else blank. When signed out, the default avatar is shown and the member,
     * password and logout entries are hidden.
     */
    private void resetUI() {
        if (UserCenterSDK.isLogin()) {
            Logger.json(JsonUtils.objectToJson(UserCenterSDK.getUserInfo()));
            String phone = UserCenterSDK.getUserInfo().getPhone();
            String phoneHide = "";
            // Only an 11-character phone is masked: "13812345678" becomes "138" + "****" + "5678".
            // Phones of any other length leave phoneHide empty, so they are skipped in the choice
            // below.
            if(phone != null && phone.length() == 11){
                phoneHide = phone.substring(0,3) + "****" + phone.substring(7);
            }
            String nickName = UserCenterSDK.getUserInfo().getProfile().getNickname();;
            String email = UserCenterSDK.getUserInfo().getEmail();
            String username = UserCenterSDK.getUserInfo().getUsername();
            if(nickName != null && !nickName.equals("")){
                mTvAccount.setText(nickName);
            }else if(phoneHide != null && !phoneHide.equals("")){
                mTvAccount.setText(phoneHide);
            }else if(email != null && !email.equals("")){
                mTvAccount.setText(email);
            }else if(username != null && !username.equals("")){
                mTvAccount.setText(username);
            }else{
                mTvAccount.setText("");
            }

            try{
            // Any exception while loading the avatar signs the user out. The recursive call is
            // then expected to take the signed-out branch and show the default picture.
            Picasso.with(getContext())
                    .load(UserCenterSDK.getUserInfo().getAvatar())
                    .error(R.drawable.ic_headpic_unlogin)
                    .placeholder(R.drawable.ic_headpic_unlogin)
                    .into(mIvHead);
            }catch (Exception e){
                UserCenterSDK.logout();
                resetUI();
            }

            mFlMember.setVisibility(View.VISIBLE);
            mFlResetPassword.setVisibility(View.VISIBLE);
            mBtnLogout.setVisibility(View.VISIBLE);
        } else {
            mTvAccount.setText(R.string.not_login);
            mIvHead.setImageResource(R.drawable.ic_headpic_unlogin);
            mFlMember.setVisibility(View.GONE);
            mFlResetPassword.setVisibility(View.GONE);
            mBtnLogout.setVisibility(View.GONE);
        }

        // The badge uses the same cached version JSON and string comparison as the update check,
        // and stays hidden when nothing is cached.
        String localString = SPUtils.getNetworkAppVersion();
        if (localString != null && !localString.equals("")) {
            LatestAppVersionEntity netApp = JsonUtils.jsonToBean(localString, LatestAppVersionEntity.class);
            String version = SystemUtils.getVersionName(getContext());
            if(version.equals(netApp.getVersion())){
                mTvNewVersionSign.setVisibility(View.GONE);
                mTvNewVersionText.setVisibility(View.GONE);
            }else{
                mTvNewVersionSign.setVisibility(View.VISIBLE);
                mTvNewVersionText.setVisibility(View.VISIBLE);
            }
        }else{
            mTvNewVersionSign.setVisibility(View.GONE);
            mTvNewVersionText.setVisibility(View.GONE);
        }


    }

    /**
     * Decodes the cropped image on an IO thread, passes it through BitmapUtils.compress and
     * overwrites the same file as JPEG. The file URI is then emitted on the main thread, where the
     * image is uploaded with the user token. A successful upload loads the returned avatar URL
     * into mIvHead. The input must be a file: URI, which the crop output from Uri.fromFile is,
     * because new File(URI) accepts nothing else.
     */
    private void tryCompress(Uri sourceUri) {

        Observable.just(sourceUri)
                .flatMap(new Func1<Uri, Observable<Uri>>() {
                    @Override
                    public Observable<Uri> call(Uri uri) {
                        try {
                            Bitmap sourceBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
                            sourceBitmap = BitmapUtils.compress(sourceBitmap);

                            URI sourceFileUri = new URI(uri.toString());
                            File sourceFile = new File(sourceFileUri);
                            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(sourceFile));
                            // Quality 100 keeps JPEG loss low, so any size reduction comes from
                            // the 500-pixel crop limit and BitmapUtils.compress.
                            sourceBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                            bos.flush();
                            bos.close();
                            return Observable.just(Uri.fromFile(sourceFile));
                        } catch (IOException e) {
                            e.printStackTrace();
                            return Observable.error(e);
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                            return Observable.error(e);
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Uri>() {
                    @Override
                    public void call(Uri outPath) {

                        // Upload failures only dismiss the dialog and defer to BaseSubscriber, so
                        // the old avatar stays in place.
                        UserCenterService.getInstance().uploadAvatar(new BaseSubscriber<AvatarPathEntity>() {
                            @Override
                            public void onError(Throwable e) {
                                waitingDialog.dismiss();
                                super.onError(e);
                            }

                            @Override
                            public void onNext(AvatarPathEntity avatarPathEntity) {
                                waitingDialog.dismiss();
                                Picasso.with(getActivity())
                                        .load(avatarPathEntity.getAvatar())
                                        .into(mIvHead);
                            }
                        }, UserCenterSDK.getUserToken(),outPath);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // This path covers I/O and URI errors returned from flatMap, and anything
                        // else thrown while decoding or writing the image.
                        waitingDialog.dismiss();
                        AppToast.showToast("图片压缩失败");
                        throwable.printStackTrace();
                    }
                });
    }


}
