/*
 * Holds the app's central configuration. It reads the product id and name reflectively from
 * ProductInfo and caches them, and names the SharedPreferences files and keys. It also manages
 * per-period completion flags. isFinishForSometimes and setCompleteTag build the same period
 * string for a day, week, month or season, then compare or store it under a flag key in the
 * SYS_PARAMS preferences. A flag therefore counts as done only until the period changes. All
 * preferences come from AppUtil.ctx, which must be set before these calls.
 */
package com.talledex.zjjk.utils;

import android.content.SharedPreferences;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Date;

public class AppConfig {

    // 完成时间节点.
    public enum CompleteType {
        DAY, WEEK, MONTH, SEASON
    }

    // ProductInfo类全名
    public static final String productInfoClass = "com.talledex.zjjk.ProductInfo";
    /**
     * An empty string means the id is not yet loaded. A failed lookup leaves it empty, so the next
     * call retries the reflection.
     */
    private static String productId = "";
    private static volatile String productName = "";
    public static String appName;
    // 传输统计
    public static final String SP_TRAFFIC = "SP_Traffic";

    public static String getProductId() {
        if (productId.equals("")) {
            try {
                // The class is looked up by name at runtime. Since getId is invoked as a static
                // method, the receiver argument passed to invoke is ignored.
                Class<?> cls = Class.forName(productInfoClass);
                Method method = cls.getMethod("getId");
                Object value = method.invoke(cls);
                productId = (String) value;
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        return productId;
    }

    public static String getProductName() {
        if (productName.equals("")) {
            try {
                Class<?> cls = Class.forName(productInfoClass);
                Method method = cls.getMethod("getName");
                Object value = method.invoke(cls);
                productName = (String) value;
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        return productName;
    }

    public static final String PREFIX = "com.talledex.zjjk.";
    public static final String isFetchServerParams = "isFetchServerParams";
    public static final String isGetCommonInfo = "isGetCommonInfo";
    public static final String isGetFoodInfoInfo = "isGetFoodInfoInfo";
    public static final String isShowHowStar = "isShowHowStar"; // 是否显示操作引导
    public static final String isShowEvent = "isShowEvent"; // 是否显示活动.
    public static final String isOpenTask = "isOpenTask"; // 是否开启任务.
    public static final String isShowOpening = "isShowOpening"; // 是否显示开场动画.
    public static final String isClearYesterdayData = "isClearYesterdayData";// 是否清理运动数据
    public static final String isUploadCheckBodyInfo = "isUploadCheckBodyInfo"; // 体质测试是否被提交
    public static final String softUpdate = "softUpdate"; // 软件更新
    public static final String isWeekGuide = "isWeekGuide"; // 周向导
    public static final String guideForDay = "guideForDay";// 每日活动目标是否完成
    public static final String guideForWeek = "guideForWeek"; // 每周活动目标是否完成
    public static final String guideForMonth = "guideForMonth"; // 每月活动目标是否完成
    public static final String guideForSeason = "guideForSeason"; // 每季活动目标是否完成
    public static final String baseInfo = "baseInfo"; // 基础信息录入
    public static final String defeatRatio = "defeatRatio"; // 击败对手
    public final static String isSHowHealthPlan = "isSHowHealthPlan";// 加载运动指南
    public final static String defeatRatio_all = "defeatRatio_all"; // 击败所有对手

    public static final String SUFFIX = ".MainForm";

    public static final String SYS_PARAMS = "SYS_PARAMS";
    public static final String COMMON_INFO = "COMMON_INFO";
    public static final String SENSOR_CATCH_TEMP = "SENSOR_CATCH_TEMP";

    public static final String PRODUCT_SECRETARY = "secretary";
    public static final String PRODUCT_WEIGHT = "weight";
    public static final String PRODUCT_BLOODSUGAR = "bloodSugar";
    public static final String PRODUCT_SUBHEALTH = "subhealth";
    public static final String PRODUCT_SUNSHINE = "sunshine";
    public static final String PRODUCT_HOUSEKEEPER = "housekeeper";
    public static final String PRODUCT_SPORTSTAR = "sportStar";

    public static SharedPreferences getConfig(String editorName) {
        // Private preferences file per name; repeated calls with the same name read and write the
        // same store.
        SharedPreferences sp = AppUtil.ctx.getSharedPreferences(editorName, android.content.Context.MODE_PRIVATE);

        return sp;
    }

    public static SharedPreferences getSettingConfig() {
        return getConfig(SYS_PARAMS);
    }

    public static SharedPreferences getCommonInfoConfig() {
        return getConfig(COMMON_INFO);
    }

    public static Calendar getMonday() {
        Calendar rCal = Calendar.getInstance();
        AppUtil.setToMonday(rCal);

        return rCal;
    }

    public static int getMonth() {
        Calendar rCal = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so adding 1 gives 1 to 12.
        return rCal.get(Calendar.MONTH) + 1;
    }

    public static int getSeason() {
        // Groups months into quarters: month 5 gives (5-1)/3+1 = 2, month 12 gives 11/3+1 = 4, and
        // months 1 to 3 give 1.
        int season = (getMonth() - 1) / 3 + 1;
        return season;
    }

    /**
     * 获得某节点在当前周期(日/周/月/季)中是否已经完成.
     *
     * @return true 时间已经完成 , false未完成.
     */
    public static boolean isFinishForSometimes(String flag, CompleteType type) {
        SharedPreferences sp = getSettingConfig();
        String ct = null;
        // Builds the period key. DAY uses today's formatted date, and WEEK uses this week's
        // Monday, so every day of the week shares one key. MONTH gives "year-month" and SEASON
        // gives "year-season".
        switch (type) {
            case DAY:
                ct = AppUtil.formatDate2(new Date());
                break;
            case WEEK:
                ct = AppUtil.formatDate2(getMonday());
                break;
            case MONTH:
                // MONTH and SEASON keys have the same shape, so "year-2" could mean February or
                // the second season. A flag must be checked with the same type it was set with.
                ct = Calendar.getInstance().get(Calendar.YEAR) + "-" + getMonth();
                break;
            case SEASON:
                ct = Calendar.getInstance().get(Calendar.YEAR) + "-" + getSeason();
                break;
        }

        String stored = sp.getString(flag, null);
        // The comparison starts from ct, so a flag that was never set (null) yields false. A value
        // stored in an earlier period differs from ct, so the flag lapses on rollover without ever
        // being cleared.
        if (ct.equals(stored)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 设置某节点在当前周期(日/周/月/季)中的完成标志.
     */
    public static void setCompleteTag(String flag, CompleteType type) {
        SharedPreferences sp = getSettingConfig();
        SharedPreferences.Editor tx = sp.edit();
        try {
            String ct = null;
            // Must build ct exactly as isFinishForSometimes does, or the stored value will never
            // match. Writing replaces any earlier period's value under the same flag.
            switch (type) {
                case DAY:
                    ct = AppUtil.formatDate2(new Date());
                    break;
                case WEEK:
                    ct = AppUtil.formatDate2(getMonday());
                    break;
                case MONTH:
                    ct = Calendar.getInstance().get(Calendar.YEAR) + "-" + getMonth();
                    break;
                case SEASON:
                    ct = Calendar.getInstance().get(Calendar.YEAR) + "-" + getSeason();
                    break;
                default:
                    break;
            }

            tx.putString(flag, ct);
        } finally {
            // commit runs in finally and is synchronous, so whatever was put is on disk when the
            // method returns.
            tx.commit();
        }
    }
}
