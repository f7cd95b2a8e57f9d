/*
 * Answers questions about the signed-in account: the role checks read the current DoctorFunInfo
 * from DbUtils, and the profile is read from FileStorage under the "doctorInfo" key, the same key
 * the sync service checks.
 */
package com.ralroren.babamaidoctor.utils;

import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.babamaidoctor.bean.DoctorUserInfo;
import com.ralroren.babamaidoctor.db.entity.DoctorFunInfo;

public class XMLUtils {

    /**
     * 是否为单人版账号
     * true:单人版（非老师且没有所属老师）
     * false:老师或有所属老师
     */
    public static boolean isSingleStudent() {
        DoctorFunInfo doctorFunInfo = DbUtils.getCurrentLoginFunInfo();
        // A missing DoctorFunInfo counts as single-user; otherwise role "1" or any non-empty
        // teachers value makes the result false.
        if (null != doctorFunInfo && ("1".equals(doctorFunInfo.getRole()) || !Utils.isEmpty(doctorFunInfo.getTeachers()))) {
            return false;
        }
        return true;
    }

    /**
     * 当前用户是否为老师账号
     */
    public static boolean isLoginTeacher() {
        DoctorFunInfo doctorFunInfo = DbUtils.getCurrentLoginFunInfo();
        if (doctorFunInfo != null) {
            return "1".equals(doctorFunInfo.getRole());
        }
        return false;
    }

    /**
     * 获取当前登录用户信息
     */
    public static DoctorUserInfo getCurrentDoctorUserInfo() {
        return FileStorage.getInstance().getObjectValue("doctorInfo", DoctorUserInfo.class);
    }
}
