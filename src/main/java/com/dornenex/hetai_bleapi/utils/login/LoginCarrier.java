package com.dornenex.hetai_bleapi.utils.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The action that waited for a login: the intent action of the screen to open and the extras to
 * open it with. It rides to LoginActivity as a Parcelable and is invoked there after the login.
 */
public class LoginCarrier implements Parcelable {

    private String mTargetAction;

    private Bundle mBundle;

    public LoginCarrier(String target, Bundle bundle) {
        this.mTargetAction = target;
        this.mBundle = bundle;
    }

    protected LoginCarrier(Parcel in) {
        mTargetAction = in.readString();
        mBundle = in.readBundle(getClass().getClassLoader());
    }

    /**
     * Starts this app's activity for the action, with the bundle as extras and each of the flags
     * added.
     */
    public void invoke(Context context, int[] flags) {
        Intent intent = new Intent(mTargetAction);
        intent.setPackage(context.getPackageName());
        if (mBundle != null) {
            intent.putExtras(mBundle);
        }
        if (flags != null) {
            for (int flag : flags) {
                intent.addFlags(flag);
            }
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mTargetAction);
        dest.writeBundle(mBundle);
    }

    public static final Creator<LoginCarrier> CREATOR = new Creator<LoginCarrier>() {
        @Override
        public LoginCarrier createFromParcel(Parcel in) {
            return new LoginCarrier(in);
        }

        @Override
        public LoginCarrier[] newArray(int size) {
            return new LoginCarrier[size];
        }
    };
}
