/*
 * Handles a tap on a pushed socket notification: it marks the matching NotificationRecorder row as
 * read, asks PUtils which Activity the notification leads to and builds the Intent for it, then
 * opens that screen. The path depends on whether the application holds a current Activity that is
 * not finishing. On the running path the target is started from that Activity and its task is
 * moved to the front. On the closed path FragmentTabActivity is placed beneath the target with
 * startActivities. For IM and interview-detail targets, missing rows are first saved through
 * DbUtils, and the screen opens only from the success callback.
 */
package com.ralroren.babamaidoctor.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.ralroren.ralroren.base.RalroRenApplication;
import com.ralroren.ralroren.entity.SocketEntity;
import com.ralroren.ralroren.entity.SocketInfo;
import com.ralroren.ralroren.util.ULog;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.babamaidoctor.activity.FragmentTabActivity;
import com.ralroren.babamaidoctor.bean.CaseInfo;
import com.ralroren.babamaidoctor.db.entity.NotificationRecorder;
import com.ralroren.babamaidoctor.db.entity.PublishMessageList;
import com.ralroren.babamaidoctor.db.entity.SubjectIndex;
import com.ralroren.babamaidoctor.db.util.DbHelper;
import com.ralroren.babamaidoctor.ui.home.activity.IMActivity;
import com.ralroren.babamaidoctor.ui.patient.activity.InterviewDetailActivity;

/**
 * 通知信息点击工具类
 *
 */
public class NotificationUtils {


    /**
     * 根据socketEntity详细信息跳转界面
     * 会话索引：如果数据库存在，就直接跳转；如果数据库不存在，就先保存再跳转
     * 约访信息：如果数据库存在，就直接跳转；如果数据库不存在，就先保存再跳转
     *
     * @param socketEntity 该通知的详细信息
     */
    public static void whenNotificationClick(SocketEntity socketEntity) {
        // socketInfo is used here only for the notifyId; later steps pass the whole socketEntity
        // on to PUtils.
        SocketInfo socketInfo = socketEntity.getD();
        // 通知已读
        DbHelper<NotificationRecorder> db = new DbHelper<>();
        ContentValues contentValue = new ContentValues();
        contentValue.put("isRead", true);
        // Sets isRead to true on each NotificationRecorder row whose notifyId column equals the
        // simplified id. This runs before any navigation, so the record is marked read even when a
        // later save fails and nothing opens.
        db.update(NotificationRecorder.class, contentValue, "notifyId", Utils.simplifyNotifyId(socketInfo.getNotifyId()));
        ULog.e("whenNotificationClick", "notifyId = " + Utils.simplifyNotifyId(socketInfo.getNotifyId()) + "标记为已读");

        // 程序在active状态
        if (RalroRenApplication.getInstance().getCurrentActivity() != null
                && !RalroRenApplication.getInstance().getCurrentActivity().isFinishing()) {

            // Both paths resolve the target the same way. A FragmentTabActivity result, which
            // PUtils also returns for unmapped funIds, only launches the app through openApp, with
            // no extras.
            final Class<? extends Activity> targetActivity = PUtils.FunIdConvertToActivity(socketEntity);
            if (targetActivity.equals(FragmentTabActivity.class)) {
                openApp();

            } else {
                // The Intent carries extras but no component yet; the component is set in
                // startActivityWhenRunning against the current Activity.
                final Intent intent = PUtils.makeIntent4SpecificActivity(targetActivity, socketEntity);

                // 点击对象为即时聊天
                if (targetActivity.equals(IMActivity.class)) {
                    // sessionId is the extra PUtils filled from the IM body's subjectId. When no
                    // SubjectIndex exists, the index is saved, then the case info for its
                    // medicalId, and IMActivity starts only after both succeed. Both failure
                    // callbacks are empty, so a failed save opens no screen.
                    if (!DbUtils.isSubjectIndexExists(intent.getStringExtra("sessionId"))) { // 不存在会话索引
                        ULog.e("whenNotificationClick","数据库不存在subjectIndex");

                        DbUtils.saveSubjectIndex(intent.getStringExtra("sessionId"), intent.getStringExtra("subjectType"), new DbUtils.SaveSubjectIndexListener() {
                            @Override
                            public void success(SubjectIndex subjectIndex) {
                                DbUtils.saveCaseInfo(subjectIndex.getMedicalId(), new DbUtils.SaveCaseInfoListener() {
                                    @Override
                                    public void success(CaseInfo caseInfo) {
                                        startActivityWhenRunning(targetActivity, intent);
                                    }

                                    @Override
                                    public void failed() {
                                    }
                                });

                            }

                            @Override
                            public void failed() {
                            }
                        });
                    } else { // 存在会话索引
                        // 跳转到消息界面
                        startActivityWhenRunning(targetActivity, intent);
                    }

                } else if (targetActivity.equals(InterviewDetailActivity.class)) { // 点击对象为约访详情

                    // subjectId is the extra PUtils copied from the notification body. The screen
                    // opens after the PublishMessageList save succeeds, and not at all on failure.
                    if (!DbUtils.isPublishMessageListExists(intent.getStringExtra("subjectId"))) { // 不存在约访信息
                        ULog.e("whenNotificationClick","数据库不存在PublishMessageList");
                        DbUtils.savePublishMessageList(intent.getStringExtra("subjectId"), new DbUtils.SavePublishMessageListener() {
                            @Override
                            public void success(PublishMessageList publishMessageList) {
                                // 跳转到约访详情界面
                                startActivityWhenRunning(targetActivity, intent);
                            }

                            @Override
                            public void failed() {
                            }
                        });
                    } else {// 存在约访信息
                        // 跳转到约访详情界面
                        startActivityWhenRunning(targetActivity, intent);
                    }

                } else {
                    // 跳转到消息界面
                    startActivityWhenRunning(targetActivity, intent);
                }
            }

        } else { // 程序在关闭
            Class<? extends Activity> targetActivity = PUtils.FunIdConvertToActivity(socketEntity);
            if (targetActivity.equals(FragmentTabActivity.class)) {
                openApp();
            } else {
            // makeRestartActivityTask yields an Intent that starts FragmentTabActivity as the root
            // of a new, cleared task. As slot 0 of the array it sits beneath the target, so
            // pressing back from the target lands on the main tabs. Slot 1 stays null until
            // startActivityWhenClosed fills it.
            final Intent mainIntent = Intent.makeRestartActivityTask(new ComponentName(RalroRenApplication.getInstance(), FragmentTabActivity.class));
            final Intent[] intentArray = new Intent[2];
            intentArray[0] = mainIntent;
            final Intent intent = PUtils.makeIntent4SpecificActivity(targetActivity, socketEntity);
            if (IMActivity.class.equals(targetActivity)) {
                // On this path the session index is saved first, then its case info is fetched.
                // Interview details are stored first, as on the running path.
                if (!DbUtils.isSubjectIndexExists(intent.getStringExtra("sessionId"))) { // 不存在会话索引
                    DbUtils.saveSubjectIndex(intent.getStringExtra("sessionId"), intent.getStringExtra("subjectType"), new DbUtils.SaveSubjectIndexListener() {
                        @Override
                        public void success(SubjectIndex subjectIndex) {
                            DbUtils.saveCaseInfo(subjectIndex.getMedicalId(), new DbUtils.SaveCaseInfoListener() {
                                @Override
                                public void success(CaseInfo caseInfo) {
                                    startActivityWhenClosed(targetActivity, intentArray, intent);
                                }

                                @Override
                                public void failed() {
                                }
                            });
                        }

                        @Override
                        public void failed() {
                        }
                    });
                } else { // 存在会话索引
                    // 跳转到消息界面
                    startActivityWhenClosed(targetActivity, intentArray, intent);
                }
            } else if (InterviewDetailActivity.class.equals(targetActivity)
                    && !DbUtils.isPublishMessageListExists(intent.getStringExtra("subjectId"))) {
                // The existence check is folded into the else-if condition. An interview whose
                // PublishMessageList already exists therefore falls through to the plain start
                // below.
                DbUtils.savePublishMessageList(intent.getStringExtra("subjectId"), new DbUtils.SavePublishMessageListener() {
                    @Override
                    public void success(PublishMessageList publishMessageList) {
                        startActivityWhenClosed(targetActivity, intentArray, intent);
                    }

                    @Override
                    public void failed() {
                    }
                });
            } else {
                startActivityWhenClosed(targetActivity, intentArray, intent);
            }
            }
        }
    }


    /**
     * 开启应用
     */
    private static void openApp() {
        // getLaunchIntentForPackage returns the package's launcher Intent. FLAG_ACTIVITY_NEW_TASK
        // is added because the Intent is started from the application context, not from an
        // Activity.
        Intent intent = RalroRenApplication.getInstance().getPackageManager().getLaunchIntentForPackage("com.ralroren.babamaidoctor");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage(null);
        RalroRenApplication.getInstance().startActivity(intent);
    }

    /**
     * 程序在active状态跳转到特定Activity
     *
     * @param targetActivity 目标Activity
     * @param intent         跳转传递参数
     */
    private static void startActivityWhenRunning(Class<? extends Activity> targetActivity, Intent intent) {
        // The current Activity is read when this call runs, which on the save paths is after the
        // DbUtils callback fires rather than when the tap was handled.
        intent.setClass(RalroRenApplication.getInstance().getCurrentActivity(), targetActivity);
        // After the target starts, moveTaskToFront with no flags brings the current Activity's
        // task forward so the new screen is visible.
        RalroRenApplication.getInstance().getCurrentActivity().startActivity(intent);

        ((ActivityManager) RalroRenApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE)).moveTaskToFront(RalroRenApplication.getInstance().getCurrentActivity().getTaskId(), 0);
    }

    /**
     * 程序在close状态跳转到特定Activity
     *
     * @param targetActivity 目标Activity
     * @param intentArray    顺序启动的栈
     * @param intent         跳转传递参数
     */
    private static void startActivityWhenClosed(Class<? extends Activity> targetActivity, Intent[] intentArray, Intent intent) {
        // The application context is used because no live Activity exists. startActivities
        // launches slot 0 and then the target in slot 1, leaving a two-entry back stack.
        intent.setClass(RalroRenApplication.getInstance(), targetActivity);
        intentArray[1] = intent;
        RalroRenApplication.getInstance().startActivities(intentArray);
    }
}
