/*
 * Activity screen that shows the signed-in user's account, avatar and profile fields and lets each
 * field be edited. Each tap opens a picker or dialog seeded with the current on-screen value. On
 * completion the picker builds a ModifyUserInfoBody carrying just that one field and passes it to
 * the presenter. The presenter answers through showUserInfo, reloadUserInfo and reloadAvatar. A
 * new avatar moves through a permission request, the camera or gallery, a square UCrop crop and a
 * recompression on an IO thread before presenter.uploadAvatar. The camera photo's path lives in
 * tmpSourcePath between takePicToUpload and onActivityResult, and it survives recreation through
 * the saved instance state.
 */
package com.dornenex.hetai_bleapi.activity.user.view;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornenex.hetai_bleapi.R;
import com.dornenex.hetai_bleapi.activity.user.presenter.IUserInfoEditPresenter;
import com.dornenex.hetai_bleapi.activity.user.presenter.UserInfoEditPresenter;
import com.dornenex.hetai_bleapi.utils.BitmapUtils;
import com.dornenex.hetai_bleapi.wigdet.user.BaseDialog;
import com.dornenex.hetai_bleapi.wigdet.user.BasePopupWindow;
import com.dornenex.hetai_bleapi.wigdet.user.BirthdaySelectPopupWindows;
import com.dornenex.hetai_bleapi.wigdet.user.HeightSelectPopupWindows;
import com.dornenex.hetai_bleapi.wigdet.user.NicknameEditorDialog;
import com.dornenex.hetai_bleapi.wigdet.user.NormalDialog;
import com.dornenex.hetai_bleapi.wigdet.user.PhotoSelectPopupWindows;
import com.dornenex.hetai_bleapi.wigdet.user.SexSelectPopupWindows;
import com.dornenex.hetai_bleapi.wigdet.user.WeightSelectPopupWindows;
import com.zennotec.usercenter.sdk.UserCenterSDK;
import com.zennotec.usercenter.sdk.network.bean.body.ModifyUserInfoBody;
import com.zennotec.usercenter.sdk.network.bean.entity.UserEntity;
import com.zennotec.usercenter.sdk.network.bean.entity.UserInfoEntity;
import com.zennotec.usercenter.sdk.tools.AppToast;
import com.squareup.picasso.Picasso;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.yalantis.ucrop.UCrop;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 用户资料修改
 */

public class UserInfoEditActivity extends BaseSDKActivity implements IUserInfoEditView {
  private View parent;
  // 头像
  private ImageView mIvUserAvatar;
  // 返回
  private ImageView mIvBack;
  // 手机号
  private TextView mTvAccount;
  // 昵称
  private TextView mTvNickname;
  // 性别
  private TextView mTvSex;
  // 生日
  private TextView mTvBirthday;
  // 身高
  private TextView mTvHeight;
  // 体重
  private TextView mTvWeight;
  // 昵称区域
  private RelativeLayout mRlNickname;
  // 性别区域
  private RelativeLayout mRlSex;
  // 生日
  private RelativeLayout mRlBirthday;
  // 身高
  private RelativeLayout mRlHeight;
  // 体重
  private RelativeLayout mRlWeight;
  // 退出登录
  private Button mBtnLogout;

  /**
   * Created in onCreate before initView, so every click handler and picker callback can rely on it
   * being set.
   */
  private IUserInfoEditPresenter presenter;
  /**
   * Request codes that onActivityResult uses to tell a camera result from a gallery result; they
   * differ from each other so the switch cases stay unambiguous.
   */
  final private int CAMERA_CODE = 0X2EE1;
  final private int GALLERY_CODE = 0X2EE2;
  //拍照图片临时保存的位置
  private String tmpSourcePath;

  // 裁剪图片
  private void crop(Uri sourceUri) {
    // The result goes to avatar.jpg in the external cache directory; a leftover from an earlier
    // crop is deleted first so UCrop writes a fresh result.
    File file = new File(getExternalCacheDir(), "avatar.jpg");
    if (file.exists()) file.delete();
    Uri destinationUri = Uri.fromFile(file);
    UCrop.Options options = new UCrop.Options();
    options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
    // Caps the cropped image at 500 by 500 pixels; with the 1:1 ratio below the avatar is at most
    // 500 pixels square.
    options.withMaxResultSize(500, 500);
    // UCrop reports back through onActivityResult with UCrop.REQUEST_CROP, and the crop is then
    // recompressed and uploaded.
    UCrop.of(sourceUri, destinationUri)
      .withAspectRatio(1, 1)
      .withOptions(options)
      .start(UserInfoEditActivity.this);
  }

  @Override
  public void reloadAvatar(String url) {
    // The same drawable serves as placeholder while loading and as fallback on error, so a missing
    // or failed avatar URL still shows the default picture.
    Picasso.with(getBaseContext()).load(url)
      .error(R.drawable.ic_pick_avatar)
      .placeholder(R.drawable.ic_pick_avatar)
      .into(mIvUserAvatar);
  }

  @Override
  public void reloadUserInfo(UserInfoEntity userInfo) {
    // Only fields that are non-null update their views, so a response carrying just the one
    // modified field leaves the other rows as they were.
    if (userInfo != null) {
      if (userInfo.getNickname() != null) {
        mTvNickname.setText(userInfo.getNickname());
      }
      if (userInfo.getBirthday() != null) {
        mTvBirthday.setText(userInfo.getBirthday());
      }
      if (userInfo.getSex() != null) {
        // A sex value of "1" shows the first entry of the sex array; any other non-null value
        // shows the second.
        mTvSex.setText(userInfo.getSex().equals("1") ? getResources().getStringArray(R.array.sex)[0]
          : getResources().getStringArray(R.array.sex)[1]);
      }
      if (userInfo.getHeight() != null) {
        mTvHeight.setText(userInfo.getHeight() + getResources().getString(R.string.unit_cm));
      }
      if (userInfo.getWeight() != null) {
        mTvWeight.setText(userInfo.getWeight() + getResources().getString(R.string.unit_kg));
      }
    }
  }

  @Override
  public void showUserInfo(UserEntity userEntity) {
    reloadAvatar(userEntity.getAvatar());
    String account = userEntity.getPhone();
    // Masks the middle of the phone number, keeping the first three characters and everything from
    // index 7 on, e.g. 12345678901 becomes 123****8901. A phone string shorter than seven
    // characters would make substring throw.
    account = account.substring(0, 3) + "****" + account.substring(7);
    mTvAccount.setText(account);
    UserEntity.ProfileBean profile;
    // A null profile is swapped for a new ProfileBean so the getter calls below are never made on
    // null.
    if (userEntity.getProfile() == null) {
      profile = new UserEntity.ProfileBean();
    } else {
      profile = userEntity.getProfile();
    }
    mTvNickname.setText(profile.getNickname() == null ? "" : profile.getNickname());
    // Null sex shows an empty string; otherwise it follows the same "1"-to-first-entry rule as
    // reloadUserInfo.
    mTvSex.setText(profile.getSex() == null ? "" : profile.getSex().equals("1")
      ? getResources().getStringArray(R.array.sex)[0]
      : getResources().getStringArray(R.array.sex)[1]);
    mTvBirthday.setText(profile.getBirthday() == null ? "" : profile.getBirthday());
    mTvHeight.setText(profile.getHeight() == null ? "" :
      profile.getHeight() + getResources().getString(R.string.unit_cm));
    mTvWeight.setText(profile.getWeight() == null ? "" :
      profile.getWeight() + getResources().getString(R.string.unit_kg));
  }

  private void initView() {
    mIvUserAvatar = findViewById(R.id.iv_user_avatar);
    mIvBack = findViewById(R.id.iv_back);
    mTvAccount = findViewById(R.id.tv_account);
    mTvNickname = findViewById(R.id.tv_nickname);
    mTvSex = findViewById(R.id.tv_sex);
    mTvBirthday = findViewById(R.id.tv_birthday);
    mTvHeight = findViewById(R.id.tv_height);
    mTvWeight = findViewById(R.id.tv_weight);
    mRlNickname = findViewById(R.id.rl_nickname);
    mRlSex = findViewById(R.id.rl_sex);
    mRlBirthday = findViewById(R.id.rl_birthday);
    mRlHeight = findViewById(R.id.rl_height);
    mRlWeight = findViewById(R.id.rl_weight);
    mBtnLogout = findViewById(R.id.btn_logout);
    parent = findViewById(R.id.frameLayout3);

    mIvUserAvatar.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // show photo selected dialog
        showPhotoSelectPopup();
      }
    });
    mIvBack.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
    mRlNickname.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Each editor is seeded with the text currently on screen, which may be an empty string if
        // the profile had no value.
        showNicknameEditorDialog(mTvNickname.getText().toString());
      }
    });
    mRlBirthday.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showBirthdayDialog(mTvBirthday.getText().toString());
      }
    });
    mRlSex.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showSexSelectDialog(mTvSex.getText().toString());
      }
    });
    mRlHeight.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        String height = mTvHeight.getText().toString();
        // A value ending in the unit text has its last two characters removed, which assumes the
        // unit string is two characters long. Anything else, such as an empty row, falls back to
        // 175 as the picker's starting value.
        height = height.endsWith(getResources().getString(R.string.unit_cm)) ?
          height.substring(0, height.length() - 2) : "175";
        showHeightDialog(height);
      }
    });
    mRlWeight.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        String weight = mTvWeight.getText().toString();
        // Same stripping as for height; an empty or unitless row starts the picker at 70.
        weight = weight.endsWith(getResources().getString(R.string.unit_kg)) ?
          weight.substring(0, weight.length() - 2) : "70";
        showWeightDialog(weight);
      }
    });
    mBtnLogout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showLogoutDialog();
      }
    });
  }

  private void showPhotoSelectPopup() {
    PhotoSelectPopupWindows popupWindow = new PhotoSelectPopupWindows(this);
    popupWindow.setListener(new PhotoSelectPopupWindows.OnClickListener() {
      @Override
      public void fromCamera() {
        takePicToUpload();
      }

      @Override
      public void fromGallery() {
        selectPicToUpload();
      }
    });
    // Anchored to the frameLayout3 view and shown at the bottom centre of the window.
    popupWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
  }

  /**
   * 相册选择
   */
  private void selectPicToUpload() {
    // The empty Observable completes at once, and observeOn hands that completion to the main
    // thread. The doOnCompleted action therefore starts the permission request on the main thread.
    Observable.empty().observeOn(AndroidSchedulers.mainThread())
      .doOnCompleted(new Action0() {
        @Override
        public void call() {
          RxPermissions rxPermissions = new RxPermissions(UserInfoEditActivity.this);
          rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE)
            .subscribe(new Action1<Boolean>() {
              @Override
              public void call(Boolean granted) {
                // Only a granted read-storage permission opens the system content picker for any
                // image type; a refusal shows a toast and nothing else.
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
      }).subscribe();
  }

  /**
   * 进行拍照操作
   */
  private void takePicToUpload() {
    Observable.empty().observeOn(AndroidSchedulers.mainThread())
      .doOnCompleted(new Action0() {
        @Override
        public void call() {
          RxPermissions rxPermissions = new RxPermissions(UserInfoEditActivity.this);
          rxPermissions.request(Manifest.permission.CAMERA)
            .subscribe(new Action1<Boolean>() {
              @Override
              public void call(Boolean granted) {
                if (granted) {
                  // Photos go into an avatars folder under the external cache directory; mkdir
                  // creates only this last level, so the cache directory must already exist.
                  File tempPhoto = new File(getExternalCacheDir() + "/avatars");
                  if (!tempPhoto.exists()) tempPhoto.mkdir();
                  File file = new File(tempPhoto, "avatar_source.png");
                  // An old photo is removed first so the camera writes a fresh file at a known
                  // path.
                  if (file.exists()) {
                    file.delete();
                  }
                  // Stored in a field because the camera result intent is not used to locate the
                  // photo; onActivityResult rebuilds the file URI from this path.
                  tmpSourcePath = file.getAbsolutePath();
                  Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                  intent.putExtra(
                    MediaStore.EXTRA_OUTPUT,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                      FileProvider.getUriForFile(UserInfoEditActivity.this,
                        getPackageName() + ".fileprovider", file)
                      : Uri.fromFile(file));
                  startActivityForResult(intent, CAMERA_CODE);
                } else {
                  AppToast.showToast(R.string.msg_need_carmer_permission);
                }
              }
            });
        }
      }).subscribe();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // The camera may outlive this screen; the recreated one needs the photo's path.
    outState.putString("tmpSourcePath", tmpSourcePath);
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    // The framework only calls this when a saved state exists, so the bundle is non-null here.
    tmpSourcePath = savedInstanceState.getString("tmpSourcePath");
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Cancelled or failed results, including a cancelled crop, fall through without any action.
    if (resultCode == Activity.RESULT_OK) {
      switch (requestCode) {
        case GALLERY_CODE:
          // The gallery returns the chosen image's URI in the result intent.
          crop(data.getData());
          break;
        case CAMERA_CODE:
          // Relies on tmpSourcePath set in takePicToUpload, or restored after recreation, since
          // the camera wrote to that file.
          crop(Uri.fromFile(new File(tmpSourcePath)));
          break;
        case UCrop.REQUEST_CROP:
          Uri resultUri = UCrop.getOutput(data);
          // The waiting indicator shown here is hidden in both the success and error callbacks of
          // tryCompress.
          showWaiting();
          tryCompress(resultUri);
          break;
        default:
          break;
      }
    }
  }

  // 重新压缩
  private void tryCompress(Uri uri) {
    // Decoding and rewriting the image runs on an IO thread via subscribeOn. Results come back on
    // the main thread so the presenter call and UI updates happen there.
    Observable.just(uri)
      .flatMap(new Func1<Uri, Observable<Uri>>() {
        @Override
        public Observable<Uri> call(Uri uri) {
          try {
            Bitmap sourceBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
            Bitmap bitmap = BitmapUtils.compress(sourceBitmap);
            // Converting to a java.net.URI and then a File needs a file: scheme URI. That holds
            // because crop always writes to a Uri.fromFile destination, so the compressed image
            // overwrites the cropped file in place.
            File file = new File(new URI(uri.toString()));
            OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(file));
            try {
              // Re-encodes the compressed bitmap as JPEG at quality 100; any size reduction comes
              // from BitmapUtils.compress, not from this quality setting.
              bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
              outputStream.flush();
            } finally {
              // Closing in finally releases the stream even when compress or flush throws; the
              // IOException still reaches the catch below.
              outputStream.close();
            }
            Log.d("UserInfoEditActivity", "file.getAbsoluteFile():" + file.getAbsoluteFile());
            return Observable.just(Uri.fromFile(file));
          } catch (IOException e) {
            e.printStackTrace();
            // I/O or URI errors are turned into an error emission, so the error callback hides the
            // waiting indicator and shows a toast.
            return Observable.error(e);
          } catch (URISyntaxException e) {
            e.printStackTrace();
            return Observable.error(e);
          }
        }
      }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
      .subscribe(new Action1<Uri>() {
        @Override
        public void call(Uri uri) {
          // The upload is handed to the presenter before the waiting indicator is hidden; the
          // presenter alone decides how upload progress and results appear.
          presenter.uploadAvatar(uri);
          hiddenWaiting();
        }
      }, new Action1<Throwable>() {
        @Override
        public void call(Throwable throwable) {
          hiddenWaiting();
          AppToast.showToast("图片压缩失败");
          throwable.printStackTrace();
        }
      });
  }

  /**
   * 显示生日修改对话框
   */
  private void showBirthdayDialog(String birthday) {
    BirthdaySelectPopupWindows popupWindows = new BirthdaySelectPopupWindows(this, birthday);
    popupWindows.setListener(new BasePopupWindow.OnCompleteListener() {
      @Override
      public void onComplete(String birthday) {
        // Only the birthday is set on the body, so the request carries that single change; the
        // height, weight and sex dialogs follow the same pattern.
        ModifyUserInfoBody modifyUserInfoBody = new ModifyUserInfoBody();
        modifyUserInfoBody.setBirthday(birthday);
        presenter.modifyUserInfo(modifyUserInfoBody);
      }
    });
    popupWindows.show(parent);
  }

  private void showHeightDialog(String height) {
    HeightSelectPopupWindows popupWindows = new HeightSelectPopupWindows(this, height);
    popupWindows.setListener(new BasePopupWindow.OnCompleteListener() {
      @Override
      public void onComplete(String height) {
        ModifyUserInfoBody modifyUserInfoBody = new ModifyUserInfoBody();
        modifyUserInfoBody.setHeight(height);
        presenter.modifyUserInfo(modifyUserInfoBody);
      }
    });
    popupWindows.show(parent);
  }

  private void showWeightDialog(String weight) {
    WeightSelectPopupWindows popupWindows = new WeightSelectPopupWindows(this, weight);
    popupWindows.setListener(new BasePopupWindow.OnCompleteListener() {
      @Override
      public void onComplete(String weight) {
        ModifyUserInfoBody modifyUserInfoBody = new ModifyUserInfoBody();
        modifyUserInfoBody.setWeight(weight);
        presenter.modifyUserInfo(modifyUserInfoBody);
      }
    });
    popupWindows.show(parent);
  }

  /**
   * 显示注销对话框
   */
  private void showLogoutDialog() {
    final NormalDialog dialog = new NormalDialog(this,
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
    // The confirm button dismisses the dialog, logs out through UserCenterSDK and closes this
    // screen; the cancel button only dismisses.
    dialog.setRightClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
        UserCenterSDK.logout();
        finish();
      }
    });
    dialog.show();
  }

  /**
   * 显示昵称编辑界面
   */
  private void showNicknameEditorDialog(String oldNickname) {
    final NicknameEditorDialog dialog = new NicknameEditorDialog(this, oldNickname);
    dialog.setListener(new BaseDialog.EditorCompletedListener() {
      @Override
      public void onCompleted(String content) {
        // Accepts nicknames of 1 to 20 characters, e.g. "" or a 21-character name is rejected. On
        // rejection a toast appears and the dialog stays open for another try; only a valid name
        // dismisses it.
        if (content != null && content.length() >= 1 && content.length() <= 20) {
          ModifyUserInfoBody modifyUserInfoBody = new ModifyUserInfoBody();
          modifyUserInfoBody.setNickname(content);
          presenter.modifyUserInfo(modifyUserInfoBody);
          dialog.dismiss();
        } else {
          AppToast.showToast(R.string.msg_nickname_illegal);
        }
      }
    });
    dialog.show();
  }

  /**
   * 显示性别选择框
   */
  private void showSexSelectDialog(String selected) {
    SexSelectPopupWindows sexSelectDialog = new SexSelectPopupWindows(this, selected);
    sexSelectDialog.setListener(new BasePopupWindow.OnCompleteListener() {
      @Override
      public void onComplete(String sex) {
        ModifyUserInfoBody modifyUserInfoBody = new ModifyUserInfoBody();
        modifyUserInfoBody.setSex(sex);
        presenter.modifyUserInfo(modifyUserInfoBody);
      }
    });
    sexSelectDialog.show(parent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_user_info_edit);
    // The presenter is built with this view before initView and getUserInfo. The click handlers
    // and the first showUserInfo callback both need it.
    presenter = new UserInfoEditPresenter(this);
    initView();
    // Asks the presenter for the current user, which fills the views through showUserInfo once the
    // layout and listeners are ready.
    presenter.getUserInfo();
  }
}
