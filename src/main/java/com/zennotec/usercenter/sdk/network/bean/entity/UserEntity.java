/*
 * Models a user account as identity strings, nested profile, auth and access beans, and a
 * free-form data map. Every field starts non-null: strings start empty and the objects are built
 * at construction. Callers can therefore chain calls such as getProfile().getNickname() without a
 * null check on the outer object. Only a setter given null removes that guarantee. The access
 * flags use @SerializedName so that hyphenated JSON keys map onto Java field names.
 */
package com.zennotec.usercenter.sdk.network.bean.entity;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class UserEntity {
    /**
     * Starts as an empty string rather than null, like the other identity strings, so their
     * getters return an empty string when nothing was set.
     */
    private String union_id = "";
    private String avatar = "";
    private String username = "";
    private String email = "";
    private String phone = "";
    private String country_code = "";
    /**
     * Built at construction so getProfile, getAuth and getAccess return an object, though that
     * object's own fields may still be null or false.
     */
    private ProfileBean profile = new ProfileBean();
    private AuthBean auth = new AuthBean();
    /**
     * A mutable HashMap that getData returns directly, so changes made through the returned map
     * change this entity.
     */
    private Map<String, String> data = new HashMap<>();
    private AccessBean access = new AccessBean();


    public String getUnion_id() {
        return union_id;
    }

    public void setUnion_id(String union_id) {
        this.union_id = union_id;
    }

    /**
     * Maps only the empty string to null; any other value, null included, is returned unchanged.
     */
    public String getAvatar() {
        // A user without a photo has "" here; Picasso.load("") throws, load(null) shows the default.
        return "".equals(avatar) ? null : avatar;
    }

    /**
     * Stores the value as given; an empty string still reads back as null through getAvatar.
     */
    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCountry_code() {
        return country_code;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    public ProfileBean getProfile() {
        return profile;
    }

    /**
     * Replaces the bean built at construction; passing null makes getProfile return null.
     */
    public void setProfile(ProfileBean profile) {
        this.profile = profile;
    }

    public AuthBean getAuth() {
        return auth;
    }

    public void setAuth(AuthBean auth) {
        this.auth = auth;
    }

    public Map<String, String> getData() {
        return data;
    }

    public void setData(Map<String, String> data) {
        this.data = data;
    }

    public AccessBean getAccess() {
        return access;
    }

    public void setAccess(AccessBean access) {
        this.access = access;
    }

    /**
     * Profile values are strings with no defaults, so each is null until its setter runs.
     */
    public static class ProfileBean {

        private String nickname;
        private String sex;
        private String birthday;
        private String height;
        private String weight;

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getSex() {
            return sex;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public String getBirthday() {
            return birthday;
        }

        public void setBirthday(String birthday) {
            this.birthday = birthday;
        }

        public String getHeight() {
            return height;
        }

        public void setHeight(String height) {
            this.height = height;
        }

        public String getWeight() {
            return weight;
        }

        public void setWeight(String weight) {
            this.weight = weight;
        }
    }

    /**
     * Pairs a source string with an id for that source; both are null until set.
     */
    public static class AuthBean {

        private String source;
        private String source_id;

        public String getSource() {
            return source;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public String getSource_id() {
            return source_id;
        }

        public void setSource_id(String source_id) {
            this.source_id = source_id;
        }
    }

    /**
     * Access flags. They are primitive booleans, so each reads false when never set.
     */
    public static class AccessBean {
        @SerializedName("email-change")
        private boolean emailchange;
        @SerializedName("password-change")
        private boolean passwordchange;
        @SerializedName("password-reset")
        private boolean passwordreset;
        @SerializedName("phone-binding")
        private boolean phonebinding;
        @SerializedName("phone-change")
        private boolean phonechange;

        public boolean isEmailchange() {
            return emailchange;
        }

        public void setEmailchange(boolean emailchange) {
            this.emailchange = emailchange;
        }

        public boolean isPasswordchange() {
            return passwordchange;
        }

        public void setPasswordchange(boolean passwordchange) {
            this.passwordchange = passwordchange;
        }

        public boolean isPasswordreset() {
            return passwordreset;
        }

        public void setPasswordreset(boolean passwordreset) {
            this.passwordreset = passwordreset;
        }

        public boolean isPhonebinding() {
            return phonebinding;
        }

        public void setPhonebinding(boolean phonebinding) {
            this.phonebinding = phonebinding;
        }

        public boolean isPhonechange() {
            return phonechange;
        }

        public void setPhonechange(boolean phonechange) {
            this.phonechange = phonechange;
        }
    }
}
