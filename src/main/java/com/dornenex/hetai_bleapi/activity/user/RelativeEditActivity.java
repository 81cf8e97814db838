/*
 * Lets the user create a family member profile or edit an existing one. The boolean "isEdit"
 * intent extra picks the mode, and "editId" names the member to edit. View listeners and popups
 * write every change into the working entity tempMember, while resetUI paints the views from that
 * entity. A new avatar goes from the camera or gallery to uCrop, is then compressed on an IO
 * thread, and ends up in newAvatarUri. saveData checks the fields, sends them with the avatar
 * through HeathMethods, passes the server's entity to RelativeMemberManager and closes the screen.
 */
package com.dornenex.hetai_bleapi.activity.user;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.IdRes;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dornenex.hetai_bleapi.R;
import com.dornenex.hetai_bleapi.activity.BaseActivity;
import com.dornenex.hetai_bleapi.network.BaseSubscriber;
import com.dornenex.hetai_bleapi.network.entity.RelativeMemberEntity;
import com.dornenex.hetai_bleapi.network.request.HeathMethods;
import com.dornenex.hetai_bleapi.utils.BitmapUtils;
import com.dornenex.hetai_bleapi.utils.RelativeMemberManager;
import com.dornenex.hetai_bleapi.utils.SystemUtils;
import com.dornenex.hetai_bleapi.wigdet.CircleImageView;
import com.dornenex.hetai_bleapi.wigdet.user.BasePopupWindow;
import com.dornenex.hetai_bleapi.wigdet.user.BirthdaySelectPopupWindows;
import com.dornenex.hetai_bleapi.wigdet.user.HeightSelectPopupWindows;
import com.dornenex.hetai_bleapi.wigdet.user.PhotoSelectPopupWindows;
import com.zennotec.usercenter.sdk.tools.AppToast;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.yalantis.ucrop.UCrop;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit2.adapter.rxjava.HttpException;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Screen state is the working entity plus the avatar URI; tmpSourcePath is the one value carried
 * across recreation through the saved instance state.
 */
public class RelativeEditActivity extends BaseActivity {

    private TextView mTvSave;
    private TextView mTvCancel;
    private CircleImageView mCivAvatar;
    private EditText mEtName;
    private View mVSexColor1;
    private View mVSexColor2;
    private ImageView mIvFemale;
    private ImageView mIvFemaleWhite;
    private ImageView mIvMale;
    private ImageView mIvMaleWhite;
    private View mVFemaleClick;
    private View mVMaleClick;
    private Button mBtnBirthday;
    private Button mBtnHeight;
    private RadioGroup mRgLevel;
    private View parent;
    private RelativeMemberEntity tempMember;      // 在创建过程中的临时对象，将该对象的属性赋值给正式的bean
    private String editId;      // 编辑的成员ID
    private boolean isEdit;     // 是否为编辑界面
    /**
     * Stays null until a cropped picture has been compressed successfully; resetAvatar prefers it
     * over the stored avatar, and both save requests send it, null included.
     */
    private Uri newAvatarUri;   // 新的头像地址

    /**
     * Reads the mode extras and builds tempMember, then paints the views. It touches mRgLevel and
     * resetUI, so the view fields must already be bound by initViews. In edit mode the entity is
     * built from the member RelativeMemberManager holds under editId.
     */
    @Override
    protected void doOnCreate() {
        super.doOnCreate();
        isEdit = getIntent().getBooleanExtra("isEdit", false);
        if (isEdit) {   // 编辑界面
            editId = getIntent().getStringExtra("editId");
            tempMember = new RelativeMemberEntity(RelativeMemberManager.getInstance().getRelative(editId));
            resetUI(tempMember);
        } else {    // 创建界面
            tempMember = new RelativeMemberEntity();
            // 设置RadioGroup状态
            mRgLevel.check(R.id.rb_level_1);

            // 重置预设值
            tempMember = new RelativeMemberEntity();
            // Defaults are loaded before resetUI because resetUI reads sex and catalog with equals
            // and so needs both non-null.
            tempMember.resetValueToDefault();
            resetUI(tempMember);
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_relative_edit;
    }

    /**
     * Binds every view and wires the listeners. Each listener writes straight into tempMember, so
     * saving reads nothing back from the views.
     */
    @Override
    protected void initViews() {
        mTvSave = (TextView) findViewById(R.id.tv_save);
        mTvCancel = (TextView) findViewById(R.id.tv_cancel);
        mCivAvatar = (CircleImageView) findViewById(R.id.civ_avatar);
        mEtName = (EditText) findViewById(R.id.et_name);
        mVSexColor1 = findViewById(R.id.v_sex_color1);
        mVSexColor2 = findViewById(R.id.v_sex_color2);
        mIvFemale = (ImageView) findViewById(R.id.iv_female);
        mIvFemaleWhite = (ImageView) findViewById(R.id.iv_female_white);
        mIvMale = (ImageView) findViewById(R.id.iv_male);
        mIvMaleWhite = (ImageView) findViewById(R.id.iv_male_white);
        mVFemaleClick = findViewById(R.id.v_female_click);
        mVMaleClick = findViewById(R.id.v_male_click);
        mBtnBirthday = (Button) findViewById(R.id.btn_birthday);
        mBtnHeight = (Button) findViewById(R.id.btn_height);
        mRgLevel = (RadioGroup) findViewById(R.id.rg_level);
        // All three bottom popups (avatar, birthday and height) are shown against this anchor
        // view.
        parent = findViewById(R.id.v_target);  // 底部PopWindows目标

        // 取消按钮响应
        mTvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // 保存按钮响应
        mTvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveData();
            }
        });

        // 选择头像
        mCivAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAvatarSelectPopup();
            }
        });

        // 昵称输入框响应
        mEtName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The cursor sits just after the last typed char, so index points at that char:
                // typing one char after "a" puts the cursor at 2 and index at 1. Only positions
                // from 1 on are examined, so a char at the very start of the field is not checked.
                int index = mEtName.getSelectionStart() - 1;
                // 判断是否输入了emoji表情
                if (index > 0) {
                    char c = editable.charAt(index);
                    if (SystemUtils.isEmoji(c)) {
                        // When that char is an emoji, the surrogate pair that ends at the cursor
                        // is removed.
                        mEtName.getText().delete(index - 1, index + 1);
                    }
                }
                // The stored name is the text after any emoji removal. The setText in resetUI also
                // passes through this watcher and writes the name here.
                tempMember.setName(editable.toString());
            }
        });

        // 选择女性
        mVFemaleClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts only when switching away from male ("1"), so a tap on the side already
                // selected, or a sex other than 1, changes nothing. The animation ends in the same
                // female layout that resetUI sets: both color views at translationX 0, color1
                // opaque and the white female icon visible. resetAvatar then swaps the default
                // picture to match the new sex.
                if (tempMember.getSex().equals("1")) {  // 之前是男性
                    // 性别设为女性
                    tempMember.setSex("0");

                    // 变更辅助颜色、文字颜、背景图片透明度
                    ObjectAnimator translation1 = ObjectAnimator.ofFloat(mVSexColor1, "translationX",
                            SystemUtils.dip2px(getBaseContext(), 60), 0);
                    ObjectAnimator translation2 = ObjectAnimator.ofFloat(mVSexColor2, "translationX",
                            SystemUtils.dip2px(getBaseContext(), 60), 0);
                    ObjectAnimator colorAlpha1 = ObjectAnimator.ofFloat(mVSexColor1, "alpha", 0, 1);
                    ObjectAnimator colorAlpha2 = ObjectAnimator.ofFloat(mVSexColor2, "alpha", 1, 0);
                    ObjectAnimator female = ObjectAnimator.ofFloat(mIvFemale, "alpha", 1, 0);
                    ObjectAnimator femaleWhite = ObjectAnimator.ofFloat(mIvFemaleWhite, "alpha", 0, 1);
                    ObjectAnimator male = ObjectAnimator.ofFloat(mIvMale, "alpha", 0, 1);
                    ObjectAnimator maleWhite = ObjectAnimator.ofFloat(mIvMaleWhite, "alpha", 1, 0);

                    // All eight animators start together and run for 500 ms. The 60 dp offset is
                    // the one resetUI uses for the male layout, so a later repaint lands exactly
                    // where an animation stopped.
                    AnimatorSet set = new AnimatorSet();
                    set.play(translation1).with(translation2).with(colorAlpha1).with(colorAlpha2)
                            .with(female).with(femaleWhite).with(male).with(maleWhite);
                    set.setDuration(500);
                    set.start();

                    // 重设头像
                    resetAvatar();
                }
            }
        });

        // 选择男性
        mVMaleClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirror of the female switch. It acts only when the current sex is "0" and ends
                // in the male layout resetUI sets: color views shifted 60 dp, color2 opaque, white
                // male icon visible.
                if (tempMember.getSex().equals("0")) {  // 之前是女性
                    // 性别设为男性
                    tempMember.setSex("1");

                    // 变更辅助颜色、文字颜、背景图片透明度
                    ObjectAnimator translation1 = ObjectAnimator.ofFloat(mVSexColor1, "translationX",
                            0, SystemUtils.dip2px(getBaseContext(), 60));
                    ObjectAnimator translation2 = ObjectAnimator.ofFloat(mVSexColor2, "translationX",
                            0, SystemUtils.dip2px(getBaseContext(), 60));
                    ObjectAnimator colorAlpha1 = ObjectAnimator.ofFloat(mVSexColor1, "alpha", 1, 0);
                    ObjectAnimator colorAlpha2 = ObjectAnimator.ofFloat(mVSexColor2, "alpha", 0, 1);
                    ObjectAnimator female = ObjectAnimator.ofFloat(mIvFemale, "alpha", 0, 1);
                    ObjectAnimator femaleWhite = ObjectAnimator.ofFloat(mIvFemaleWhite, "alpha", 1, 0);
                    ObjectAnimator male = ObjectAnimator.ofFloat(mIvMale, "alpha", 1, 0);
                    ObjectAnimator maleWhite = ObjectAnimator.ofFloat(mIvMaleWhite, "alpha", 0, 1);

                    // Same timing as the female switch, with every animator running in the
                    // opposite direction.
                    AnimatorSet set = new AnimatorSet();
                    set.play(translation1).with(translation2).with(colorAlpha1).with(colorAlpha2)
                            .with(female).with(femaleWhite).with(male).with(maleWhite);
                    set.setDuration(500);
                    set.start();

                    // 重设头像
                    resetAvatar();
                }
            }
        });

        // 选择生日
        mBtnBirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current birthday seeds the picker; showBirthdayPopup turns a null into an
                // empty string.
                showBirthdayPopup(tempMember.getBirthday());
            }
        });

        // 选择身高
        mBtnHeight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // showHeightPopup replaces a null height with 175 before opening the picker.
                showHeightPopup(tempMember.getHeight());
            }
        });

        // 选择等级
        mRgLevel.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // Maps the three radio buttons to catalog codes 0, 1 and 2; resetUI performs the
                // reverse mapping, so both must change together. An id other than these three
                // leaves catalog untouched.
                switch (checkedId) {
                    case R.id.rb_level_1:
                        tempMember.setCatalog("0");
                        break;
                    case R.id.rb_level_2:
                        tempMember.setCatalog("1");
                        break;
                    case R.id.rb_level_3:
                        tempMember.setCatalog("2");
                        break;
                }
            }
        });
    }

    /**
     * 抓取图片路径
     */
    private String tmpSourcePath;
    /**
     * Request codes routed by onActivityResult. They must stay distinct from each other and from
     * UCrop.REQUEST_CROP, which shares that switch.
     */
    private final int CAMERA_CODE = 12001;
    private final int GALLERY_CODE = 12002;

    /**
     * 选择图片上传
     */
    private void selectPicToUpload() {
        // Completion of the empty Observable is delivered on the main thread, so the permission
        // request and startActivityForResult run there. Once read storage is granted, any app that
        // answers ACTION_GET_CONTENT for images can return the picture, which arrives under
        // GALLERY_CODE; a denial only shows a toast.
        Observable.empty()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        RxPermissions rxPermissions = new RxPermissions(RelativeEditActivity.this);
                        rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(new Action1<Boolean>() {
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

    private void takePicToUpload() {
        // Same main-thread pattern as the gallery path, gated on the camera permission. The photo
        // target is avatar_source.png in an avatars folder of the external cache, and any earlier
        // file there is deleted first. Its path is kept in tmpSourcePath because onActivityResult
        // reads the camera result from that file, not from the returned Intent.
        Observable.empty()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        RxPermissions rxPermissions = new RxPermissions(RelativeEditActivity.this);
                        rxPermissions.request(Manifest.permission.CAMERA).subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean granted) {
                                if (granted) {
                                    // 检查保存本地缓存的图片
                                    File cacheDir = new File(getExternalCacheDir() + "/avatars");
                                    if (!cacheDir.exists()) {
                                        cacheDir.mkdir();
                                    }
                                    File png = new File(cacheDir, "avatar_source.png");
                                    if (png.exists()) {
                                        png.delete();
                                    }
                                    tmpSourcePath = png.getAbsolutePath();

                                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); // 启动照相
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        Uri contentUri = FileProvider.getUriForFile(RelativeEditActivity.this, getPackageName() + ".fileprovider", png);
                                        intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
                                    } else {
                                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(png));
                                    }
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

    /**
     * 裁剪图片
     */
    private void crop(Uri uri) {
        // 使用本地目录保存
        File file = new File(getExternalCacheDir(), "avatar.jpg");
        // Every pick reuses the crop output avatar.jpg, so any previous file is deleted first.
        // uCrop crops to a 1:1 square, saves as JPEG and caps the result at 500 by 500 pixels; its
        // answer comes back to onActivityResult under UCrop.REQUEST_CROP.
        if (file.exists()) {
            file.delete();
        }
        final Uri output = Uri.fromFile(file);
        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        options.withMaxResultSize(500, 500);    // 最大分辨率500
        UCrop.of(uri, output)
                .withAspectRatio(1, 1)
                .withOptions(options)
                .start(this);
    }

    /**
     * 显示选择头像弹窗
     */
    private void showAvatarSelectPopup() {
        // The popup only routes the choice; both paths end in onActivityResult and then crop.
        PhotoSelectPopupWindows pop = new PhotoSelectPopupWindows(this);
        pop.setListener(new PhotoSelectPopupWindows.OnClickListener() {
            @Override
            public void fromCamera() {
                takePicToUpload();
            }

            @Override
            public void fromGallery() {
                selectPicToUpload();
            }
        });
        pop.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * 显示选择生日弹窗
     */
    private void showBirthdayPopup(String birthday) {
        // A null birthday is given to the picker as an empty string.
        if (birthday == null) {
            birthday = "";
        }
        BirthdaySelectPopupWindows pop = new BirthdaySelectPopupWindows(this, birthday);
        pop.setListener(new BasePopupWindow.OnCompleteListener() {
            @Override
            public void onComplete(String param) {
                // The picker result is stored as given, then parsed as yyyy-MM-dd for display, so
                // 1990-05-03 shows as 1990年05月03日. If parsing fails, the value stays in tempMember
                // but the button text is not changed.
                tempMember.setBirthday(param);
                Date date = null;
                try {
                    date = new SimpleDateFormat("yyyy-MM-dd").parse(tempMember.getBirthday());
                    mBtnBirthday.setText(new SimpleDateFormat("yyyy年MM月dd日").format(date));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });
        pop.show(parent);
    }

    /**
     * 显示选择身高弹窗
     */
    private void showHeightPopup(String height) {
        // 175 is only the picker's starting value; tempMember gets a height only when the user
        // completes the popup.
        if (height == null) {
            height = "175";
        }
        HeightSelectPopupWindows pop = new HeightSelectPopupWindows(this, height);
        pop.setListener(new BasePopupWindow.OnCompleteListener() {
            @Override
            public void onComplete(String param) {
                // Kept as a string and shown with a cm suffix, so 170 becomes 170cm; saveData
                // later parses it as an int.
                tempMember.setHeight(param);
                mBtnHeight.setText(tempMember.getHeight() + "cm");
            }
        });
        pop.show(parent);
    }

    /**
     * 裁剪完成后对头像进行压缩
     */
    private void tryCompress(Uri uri) {
        // On the IO scheduler, decodes the cropped image, passes it through BitmapUtils.compress
        // and writes the result back over the same file as JPEG at quality 100. The file is
        // reached through java.net.URI, so the input must be a file: URI, which crop's output is.
        // IO and URI errors become an error emission, which shows a toast on the main thread and
        // leaves the avatar as it was.
        Observable.just(uri).flatMap(new Func1<Uri, Observable<Uri>>() {
            @Override
            public Observable<Uri> call(Uri uri) {
                try {
                    Bitmap bitmap = BitmapUtils.compress(MediaStore.Images.Media.getBitmap(getContentResolver(), uri));
                    // 将压缩的图片进行保存
                    File file = new File(new URI(uri.toString()));
                    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    bos.flush();
                    bos.close();
                    // The URI emitted points at the same file that was just overwritten.
                    return Observable.just(Uri.fromFile(file));
                } catch (IOException e) {
                    e.printStackTrace();
                    return Observable.error(e);
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                    return Observable.error(e);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Uri>() {
                    @Override
                    public void call(Uri uri) {
                        // 加载压缩头像，不使用缓存
                        newAvatarUri = uri;
                        // Only a successful compression sets newAvatarUri. The memory cache is
                        // skipped because every pick reuses avatar.jpg, so an entry cached under
                        // that URI could show the earlier picture.
                        Picasso.with(getBaseContext()).load(newAvatarUri)
                                .memoryPolicy(MemoryPolicy.NO_CACHE).into(mCivAvatar);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        AppToast.showToast("图片压缩失败");
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * 刷新UI
     */
    private void resetUI(RelativeMemberEntity entity) {
        // 网络图片载入失败则使用默认图片
        if (entity.getAvatar() != null && !entity.getAvatar().equals("")) {
            // Paints every view from the entity; sex and catalog are read with equals, so both
            // must be non-null. A remote avatar shows the sex-matched default while loading and on
            // failure, and a null or empty one shows that default directly.
            Picasso.with(this)
                    .load(entity.getAvatar())
                    .placeholder(entity.getSex().equals("1") ? R.drawable.ic_def_man : R.drawable.ic_def_woman)
                    .error(entity.getSex().equals("1") ? R.drawable.ic_def_man : R.drawable.ic_def_woman)
                    .into(mCivAvatar);
        } else {
            mCivAvatar.setImageResource(entity.getSex().equals("1") ? R.drawable.ic_def_man : R.drawable.ic_def_woman);
        }

        // 昵称
        mEtName.setText(entity.getName());
        // Moves the cursor to the end of the name. The setText just before it also runs the name
        // watcher, which writes the name back into tempMember.
        mEtName.setSelection(mEtName.getText().length());

        // 性别
        if (entity.getSex().equals("1")) {          // 男性
            // Male layout: both color views shifted 60 dp with color2 opaque, the same end state
            // as the male animation. The else branch is the female layout at offset 0, and it also
            // applies to any sex value other than 1.
            mVSexColor1.setAlpha(0);
            mVSexColor2.setAlpha(1);
            mVSexColor1.setTranslationX(SystemUtils.dip2px(getBaseContext(), 60));
            mVSexColor2.setTranslationX(SystemUtils.dip2px(getBaseContext(), 60));
            mIvFemale.setAlpha(1f);
            mIvFemaleWhite.setAlpha(0f);
            mIvMale.setAlpha(0f);
            mIvMaleWhite.setAlpha(1f);
        } else {                                        // 女性
            mVSexColor1.setAlpha(1);
            mVSexColor2.setAlpha(0);
            mVSexColor1.setTranslationX(SystemUtils.dip2px(getBaseContext(), 0));
            mVSexColor2.setTranslationX(SystemUtils.dip2px(getBaseContext(), 0));
            mIvFemale.setAlpha(0f);
            mIvFemaleWhite.setAlpha(1f);
            mIvMale.setAlpha(1f);
            mIvMaleWhite.setAlpha(0f);
        }

        // 生日
        if (entity.getBirthday() != null && !entity.getBirthday().equals("")) {
            // Birthday and height are only written when present, so otherwise the buttons keep
            // their layout text. A birthday such as 2001-12-31 displays as 2001年12月31日, and an
            // unparsable one leaves the button unchanged.
            Date date = null;
            try {
                date = new SimpleDateFormat("yyyy-MM-dd").parse(entity.getBirthday());
                mBtnBirthday.setText(new SimpleDateFormat("yyyy年MM月dd日").format(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // 身高
        if (entity.getHeight() != null && !entity.getHeight().equals("")) {
            mBtnHeight.setText(entity.getHeight() + "cm");
        }

        // 等级
        String catalog = entity.getCatalog();
        // Checking a button fires the level listener, which writes the same code back into the
        // entity; a catalog other than 0, 1 or 2 leaves the group as it was.
        if (catalog.equals("0")) {
            mRgLevel.check(R.id.rb_level_1);
        } else if (catalog.equals("1")) {
            mRgLevel.check(R.id.rb_level_2);
        } else if (catalog.equals("2")) {
            mRgLevel.check(R.id.rb_level_3);
        }
    }

    /**
     * 刷新头像
     */
    private void resetAvatar() {
        // Called after a sex switch. A freshly compressed avatar keeps priority; otherwise the
        // stored avatar loads with the default for the new sex as placeholder, or that default is
        // shown directly.
        if (newAvatarUri != null) {   // 如果头像有修改
            Picasso.with(getBaseContext()).load(newAvatarUri)
                    .memoryPolicy(MemoryPolicy.NO_CACHE).into(mCivAvatar);
        } else {
            if (tempMember.getAvatar() != null && !tempMember.getAvatar().equals("")) {
                Picasso.with(this)
                        .load(tempMember.getAvatar())
                        .placeholder(tempMember.getSex().equals("1") ? R.drawable.ic_def_man : R.drawable.ic_def_woman)
                        .error(tempMember.getSex().equals("1") ? R.drawable.ic_def_man : R.drawable.ic_def_woman)
                        .into(mCivAvatar);
            } else {
                mCivAvatar.setImageResource(tempMember.getSex().equals("1") ? R.drawable.ic_def_man : R.drawable.ic_def_woman);
            }
        }
    }

    /**
     * 保存数据
     */
    private void saveData() {
        // 检查是否未输入生日和身高
        if (tempMember.getBirthday() == null || tempMember.getBirthday().equals("")) {
            // A null or empty birthday stops the save here, before any dialog is shown; height is
            // checked the same way next, and the name last.
            AppToast.showToast("请选择生日");
            return;
        }
        if (tempMember.getHeight() == null || tempMember.getHeight().equals("")) {
            AppToast.showToast("请选择身高");
            return;
        }
        if (isEdit) {  // 修改
            // The waiting dialog is shown before the name check, so an empty name has to dismiss
            // it again.
            waitingDialog.show();
            String name = tempMember.getName();
            if (name == null || name.equals("") || name.length() == 0) {
                AppToast.showToast("请输入昵称");
                waitingDialog.dismiss();
                return;
            }
            // Sex, height and catalog must be decimal integer strings, or Integer.parseInt throws
            // NumberFormatException. Sex comes as 0 or 1 and catalog as 0 to 2 from the listeners
            // above, and a height of "170" is sent as 170.
            int sex = Integer.parseInt(tempMember.getSex());
            int height = Integer.parseInt(tempMember.getHeight());
            int catalog = Integer.parseInt(tempMember.getCatalog());
            HeathMethods.getInstance().updateRelative(new BaseSubscriber<RelativeMemberEntity>() {
                       @Override
                       public void onError(Throwable e) {
                           waitingDialog.dismiss();
                           if (e instanceof HttpException) {
                               // An HTTP 500 on update is reported as the member probably being
                               // deleted, and the screen closes without calling the base handler.
                               // Every other error is passed to BaseSubscriber.onError after the
                               // dialog is dismissed.
                               if (((HttpException) e).code() == 500) {
                                   AppToast.showToast("当前成员可能已被删除，请检查后重试");
                                   finish();
                                   return;
                               }
                           }

                           super.onError(e);
                       }

                       @Override
                       public void onNext(RelativeMemberEntity relativeMemberEntity) {
                           waitingDialog.dismiss();
                           AppToast.showToast("家庭用户修改成功");
                           // The server's returned entity, not tempMember, is handed to
                           // RelativeMemberManager before the screen closes.
                           RelativeMemberManager.getInstance().updateRelative(relativeMemberEntity);
                           finish();
                       }
                   },
                    tempMember.getId(),
                    name,
                    sex,
                    tempMember.getBirthday(),
                    height,
                    catalog,
                    newAvatarUri);
        } else {    // 创建
            // Creation sends the same fields as an update but without an id; newAvatarUri is null
            // when no photo was chosen.
            waitingDialog.show();
            String name = tempMember.getName();
            if (name == null || name.equals("") || name.length() == 0) {
                AppToast.showToast("请输入昵称");
                waitingDialog.dismiss();
                return;
            }
            int sex = Integer.parseInt(tempMember.getSex());
            int height = Integer.parseInt(tempMember.getHeight());
            int catalog = Integer.parseInt(tempMember.getCatalog());
            HeathMethods.getInstance().addRelative(new BaseSubscriber<RelativeMemberEntity>() {
                        @Override
                        public void onError(Throwable e) {
                            waitingDialog.dismiss();
                            super.onError(e);
                        }

                        @Override
                        public void onNext(RelativeMemberEntity relativeMemberEntity) {
                            waitingDialog.dismiss();
                            AppToast.showToast("家庭用户创建成功");
                            // A new member is stored through the same manager call used for edits.
                            RelativeMemberManager.getInstance().updateRelative(relativeMemberEntity);
                            finish();
                        }
                    },
                    name,
                    sex,
                    tempMember.getBirthday(),
                    height,
                    catalog,
                    newAvatarUri);
        }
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
        // tmpSourcePath comes back null unless a camera capture was started before the screen was
        // recreated.
        tmpSourcePath = savedInstanceState.getString("tmpSourcePath");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored, so the current avatar stays. The camera result
        // is read from tmpSourcePath, the file the photo was written to. Gallery results carry the
        // picked image in data, and uCrop's output URI goes on to compression.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CAMERA_CODE:
                    crop(Uri.fromFile(new File(tmpSourcePath)));
                    break;
                case GALLERY_CODE:
                    crop(data.getData());
                    break;
                case UCrop.REQUEST_CROP:
                    tryCompress(UCrop.getOutput(data));
                    break;
            }
        }
    }
}
