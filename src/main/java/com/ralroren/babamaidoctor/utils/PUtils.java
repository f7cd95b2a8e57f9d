/*
 * Turns a socket notification into navigation data for NotificationUtils. FunIdConvertToActivity
 * maps the notification's funId, and for one funId its subjectType, to an Activity class.
 * makeIntent4SpecificActivity then fills an Intent with the extras that class reads. Both are
 * called in that order with the same SocketEntity, and the extra keys written here are the ones
 * NotificationUtils reads back. Two character helpers unrelated to notifications sit alongside.
 */
package com.ralroren.babamaidoctor.utils;

import android.app.Activity;
import android.content.Intent;

import com.ralroren.ralroren.entity.IMBody;
import com.ralroren.ralroren.entity.SocketEntity;
import com.ralroren.ralroren.entity.SocketInfo;
import com.ralroren.ralroren.enums.SocketFunId;
import com.ralroren.ralroren.util.ParamsUtils;
import com.ralroren.babamaidoctor.activity.FragmentTabActivity;
import com.ralroren.babamaidoctor.ui.home.activity.AskAnswerActivity;
import com.ralroren.babamaidoctor.ui.home.activity.CaseShouZhenActivity;
import com.ralroren.babamaidoctor.ui.home.activity.IMActivity;
import com.ralroren.babamaidoctor.ui.me.activity.StatisticsActivity;
import com.ralroren.babamaidoctor.ui.msg.activity.DoctorNoticeActivity;
import com.ralroren.babamaidoctor.ui.patient.activity.InterviewDetailActivity;
import com.google.gson.Gson;

/**
 * 自定义PUtils，实现更多功能算法
 *
 */
public class PUtils extends ParamsUtils {

    /**
     * 对象功能ID转化为对象Activity
     *
     * @param socketEntity SocketEntity对象
     * @return
     */
    public static Class<? extends Activity> FunIdConvertToActivity(SocketEntity socketEntity) {
        SocketInfo socketInfo = socketEntity.getD();


        Class<? extends Activity> specificActivity;
        // Several funIds share a target: two open StatisticsActivity and two open
        // AskAnswerActivity. Any value without its own case falls to default and yields
        // FragmentTabActivity, which NotificationUtils treats as opening the app only.
        switch (SocketFunId.getSocketFunId(socketInfo.getFunId())) {
            case DOCTOR_IM_REMIND_PAY: {
                specificActivity = IMActivity.class;
                break;
            }
            case DOCTOR_WENDA_IM_OFF: {
                specificActivity = StatisticsActivity.class;
                break;
            }
            case DOCTOR_ORDER_REMIND_PAYED: {
                // The subjectType value is compared with the string "3". A value of "3" opens
                // CaseShouZhenActivity, and anything else opens the main tabs.
                if (socketEntity.getD().getNotifyBody().get("subjectType").equals("3"))
                    specificActivity = CaseShouZhenActivity.class;
                else
                    specificActivity = FragmentTabActivity.class;
                break;
            }

            case DOCTOR_NOTICE: {
                specificActivity = DoctorNoticeActivity.class;
                break;
            }
            case DOCTOR_WENDA_REMIND_REPLY: {
                specificActivity = AskAnswerActivity.class;
                break;
            }
            case DOCTOR_WENDA_WENDA_SETTLE: {
                specificActivity = StatisticsActivity.class;
                break;
            }
            case DOCTOR_WENDA_ASK_AGAIN: {
                specificActivity = AskAnswerActivity.class;
                break;
            }

            case DOCTOR_INTERVIEW_REPLY: {
                specificActivity = InterviewDetailActivity.class;
                break;
            }
            default: {
                specificActivity = FragmentTabActivity.class;
                break;
            }

        }

        return specificActivity;
    }

    /**
     * 根据Activity具体类信息创建跳转Intent
     *
     * @param specificActivity 具体Activity对象
     * @param socketEntity     SocketEntity对象
     * @return
     */
    public static Intent makeIntent4SpecificActivity(Class<? extends Activity> specificActivity, SocketEntity socketEntity) {
        Intent intent = new Intent();
        // The body is serialised to JSON and parsed back so the IM branch can read it as an
        // IMBody; the other branches read the body map directly.
        Gson gson = new Gson();
        String notifyBodyStr = gson.toJson(socketEntity.getD().getNotifyBody());

        if (specificActivity.equals(IMActivity.class)) {
            IMBody imBody = gson.fromJson(notifyBodyStr, IMBody.class);
            intent.putExtra("subjectType", imBody.getSubjectType());
            // The body's subjectId is stored under the key "sessionId", which NotificationUtils
            // reads for the SubjectIndex lookup.
            intent.putExtra("sessionId", imBody.getSubjectId());
        } else if (specificActivity.equals(AskAnswerActivity.class)) {
            intent.putExtra("notifyId", socketEntity.getD().getNotifyId());
            intent.putExtra("wendaId", socketEntity.getD().getNotifyBody().get("subjectId").toString());
        } else if (specificActivity.equals(CaseShouZhenActivity.class)) {
            intent.putExtra("jiahaoId", socketEntity.getD().getNotifyBody().get("subjectId").toString());
        } else if (specificActivity.equals(StatisticsActivity.class)) {
        } else if (specificActivity.equals(InterviewDetailActivity.class)) {
            intent.putExtra("subjectId", socketEntity.getD().getNotifyBody().get("subjectId").toString());
        }

        // StatisticsActivity, and any class with no branch such as DoctorNoticeActivity or
        // FragmentTabActivity, gets an Intent with no extras and no component.
        return intent;
    }


    /**
     * 查找输入的字符串中的第一个数字
     *
     * @param s
     * @return 第一个数字的位置, 如果没有返回-1
     */
    public static int isContainChinese(String s) {
        // Returns the index of the first digit: "ab3c7" returns 2, and a string with no digits,
        // including an empty one, returns -1.
        for (int i = 0; i < s.toCharArray().length; i++) {
            if (Character.isDigit(s.toCharArray()[i]))
                return i;
        }
        return -1;
    }

    /**
     * 检查单一字符否是中文
     *
     * @param a
     * @return
     */
    public static boolean isChinese(char a) {
        // True only when the char code lies in the inclusive range 19968 to 40869.
        int v = (int) a;
        return (v >= 19968 && v <= 40869);
    }


}
