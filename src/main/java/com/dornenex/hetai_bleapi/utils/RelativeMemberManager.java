package com.dornenex.hetai_bleapi.utils;

import com.dornenex.hetai_bleapi.network.entity.RelativeMemberEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The signed-in account's family members and which of them is measured now. Both are kept in
 * SPUtils, so they survive a restart. The current member is never null: without a stored choice it
 * is the first member, and without any member a default one (sex 1, 175 cm, 25 years old).
 */
public class RelativeMemberManager {

    private static RelativeMemberManager instance;

    private final Gson gson = new Gson();
    private final List<RelativeMemberEntity> relatives = new ArrayList<>();
    private String currentMemberId;

    public static synchronized RelativeMemberManager getInstance() {
        if (instance == null) {
            instance = new RelativeMemberManager();
        }
        return instance;
    }

    private RelativeMemberManager() {
        String json = SPUtils.getRelatives();
        if (!json.equals("")) {
            List<RelativeMemberEntity> stored = gson.fromJson(json, new TypeToken<List<RelativeMemberEntity>>() {
            }.getType());
            relatives.addAll(stored);
        }
        currentMemberId = SPUtils.getCurrentMemberId();
    }

    public List<RelativeMemberEntity> getRelatives() {
        return relatives;
    }

    /**
     * Replaces all members. The current member stays when it is still in the list, otherwise the
     * first member becomes current.
     */
    public void setRelatives(List<RelativeMemberEntity> list) {
        relatives.clear();
        relatives.addAll(list);
        save();
    }

    /**
     * @return the member with this id, or null
     */
    public RelativeMemberEntity getRelative(String id) {
        for (RelativeMemberEntity member : relatives) {
            if (member.getId().equals(id)) {
                return member;
            }
        }
        return null;
    }

    /**
     * Replaces the member with the same id, or adds it when it is new.
     */
    public void updateRelative(RelativeMemberEntity entity) {
        for (int i = 0; i < relatives.size(); i++) {
            if (relatives.get(i).getId().equals(entity.getId())) {
                relatives.set(i, entity);
                save();
                return;
            }
        }
        relatives.add(entity);
        save();
    }

    public void deleteRelative(String id) {
        RelativeMemberEntity member = getRelative(id);
        if (member != null) {
            relatives.remove(member);
            save();
        }
    }

    public RelativeMemberEntity getCurrentMember() {
        RelativeMemberEntity member = getRelative(currentMemberId);
        if (member != null) {
            return member;
        }
        if (!relatives.isEmpty()) {
            return relatives.get(0);
        }
        return defaultMember();
    }

    public String getCurrentMemberId() {
        return getCurrentMember().getId();
    }

    public void setCurrentMemberId(String id) {
        currentMemberId = id;
        SPUtils.setCurrentMemberId(id);
    }

    private void save() {
        SPUtils.setRelatives(gson.toJson(relatives));
        if (getRelative(currentMemberId) == null) {
            setCurrentMemberId(relatives.isEmpty() ? "" : relatives.get(0).getId());
        }
    }

    private static RelativeMemberEntity defaultMember() {
        RelativeMemberEntity member = new RelativeMemberEntity();
        member.resetValueToDefault();
        member.setId("");
        member.setHeight("175");
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, -25);
        member.setBirthday(new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime()));
        return member;
    }
}
