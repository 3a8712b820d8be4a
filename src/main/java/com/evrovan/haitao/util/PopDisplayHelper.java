/*
 * Decides whether to show the configured popup screen and launches PopActivity when its display
 * rules allow. The first time a screen id is seen, all stored records are cleared and two are
 * saved for it, one for logged-in users (status "1") and one for logged-out users (status "0").
 * The records are then reloaded so that stored counters apply. The one matching the current
 * session is passed to showPopByRule, which writes its updated counters back. Any exception is
 * printed and swallowed.
 */
package com.evrovan.haitao.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evrovan.haitao.activity.PopActivity;
import com.evrovan.haitao.common.UserSession;
import com.evrovan.haitao.db.DbManager;
import com.evrovan.haitao.pojo.ConfigData;
import com.evrovan.haitao.pojo.LoginBean;
import com.evrovan.haitao.pojo.LogoutBean;
import com.evrovan.haitao.pojo.PopRecord;

import java.util.List;

public class PopDisplayHelper {
    private static final String TAG = PopDisplayHelper.class.getSimpleName();

    public static void showPopIfNeeded(Context context, ConfigData configData) {

        try {
            PopRecord checkLoginPopRecord = null;
            PopRecord checkLogoutPopRecord = null;
            // An empty screen id means there is no popup, and nothing is read or written.
            if (!TextUtils.isEmpty(configData.getScreen().getId())) {
                //是否有登录状态弹出内容
                List<PopRecord> popRecords = DbManager.getInstance().selectRecord(configData.getScreen().getId());

                // No stored records for this id means new popup content, so old records are
                // dropped first and only the current screen's pair remains.
                if (popRecords == null || popRecords.size() == 0) {
                    //update db
                    DbManager.getInstance().clearPopRecord();//清除数据库，保证只有一条弹出
                    LoginBean loginBean = configData.getScreen().getLogin();//弹出内容
                    PopRecord pop = new PopRecord();
                    pop.setId(configData.getScreen().getId());
                    pop.setCount(loginBean.getCount());
                    pop.setImgUrl(loginBean.getImgurl());
                    pop.setUrl(loginBean.getUrl());
                    pop.setKey(configData.getK());
                    pop.setLoginStatus("1");
                    checkLoginPopRecord = pop;

                    //是否有logout状态弹出内容
                    LogoutBean logoutBean = configData.getScreen().getLogout();//弹出内容
                    checkLogoutPopRecord = new PopRecord();
                    checkLogoutPopRecord.setId(configData.getScreen().getId());
                    checkLogoutPopRecord.setCount(logoutBean.getCount());
                    checkLogoutPopRecord.setImgUrl(logoutBean.getImgurl());
                    checkLogoutPopRecord.setUrl(logoutBean.getUrl());
                    checkLogoutPopRecord.setKey(configData.getK());
                    checkLogoutPopRecord.setLoginStatus("0");

                    DbManager.getInstance().savePopRecord(checkLoginPopRecord);
                    DbManager.getInstance().savePopRecord(checkLogoutPopRecord);
                }

                // Reading back gives records that carry stored show times, counts and click state.
                // With fewer than two rows, the variables keep the freshly built records, or stay
                // null if the id already had records.
                popRecords = DbManager.getInstance().selectRecord(configData.getScreen().getId());
                if (popRecords != null && popRecords.size() >= 2) {
                    for (PopRecord popRecord : popRecords) {
                        // Any status other than "1" counts as the logged-out record. If there are
                        // more than two rows, the last one of each kind wins.
                        if ("1".equals(popRecord.getLoginStatus())) {
                            checkLoginPopRecord = popRecord;
                        } else {
                            checkLogoutPopRecord = popRecord;
                        }
                    }
                }

                boolean isLogined = UserSession.getInstance().isLoggedIn();
                if (isLogined) {
                    showPopByRule(context, checkLoginPopRecord);
                } else {
                    showPopByRule(context, checkLogoutPopRecord);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Always shown the first time and never again once clicked. Otherwise shown until the show
     * count reaches count, and the counter restarts at 1 when the gap exceeds 24 hours.
     */
    private static void showPopByRule(Context context, PopRecord popRecord) {
        long lastShowTime = popRecord.getLastShowTime();
        int hasShowCout = popRecord.getHasShowCout();
        long now = System.currentTimeMillis();
        // A zero last-show time marks a record that has never been shown.
        if (lastShowTime == 0L) {
            launchPopActivity(context, popRecord);
            popRecord.setLastShowTime(now);
            popRecord.setHasShowCout(hasShowCout + 1);
        } else {
            // A nonzero clicked value suppresses the popup, but the record is still written back
            // below.
            if (popRecord.getClicked() == 0) {
                // Whole hours since the last show, e.g. 90,000,000 ms gives 25.
                long interval = (now - lastShowTime) / 1000 / 60 / 60;
                // Only 25 or more whole hours count. For example, a gap of 24 h 59 min truncates
                // to 24 and does not reset the counter.
                if (interval > 24) {
                    launchPopActivity(context, popRecord);
                    popRecord.setLastShowTime(now);
                    popRecord.setHasShowCout(1);
                } else {
                    // count is stored as a string, and a non-numeric value throws and is caught by
                    // the caller. With count "3", shows 1 and 2 each add one, and at 3 the popup
                    // stops until a gap of more than 24 hours.
                    if (hasShowCout < Integer.valueOf(popRecord.getCount())) {
                        launchPopActivity(context, popRecord);
                        popRecord.setLastShowTime(now);
                        popRecord.setHasShowCout(hasShowCout + 1);
                    }
                }
            }
        }

        // Saved on every call, including when nothing was shown or changed.
        DbManager.getInstance().updatePopRecord(popRecord);
    }


    private static void launchPopActivity(Context context, PopRecord popRecord) {
        Intent intent = new Intent(context, PopActivity.class);
        // The whole record travels to the popup under the "data" extra.
        intent.putExtra("data", popRecord);
        context.startActivity(intent);
    }

}
