/*
 * Builds a shareable card from one body-fat record passed in as a JSON extra and sends a snapshot
 * of that card to WeChat chat, WeChat timeline, QQ, Qzone or Weibo. doOnCreate fills the views
 * that initViews looked up, using the record, the previous weight and the current relative member,
 * then calls initShare to set up the three SDK clients and a local broadcast receiver. Each share
 * method first snapshots the root view with the back button, detail toggle and share bar hidden,
 * either as a Bitmap or as a JPEG in the external cache directory. Results return by three routes:
 * QQ and Qzone through onActivityResult, Weibo through onNewIntent and the WbShareCallback
 * methods, and WeChat through local broadcasts. All three routes end in the same three toast
 * helpers.
 */
package com.dornenex.hetai_bleapi.activity.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornenex.hetai_bleapi.R;
import com.dornenex.hetai_bleapi.activity.BaseActivity;
import com.dornenex.hetai_bleapi.network.entity.BodyFatRecord;
import com.dornenex.hetai_bleapi.utils.BitmapUtils;
import com.dornenex.hetai_bleapi.utils.RelativeMemberManager;
import com.dornenex.hetai_bleapi.utils.SystemUtils;
import com.dornenex.hetai_bleapi.wigdet.CircleImageView;
import com.zennotec.services.JsonUtils;
import com.zennotec.usercenter.sdk.UserCenterSDK;
import com.zennotec.usercenter.sdk.tools.AppToast;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.squareup.picasso.Picasso;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;

public class BodyFatShareActivity extends BaseActivity implements WbShareCallback {

	/**
	 * Values stored in mode; onActivityResult hands results to the QQ SDK only when mode equals
	 * MODE_QQ.
	 */
	private final int MODE_WEIBO = 0x001;
	private final int MODE_QQ = 0x002;
	private final int MODE_WECHAT = 0x003;
	private final int MODE_FRIENDS = 0x004;
	private ImageView mIvBack;
	private TextView mTvMain;
	private ImageView mIvSign;
	private TextView mTvSum;
	private CircleImageView mCivMain;
	private TextView mTvTime;
	private View mVRoot;
	private ImageView mIvShowDetail;
	private TextView mTvShowDetail;
	private LinearLayout mLlShowDetail;
	private TextView mTvShareWeight;
	private TextView mTvShareWater;
	private TextView mTvShareFat;
	private TextView mTvShareBmi;
	private TextView mTvShareVfat;
	private TextView mTvShareMuscle;
	private TextView mTvShareBone;
	private TextView mTvShareBmr;
	private ImageView mIvShareWechat;
	private ImageView mIvShareFriends;
	private ImageView mIvShareQq;
	private ImageView mIvShareZone;
	private ImageView mIvShareWeibo;
	private WbShareHandler mWbShareHandler;
	private Tencent mTencent;
	private IUiListener mTencentListener;
	/**
	 * Starts true, so the first changeShow call flips it to false and hides the detail values.
	 */
	private boolean isShowDetail = true;
	/**
	 * Stays -1 until a QQ, Qzone or Weibo share assigns it, and nothing resets it afterwards.
	 */
	private int mode = -1;
	private IWXAPI mIWxApi;
	private LinearLayout mLlShare;
	private LinearLayout mLlDetailValue;
	private BodyFatRecord record;
	private float lastWeight = 0;
	private TextView mTvDesc;
	/**
	 * Registered with LocalBroadcastManager in initShare and unregistered in onDestroy.
	 */
	private BroadcastReceiver mWxShareReceiver;

	/**
	 * Encodes the bitmap as PNG, which ignores the quality argument, and returns the bytes.
	 * Recycling happens only after compress has written the data; when needRecycle is true, the
	 * caller must not touch bmp afterwards.
	 */
	private byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		final ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		final byte[] result = output.toByteArray();
		// Closing a ByteArrayOutputStream has no effect, so this catch does not run in practice.
		try {
			output.close();
		} catch (final IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Makes a transaction id by appending the current millisecond time to the type: "img" at time
	 * 12345 gives "img12345", and a null type gives "12345" alone.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	/**
	 * INVISIBLE rather than GONE keeps the detail block's space, so the card keeps the same size
	 * whether or not the values are shown.
	 */
	private void changeShow() {
		isShowDetail = !isShowDetail;
		if (isShowDetail) {
			mLlDetailValue.setVisibility(View.VISIBLE);
			mIvShowDetail.setImageResource(R.drawable.ic_share_hidden);
			mTvShowDetail.setText("隐藏详情");
		} else {
			mLlDetailValue.setVisibility(View.INVISIBLE);
			mIvShowDetail.setImageResource(R.drawable.ic_share_show);
			mTvShowDetail.setText("显示详情");
		}
	}

	/**
	 * The three controls are hidden before the cache is built so the snapshot shows only the card,
	 * and they are restored straight afterwards. The view's drawing cache is then resized by
	 * BitmapUtils.scale with 720, and that result is passed to the WeChat and Weibo shares.
	 */
	private Bitmap getViewBitmapBitmap() {
		mIvBack.setVisibility(View.INVISIBLE);
		mLlShowDetail.setVisibility(View.INVISIBLE);
		mLlShare.setVisibility(View.INVISIBLE);

		mVRoot.setDrawingCacheEnabled(true);
		mVRoot.buildDrawingCache();
		Bitmap bitmap = mVRoot.getDrawingCache();
		mIvBack.setVisibility(View.VISIBLE);
		mLlShowDetail.setVisibility(View.VISIBLE);
		mLlShare.setVisibility(View.VISIBLE);
		return BitmapUtils.scale(bitmap, 720);
	}

	/**
	 * Takes the same snapshot, writes it as a quality-100 JPEG named share.jpg in the external
	 * cache directory, and returns its path for the Tencent shares. Any earlier share.jpg is
	 * deleted first. If writing throws, the exception is only printed and the path is still
	 * returned.
	 */
	private String getViewBitmapPath() {
		mIvBack.setVisibility(View.INVISIBLE);
		mLlShowDetail.setVisibility(View.INVISIBLE);
		mLlShare.setVisibility(View.INVISIBLE);

		mVRoot.setDrawingCacheEnabled(true);
		mVRoot.buildDrawingCache();
		Bitmap bitmap = mVRoot.getDrawingCache();
		mIvBack.setVisibility(View.VISIBLE);
		mLlShowDetail.setVisibility(View.VISIBLE);
		mLlShare.setVisibility(View.VISIBLE);
		File tarFile = new File(getExternalCacheDir(), "share.jpg");
		if (tarFile.exists()) {
			tarFile.delete();
		}
		try {
			Bitmap scale = BitmapUtils.scale(bitmap, 720);

			FileOutputStream fos = new FileOutputStream(tarFile);
			scale.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return tarFile.getPath();
	}

	/**
	 * Same snapshot and file as getViewBitmapPath, but returns a file Uri. The Uri is built before
	 * the file is written; it refers only to the path, so it points at the new contents once
	 * writing ends.
	 */
	private Uri getViewBitmapUri() {
		mIvBack.setVisibility(View.INVISIBLE);
		mLlShowDetail.setVisibility(View.INVISIBLE);
		mLlShare.setVisibility(View.INVISIBLE);

		mVRoot.setDrawingCacheEnabled(true);
		mVRoot.buildDrawingCache();
		Bitmap bitmap = mVRoot.getDrawingCache();
		mIvBack.setVisibility(View.VISIBLE);
		mLlShowDetail.setVisibility(View.VISIBLE);
		mLlShare.setVisibility(View.VISIBLE);

		File tarFile = new File(getExternalCacheDir(), "share.jpg");
		if (tarFile.exists()) {
			tarFile.delete();
		}
		Uri uri = Uri.fromFile(tarFile);
		try {
			Bitmap scale = BitmapUtils.scale(bitmap, 720);

			FileOutputStream fos = new FileOutputStream(tarFile);
			scale.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
        // Logs the written size, which is 0 if writing failed.
        Log.d("BodyFatShareActivity", "targetFile.length():" + tarFile.length());

		return uri;
	}

	/**
	 * Sets up Weibo first by installing the SDK with the app key, then creating and registering
	 * the share handler. Next it creates the Tencent instance and one IUiListener that QQ and
	 * Qzone share, registers the WeChat API, and finally listens for WeChat results.
	 */
	private void initShare() {
		AuthInfo authInfo = new AuthInfo(this, UserCenterSDK.getWeibo_Key(), "https://api.weibo.com/oauth2/default.html", "");
		WbSdk.install(this, authInfo);
		mWbShareHandler = new WbShareHandler(this);
		mWbShareHandler.registerApp();

		mTencent = Tencent.createInstance(UserCenterSDK.getQq_id(), getApplicationContext());
		mTencentListener = new IUiListener() {
			@Override
			public void onCancel() {
				onShareCancel();
			}

			@Override
			public void onComplete(Object response) {
				onShareSuccess();
			}

			@Override
			public void onError(UiError e) {
				onShareFail();
			}
		};
		mIWxApi = WXAPIFactory.createWXAPI(this, UserCenterSDK.getWechat_Id(), true);
		mIWxApi.registerApp(UserCenterSDK.getWechat_Id());

		// WeChat results arrive as local broadcasts with one of three actions. Because the filter
		// admits only those actions, getAction is never null here.
		mWxShareReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(final Context context, final Intent intent) {
				final String action = intent.getAction();
				if (action.equals("com.zennotec.heath.wx_share_success")) {
					onShareSuccess();
				} else if (action.equals("com.zennotec.heath.wx_share_cancel")) {
					onShareCancel();
				} else if (action.equals("com.zennotec.heath.wx_share_failed")) {
					onShareFail();
				}
			}
		};
		final IntentFilter wxfilter = new IntentFilter();
		wxfilter.addAction("com.zennotec.heath.wx_share_success");
		wxfilter.addAction("com.zennotec.heath.wx_share_cancel");
		wxfilter.addAction("com.zennotec.heath.wx_share_failed");
		// A local registration receives only broadcasts sent inside this app's process.
		LocalBroadcastManager.getInstance(this).registerReceiver(mWxShareReceiver, wxfilter);
	}

	/**
	 * Observable.empty completes at once. observeOn moves that completion to the Android main
	 * thread, so the toast is shown there whichever thread the SDK or receiver calls from. The
	 * other two helpers use the same pattern.
	 */
	private void onShareCancel() {
		Observable.empty().observeOn(AndroidSchedulers.mainThread()).doOnCompleted(new Action0() {
			@Override
			public void call() {
				AppToast.showToast("取消分享");
			}
		}).subscribe();
	}

	private void onShareFail() {
		Observable.empty().observeOn(AndroidSchedulers.mainThread()).doOnCompleted(new Action0() {
			@Override
			public void call() {
				AppToast.showToast("分享失败");
			}
		}).subscribe();
	}

	private void onShareSuccess() {
		Observable.empty().observeOn(AndroidSchedulers.mainThread()).doOnCompleted(new Action0() {
			@Override
			public void call() {
				AppToast.showToast("分享成功");
			}
		}).subscribe();
	}

	/**
	 * Shares to the WeChat timeline, or shows a not-installed toast. The full snapshot becomes the
	 * image object. A 120x120 thumbnail is scaled from it and passed through BitmapUtils.compress
	 * with 32, then encoded by bmpToByteArray, which also recycles the thumbnail.
	 */
	private void shareToFriends() {
		if (SystemUtils.isAppInstalled(getBaseContext(), "com.tencent.mm")) {
			final Bitmap shareBitmap = getViewBitmapBitmap();
			final WXImageObject imgObj = new WXImageObject(shareBitmap);

			final WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = imgObj;

			final int shareBitmapSize = 120;
			Bitmap thumbBitmap = Bitmap.createScaledBitmap(shareBitmap, shareBitmapSize, shareBitmapSize, true);
			thumbBitmap = BitmapUtils.compress(thumbBitmap, 32);
			// The full snapshot is recycled only after the image object and the thumbnail have
			// both been made from it.
			shareBitmap.recycle();

			msg.thumbData = bmpToByteArray(thumbBitmap, true);

			final SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("img");
			req.message = msg;
			// Timeline scene; shareToWeChat is identical apart from using the chat scene.
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
			mIWxApi.sendReq(req);
		} else {
			AppToast.showToast("微信未安装");
		}
	}

	/**
	 * mode is set before launching QQ so that onActivityResult forwards the result to
	 * mTencentListener. QQ receives the image as a local file path, not as a Bitmap.
	 */
	private void shareToQq() {
		if (SystemUtils.isAppInstalled(getBaseContext(), "com.tencent.mobileqq")) {
			mode = MODE_QQ;
			String bitmapPath = getViewBitmapPath();
			Bundle params = new Bundle();
			params.putString("imageLocalUrl", bitmapPath);
			// image-only share type
			params.putInt("req_type", 5);
			mTencent.shareToQQ(this, params, mTencentListener);
		} else {
			AppToast.showToast("QQ未安装");
		}
	}

	private void shareToWeChat() {
		if (SystemUtils.isAppInstalled(getBaseContext(), "com.tencent.mm")) {
			final Bitmap shareBitmap = getViewBitmapBitmap();
			final WXImageObject imgObj = new WXImageObject(shareBitmap);

			final WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = imgObj;

			final int shareBitmapSize = 120;
			Bitmap thumbBitmap = Bitmap.createScaledBitmap(shareBitmap, shareBitmapSize, shareBitmapSize, true);
			thumbBitmap = BitmapUtils.compress(thumbBitmap, 32);
			shareBitmap.recycle();

			msg.thumbData = bmpToByteArray(thumbBitmap, true);

			final SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("img");
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneSession;
			mIWxApi.sendReq(req);
		} else {
			AppToast.showToast("微信未安装");
		}
	}

	/**
	 * Sets mode and hands the snapshot Bitmap to the Weibo handler. The outcome comes back through
	 * onNewIntent, doResultIntent and the onWbShare callbacks.
	 */
	private void shareToWeibo() {
		if (SystemUtils.isAppInstalled(getBaseContext(), "com.sina.weibo")) {
			mode = MODE_WEIBO;
			WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
			ImageObject imageObject = new ImageObject();
			Bitmap viewBitmapBitmap = getViewBitmapBitmap();
			imageObject.setImageObject(viewBitmapBitmap);
			weiboMessage.imageObject = imageObject;
			mWbShareHandler.shareMessage(weiboMessage, false);
		} else {
			AppToast.showToast("微博未安装");
		}
	}

	/**
	 * Qzone uses MODE_QQ as well, because its result comes back through the same Tencent
	 * activity-result route and listener. The image path goes in as a one-element list under
	 * "imageUrl".
	 */
	private void shareToZone() {
		mode = MODE_QQ;
		String bitmapPath = getViewBitmapPath();
		Bundle params = new Bundle();
		params.putString("title", "示例应用");
		params.putString("targetUrl", "http://www.sample.example");
		final ArrayList<String> imgUrl = new ArrayList<>();
		imgUrl.add(bitmapPath);
		params.putStringArrayList("imageUrl", imgUrl);
		mTencent.shareToQzone(this, params, mTencentListener);
	}

	@Override
	protected void doOnCreate() {
		super.doOnCreate();
		// Defaults to 0 when the extra is absent. diff then becomes minus the current weight, so the
		// up icon is shown with the full weight as the change.
		lastWeight = getIntent().getFloatExtra("last_weight", 0);
		String recordJson = getIntent().getStringExtra("record");
		// The whole screen depends on this record. Every later field is read from it without a
		// null check.
		record = JsonUtils.jsonToBean(recordJson, BodyFatRecord.class);
		String url = RelativeMemberManager.getInstance().getCurrentMember().getAvatar();
		// A sex value of "1" picks the man drawable for both placeholder and error; any other
		// value picks the woman drawable.
		Picasso.with(this).
			  load(url).
			  placeholder(RelativeMemberManager.getInstance().getCurrentMember().getSex().equals("1")?R.drawable.ic_def_man: R.drawable.ic_def_woman).
			  error(RelativeMemberManager.getInstance().getCurrentMember().getSex().equals("1")?R.drawable.ic_def_man: R.drawable.ic_def_woman).
			  into(mCivMain);
		mTvMain.setText(RelativeMemberManager.getInstance().getCurrentMember().getName());
		float diff = lastWeight - record.getWeightFloat();
		boolean isUp = diff < 0;
		// diff is positive when the weight fell since last time. Example: last 70.0 and current 68.25
		// give diff = 1.75, which HALF_UP rounds to 1.8. Only the magnitude is shown; the icon
		// carries the direction.
		float sum = new BigDecimal(Math.abs(diff)).setScale(1, RoundingMode.HALF_UP).floatValue();
		// isUp is true when diff < 0, meaning the current weight is above lastWeight, and that case
		// selects the up icon.
		if (isUp) {
			mIvSign.setImageResource(R.drawable.ic_share_up);
		} else {
			mIvSign.setImageResource(R.drawable.ic_share_down);
		}
		DecimalFormat decimalFormat = new DecimalFormat("0.0");
		// sum is already non-negative. String concatenation prints the float with its own
		// formatting, for example "1.8" or "2.0".
		mTvSum.setText(""+Math.abs(sum));
		// Month and day without padding: month 3, day 7 shows as "3月7日".
		SimpleDateFormat sf = new SimpleDateFormat("M月d日");
		mTvTime.setText(sf.format(record.getTimeDate()));

		// Each decimal value is shown with one decimal place, e.g. 68.25 shows as "68.3" with
		// HALF_EVEN rounding; visceral fat and BMR are printed as returned, without this format.
		mTvShareWeight.setText(decimalFormat.format(record.getWeightFloat()) + "kg");
		mTvShareWater.setText(decimalFormat.format(record.getWater_contentFloat()) + "%");
		mTvShareFat.setText(decimalFormat.format(record.getFatFloat()) + "%");
		mTvShareBmi.setText(""+decimalFormat.format(record.getBmiFloat()));
		mTvShareVfat.setText(""+record.getVisceral_fat());
		mTvShareMuscle.setText(decimalFormat.format(record.getMuscleFloat()) + "kg");
		mTvShareBone.setText(decimalFormat.format(record.getBone_massFloat()) + "kg");
		mTvShareBmr.setText(record.getBmr() + "Kcal");

		// Runs last, after the card is filled, so the SDKs are ready before any share icon can be
		// tapped.
		initShare();
	}

	@Override
	protected int getLayoutRes() {
		return R.layout.activity_body_fat_share;
	}

	@Override
	protected void initViews() {
		// Every view the other methods use is bound here, and each share icon is wired to its
		// shareTo method.
		mVRoot = findViewById(R.id.rl_root);
		mIvBack = (ImageView) findViewById(R.id.iv_back);
		mTvMain = (TextView) findViewById(R.id.tv_main);
		mCivMain = (CircleImageView) findViewById(R.id.civ_main);
		mIvSign = (ImageView) findViewById(R.id.iv_sign);
		mTvTime = (TextView) findViewById(R.id.tv_time);
		mTvSum = (TextView) findViewById(R.id.tv_sum);
		mTvDesc = (TextView) findViewById(R.id.tv_desc);

		mIvShowDetail = (ImageView) findViewById(R.id.iv_show_detail);
		mTvShowDetail = (TextView) findViewById(R.id.tv_show_detail);
		mLlShowDetail = (LinearLayout) findViewById(R.id.ll_show_detail);
		mTvShareWeight = (TextView) findViewById(R.id.tv_share_weight);
		mTvShareWater = (TextView) findViewById(R.id.tv_share_water);
		mTvShareFat = (TextView) findViewById(R.id.tv_share_fat);
		mTvShareBmi = (TextView) findViewById(R.id.tv_share_bmi);
		mTvShareVfat = (TextView) findViewById(R.id.tv_share_vfat);
		mTvShareMuscle = (TextView) findViewById(R.id.tv_share_muscle);
		mTvShareBone = (TextView) findViewById(R.id.tv_share_bone);
		mTvShareBmr = (TextView) findViewById(R.id.tv_share_bmr);
		mIvShareWechat = (ImageView) findViewById(R.id.iv_share_wechat);
		mIvShareFriends = (ImageView) findViewById(R.id.iv_share_friends);
		mIvShareQq = (ImageView) findViewById(R.id.iv_share_qq);
		mIvShareZone = (ImageView) findViewById(R.id.iv_share_zone);
		mIvShareWeibo = (ImageView) findViewById(R.id.iv_share_weibo);
		mLlShare = (LinearLayout) findViewById(R.id.ll_share);
		mLlDetailValue = (LinearLayout) findViewById(R.id.ll_detail_value);

		mIvBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mIvShareWechat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareToWeChat();
			}
		});
		mIvShareFriends.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareToFriends();
			}
		});
		mIvShareQq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareToQq();
			}
		});
		mIvShareZone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareToZone();
			}
		});

		mIvShareWeibo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareToWeibo();
			}
		});

		mLlShowDetail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeShow();
			}
		});
	}

	/**
	 * Tencent results are passed to the shared listener before the base class sees them, and only
	 * after a QQ or Qzone share has set mode.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		if (mTencent != null && mode == MODE_QQ) {
			Tencent.onActivityResultData(requestCode, resultCode, intent, mTencentListener);
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	protected void onDestroy() {
		// Matches the registration in initShare.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mWxShareReceiver);
		super.onDestroy();
	}

	/**
	 * Weibo returns its share result to this activity as a new intent. The null check skips
	 * handling if initShare has not yet created the handler.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (mWbShareHandler != null) {
			mWbShareHandler.doResultIntent(intent, this);
		}
	}

	/**
	 * The three Weibo callbacks map directly onto the shared toast helpers.
	 */
	@Override
	public void onWbShareCancel() {
		onShareCancel();
	}

	@Override
	public void onWbShareFail() {
		onShareFail();
	}

	@Override
	public void onWbShareSuccess() {
		onShareSuccess();
	}

}
