/*
 * Doctor web page that, on each pause, saves "0" as the stored doctorNoticeUnread value.
 */
package com.ralroren.babamaidoctor.webview;

import com.ralroren.ralroren.storage.FileStorage;

public class DoctorNoticeWebViewActivity extends DoctorWebViewActivity {

         @Override
         protected void onPause() {
                   super.onPause();
                   FileStorage.getInstance().saveValue("doctorNoticeUnread", "0");
         }

}
