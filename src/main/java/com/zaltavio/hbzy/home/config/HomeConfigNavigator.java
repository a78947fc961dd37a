/*
 * Routes the home screen's function tiles and other entry points to the screens they open.
 * launchByPath opens document screens directly for two- and three-element paths; otherwise it,
 * like launchByFuncCode, wraps a code in a HomeConfigBean.ConfigItem and passes it to
 * launchConfigItem. launchConfigItem first queues a background click log through saveHomeConfig.
 * It then matches the item's id against a fixed chain of codes, each of which starts an activity,
 * opens a hub or web module, or shows a dialog. Ids ending in _GZ or _WD that match nothing
 * earlier lose that suffix and are dispatched again. The remaining public methods are direct
 * launchers for callers that already know their target screen.
 */
package com.zaltavio.hbzy.home.config;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.blankj.utilcode.util.ActivityUtils;
import com.ixmelor.android.AppConfig;
import com.ixmelor.android.AsyncTasks;
import com.ixvolio.hbzydc.activity.DataAnanysisActivity;
import com.ixvolio.mkdc.cordova.plugin.CelebrationActivityImageListParams;
import com.ixvolio.mkdc.cordova.plugin.NavigationParams;
import com.zaltavio.hbzy.AppUpgradePromptActivity;
import com.zaltavio.hbzy.AuthorizationActivity;
import com.zaltavio.hbzy.AuthorizationRequest;
import com.zaltavio.hbzy.DataNotice.TableActivity;
import com.zaltavio.hbzy.DeleteConfirmDialog;
import com.zaltavio.hbzy.HubActivity;
import com.zaltavio.hbzy.MarketDetailsActivity;
import com.zaltavio.hbzy.NewDocumentDetailsActivity;
import com.zaltavio.hbzy.NoticeListActivity;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.ScXyActivity;
import com.zaltavio.hbzy.SjKbActivity;
import com.zaltavio.hbzy.agent.AgentMain;
import com.zaltavio.hbzy.agent.AgentSq;
import com.zaltavio.hbzy.app.AboutHe;
import com.zaltavio.hbzy.app.AppSettingTwo;
import com.zaltavio.hbzy.app.ChangePassword;
import com.zaltavio.hbzy.app.PersonalInfo;
import com.zaltavio.hbzy.app.PersonalInfoManager;
import com.zaltavio.hbzy.chat.activity.ChatActivity;
import com.zaltavio.hbzy.chat.smack.ChatMessage;
import com.zaltavio.hbzy.cordova.CordovaTestHomeActivity;
import com.zaltavio.hbzy.database.docs.DocumentSummaryObject;
import com.zaltavio.hbzy.device.bind.DeviceBindController;
import com.zaltavio.hbzy.device.bind.DeviceBindingBeans;
import com.zaltavio.hbzy.device.bind.DeviceUnbindActivity;
import com.zaltavio.hbzy.device.bind.UnbindApproveActivity;
import com.zaltavio.hbzy.docs.api.DocumentConstant;
import com.zaltavio.hbzy.docs.ui2.DocumentCenterActivity;
import com.zaltavio.hbzy.email.Email;
import com.zaltavio.hbzy.feedback.PhotoPreviewActivity;
import com.zaltavio.hbzy.home.config.beans.HomeConfigBean;
import com.zaltavio.hbzy.location.NavigationHelper;
import com.zaltavio.hbzy.login.AboutHelpActivity;
import com.zaltavio.hbzy.main.MainActivity;
import com.zaltavio.hbzy.main.NotificationSettingsActivity;
import com.zaltavio.hbzy.manual.ManualActivity;
import com.zaltavio.hbzy.meeting.MeetingManager;
import com.zaltavio.hbzy.newcontact.NewPersonDetails;
import com.zaltavio.hbzy.update.ZipSiteManager;
import com.zaltavio.hbzy.visit.offline.BusinessInfo;
import com.zaltavio.hbzy.visit.offline.BusinessType;
import com.zaltavio.hbzy.visit.offline.ui.Base64ImageListActivity;
import com.zaltavio.hbzy.visit.offline.ui.Base64ImagesUploadTaskListActivity;
import com.zaltavio.hbzy.visit.offline.ui.CacheDetailActivity;
import com.zaltavio.mail.ui.EmailListActivity;
import timber.log.Timber;

import java.util.ArrayList;
import java.util.List;

public class HomeConfigNavigator {

    public static void openMainTab(Activity activity, int tab){
        MainActivity.launchTab(activity, tab);
    }

    /**
     * Returns silently on a null context or a null or empty code; otherwise it builds a ConfigItem
     * with only funcCode set and runs it through launchConfigItem, so a bare code gets the same
     * dispatch and click logging as a configured tile.
     */
    public static void launchByFuncCode(Context context, String code) {
        if(context == null || TextUtils.isEmpty(code))
            return;
        HomeConfigBean.ConfigItem configItem = new HomeConfigBean.ConfigItem();
        configItem.funcCode = code;
        launchConfigItem(context, configItem);
    }

    /**
     * Chooses the target by path length: three elements open the document center for path.get(1),
     * two open a hub document list with path.get(1) and path.get(0), and any other non-empty
     * length treats path.get(0) as a function code.
     */
    public static void launchByPath(Context context, List<String> path){
        if(context == null || path == null || path.isEmpty())
            return;
        if(path.size() == 3){
            //文档中心
            DocumentCenterActivity.Companion.start(context, path.get(1));
        }else if(path.size() == 2){
            //文档列表
            HubActivity.launcher.launch(context, path.get(1), path.get(0));
        }
        else launchByFuncCode(context, path.get(0));
    }

    /**
     * A null config or context is logged and ignored. The click is logged before dispatch, so it
     * is recorded even when the id turns out to be unsupported.
     */
    public static void launchConfigItem(Context context, HomeConfigBean.ConfigItem config) {
        if (config == null || context == null) {
            Timber.e(" config is null or context is null");
            return;
        }

        // 存储配置的点击情况
        saveHomeConfig(config.getId());

        String id = config.getId();
        // ZipSiteManager.open needs an Activity, so every web-module branch is gated on this flag.
        // With a non-Activity context those ids fall through the chain: ZDGL reaches the final
        // else and is only logged, while ZDGL_GZ is stripped to ZDGL by the _GZ branch.
        boolean activityContext = context instanceof Activity;
        // Branches are tested top to bottom and the first match wins, so an id handled here with
        // an Activity context never reaches the later cases or the suffix fallbacks.
        if (activityContext && ("ZDGL".equals(id) || ("ZDGL_GZ").equals(id) || "RLZY_GZ".equals(id) || "YXZSZX".equals(id) || "ZSZX_SCYX_NEW".equals(id)||"ZLFK".equals(id)||"XYGZ".equals(id)||
            "JHGZ".equals(id) ||"YHGZ".equals(id) || "XYZXGZ_SCYX_NEW".equals(id) || "JHZXGZ_SCYX_NEW".equals(id)|| "YHDBGZ_SCYX_NEW".equals(id))) {//配置管理，让模块走js
            ZipSiteManager.INSTANCE.open((Activity) context, config);
        } else if ("ZYGG".equals(id)) {    //公告
            openCompanyNotice(context);
        } else if ("ZYXW".equals(id)) {    //新闻
            openCompanyNews(context);
        }
        else if ("WDZX_GZ".equals(id)) {
            DocumentCenterActivity.Companion.start(context);
        } else if ("HYDT".equals(id)) {    //行业动态
            openIndustryNews(context);
        } else if ("JJYXTB".equals(id)) //经济运行通报
            openEconomyReport(context);
        else if ("SJKB".equals(id) || "SJKB_GZ".equals(id)) {
            openSjKb(context);
        } else if ("JXFX".equals(id) || "JXFX_GZ".equals(id))
            openDataAnalysis(context);
        else if ("SCYX".equals(id)) { //市场营销
            openScXy(context);
        } else if ("YXGG".equals(id)) { //营销公告
            openMarketingNotice(context);
        } else if ("YXGG_SCYX_NEW".equals(id)) { //营销公告
            openMarketingNotice(context);
        } else if ("XXTB".equals(id)) { //信息通报
            openInfoReport(context);
        }else if ("XXTB_SCYX_NEW".equals(id)) { //信息通报
            openInfoReport(context);
        } else if ("WDYJ".equals(id)||"WDYJ_GZ".equals(id)) { //我的邮件
            openEmail(context);
        } else if ("WDDB".equals(id)||"WDDB_GZ".equals(id)) { //我的待办
            openAgentMain(context);
        } else if ("WDSQ".equals(id)||"WDSQ_GZ".equals(id)) { //我的授权
            openAgentSq(context);
        } else if ("WDKQ".equals(id) || "WDKQ_GZ".equals(id) || "WDKQFACE_GZ".equals(id)) { //我的考勤
            // The id is forwarded because WDKQFACE_GZ selects face attendance, while WDKQ and
            // WDKQ_GZ open the regular attendance hub.
            openAttendance(context, id);
        } else if ("YS".equals(id)) {
            openYsHub(context);
        } else if ("YYSZ".equals(id)) { //应用设置
            openYySettingsHub(context);
        } else if ("GYYBZ".equals(id)) { //关于
            openAboutHe(context);
        } else if ("SJKBBB".equals(id)) {    //数据看板
            openDailySalesTable(context);
        } else if ("YJFK".equals(id)) { //意见反馈
            HubActivity.launcher.launchFeedback(context);
        } else if ("SCYX".equals(id) || "SCYX_GZ".equals(id)) {
            HubActivity.launcher.launchSettingsHub(context);
        } else if ("MMXG".equals(id)) { //密码修改
            openChangePassword(context);
        } else if ("SBBDJCSQ".equals(id)) { //设备绑定解除申请
            openDeviceUnbind(context);
        } else if("SBJBSP".equals(id)) {
            //设备解绑审批
            UnbindApproveActivity.start(context);
        }
        else if ("BZ".equals(id)) { //帮助
            openAboutHelp(context);
        } else if ("GNYJS".equals(id)) { //功能引导视图
            ManualActivity.start(context);
        } else if ("YX".equals(id)) { //邮箱设置
            openEmailSettings(context);
        } else if("TZ".equals(id)) { //通知
            NotificationSettingsActivity.launch(context);
        } else if ("QCHC".equals(id)) { //清除缓存
            openCacheDetail(context);
        } else if ("TC".equals(id)) { //退出登录
            confirmLogout(context);
        }
        else if("DJYD_GZ".equals(id)){
            // Reuses the hub document list with a fixed title and the type from
            // DocumentConstant.getTypeMarketNotice.
            HubActivity.launcher.launch(context,"党建园地", DocumentConstant.instance.getTypeMarketNotice());
        }
        else if("CORDOVA_TEST".equals(id)){
            openCordovaTest(context);
        }
        else if("WDDTJ".equals(id)){
            Base64ImagesUploadTaskListActivity.Companion.start(context);
        }
        else if("LOCAL_EDIT_APP".equals(id)){
            HubActivity.launcher.launchLocalEdit(context);
        }
        else if ("SPHY_GZ".equals(id)){
            // Unlike most branches, this one hands on the whole config, not just the id.
            MeetingManager.INSTANCE.startMeetingApp(context, config);
        }
        else if(id.endsWith("_GZ")){
            // Only _GZ ids not matched explicitly above get here. String.replace removes every
            // occurrence of _GZ, not just the suffix, so A_GZ_B_GZ becomes A_B. The stripped code
            // re-enters launchConfigItem through launchByFuncCode, which calls saveHomeConfig
            // again.
            String defCode = id.replace("_GZ", "");
            launchByFuncCode(context, defCode);
        }
        else if(id.endsWith("_WD")){
            // Same fallback for _WD ids; for example, ZYXW_WD is stripped to ZYXW before it is
            // dispatched again.
            String defCode = id.replace("_WD", "");
            launchByFuncCode(context, defCode);
        }
        else if(activityContext && config.isHtml5Item()){
            ZipSiteManager.INSTANCE.open((Activity) context, config);
        }
        else if(activityContext && config.isYxHtmlItem()){
            ZipSiteManager.INSTANCE.open((Activity) context, config);
        }
        else {
            // Reached for unknown ids and for web items launched without an Activity; nothing
            // opens and the user gets no feedback.
            Timber.e("This module is not supported currently. " + config);
        }
    }

    private static void openCordovaTest(Context context) {
        CordovaTestHomeActivity.Companion.start(context);
    }

    /**
     * Asks for confirmation before MainActivity.logout. The listener is attached after show, both
     * buttons dismiss the dialog, and confirm dismisses it before logging out.
     */
    private static void confirmLogout(final Context context) {
        final String title = "退出当前账号，会清除当前账户所有数据，确定退出？";
        final DeleteConfirmDialog dialog = new DeleteConfirmDialog(context, title, "确认", "取消");
        dialog.show();
        dialog.setListener(new DeleteConfirmDialog.DeleteListener() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
                MainActivity.logout(context);
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });

    }

    private static void openCacheDetail(Context context) {
        CacheDetailActivity.Companion.start(context);
    }

    /**
     * Opens the settings screen only when personal info exists and has an email; otherwise a toast
     * shows the mail_emailAddress string.
     */
    private static void openEmailSettings(Context context) {
        PersonalInfo personalInfo = PersonalInfoManager.getInstance().getPersonalInfo();
        if (personalInfo != null && personalInfo.hasEmail()) {
            Intent intent = new Intent();
            intent.setClass(context, AppSettingTwo.class);
            context.startActivity(intent);
        }
        else {
            Toast.makeText(context, R.string.mail_emailAddress, Toast.LENGTH_SHORT).show();
        }
    }

    private static void openAboutHelp(Context context) {
        Intent intent = new Intent(context, AboutHelpActivity.class);
        context.startActivity(intent);
    }

    private static void openDeviceUnbind(final Context context) {
        // The unbind info is fetched asynchronously and arrives in runOnUiThread, so this method
        // returns before any screen or toast appears; the callback keeps the context until then.
        DeviceBindController.getInstance().fetchUnbindInfo(new AsyncTasks.UiCallback() {
            @Override
            public void runOnUiThread(Object result) {
                showUnbindInfo((DeviceBindingBeans.GetUnbindInfoAnswer) result);
            }

            public void showUnbindInfo(DeviceBindingBeans.GetUnbindInfoAnswer answer) {
                // There are three outcomes: null shows the network-not-stable prompt, an
                // unsuccessful answer shows its own message, and only a successful one opens
                // DeviceUnbindActivity with the answer.
                if(answer != null)
                {
                    if(answer.isSuccessful())
                        DeviceUnbindActivity.start(context, answer);
                    else
                        Toast.makeText(context, answer.getMessage(), Toast.LENGTH_SHORT).show();
                }
                else Toast.makeText(context, R.string.prompt_network_not_stable, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private static void openChangePassword(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, ChangePassword.class);
        context.startActivity(intent);
    }

    private static void openDailySalesTable(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, TableActivity.class);
        // openDailySalesReport builds an identical intent with the same title extra, so both open
        // the same screen.
        intent.putExtra("title", "每日商业销售情况");
        context.startActivity(intent);
    }

    private static void openYsHub(Context context){
        HubActivity.launcher.launchYs(context);
    }

    private static void openAttendance(Context context, String id){
        if("WDKQFACE_GZ".equals(id)){
            HubActivity.launcher.launchFaceAttendance(context);
        }
        else HubActivity.launcher.launchAttendance(context);
    }

    //关于
    public static void openAboutHe(Context context){
        Intent intent = new Intent();
        intent.setClass(context, AboutHe.class);
        context.startActivity(intent);
    }

    //授权申请
    private static void openAgentSq(Context context){
        Intent intent = new Intent();
        intent.setClass(context, AgentSq.class);
        context.startActivity(intent);
    }

    private static void openYySettingsHub(Context context){
        HubActivity.launcher.launchYySettings(context);
    }

    //应办事宜
    private static void openAgentMain(Context context){
        Intent intent = new Intent();
        intent.setClass(context, AgentMain.class);
        // The type extra is passed as the string "0", not as an int.
        intent.putExtra("type", "0");
        context.startActivity(intent);
    }

    //打开邮箱
    private static void openEmail(Context context){
        // Uses the same personal-info and email guard as openEmailSettings;
        // AppConfig.isNewMailEnabled then chooses between EmailListActivity and the Email
        // activity.
        PersonalInfo personalInfo = PersonalInfoManager.getInstance().getPersonalInfo();
        if (personalInfo != null && personalInfo.hasEmail()) {
            if(AppConfig.isNewMailEnabled()){
                EmailListActivity.Companion.start(context);
            }
            else {
                Intent intent = new Intent();
                intent.setClass(context, Email.class);
                context.startActivity(intent);
            }
        }
        else {
            Toast.makeText(context, R.string.mail_emailAddress, Toast.LENGTH_SHORT).show();
        }
    }

    private static void openInfoReport(Context context){
        // Opens the hub document list with a display title and a fixed category id;
        // openMarketingNotice does the same with another id.
        HubActivity.launcher.launch(context, "信息通报", "8a1c85893bdd22d3013bdf60793c0016");
    }

    private static void openMarketingNotice(Context context){
        HubActivity.launcher.launch(context, "营销公告", "402880eb36e323780136e395c92d000e");
    }

    private static void openScXy(Context context){
        Intent intent = new Intent();
        intent.setClass(context, ScXyActivity.class);
        context.startActivity(intent);
    }

    private static void openDataAnalysis(Context context){
        Intent intent = new Intent();
        intent.setClass(context, DataAnanysisActivity.class);
        context.startActivity(intent);
    }

    /**
     * so must be non-null. Market entries open MarketDetailsActivity with id, type and title; all
     * others open NewDocumentDetailsActivity with the whole object.
     */
    public static void openDocument(Context context, DocumentSummaryObject so){
        if(so.isMarket()){
            MarketDetailsActivity.start5(context, so.getId(), so.getType(), so.getTitle());
        }
        else {
            NewDocumentDetailsActivity.start(context, so);
        }
    }

    private static void openSjKb(Context context){
        Intent intent = new Intent();
        intent.setClass(context, SjKbActivity.class);
        context.startActivity(intent);
    }

    private static void openEconomyReport(Context context){
        // NoticeListActivity gets three string extras: two title strings and a fixed category id
        // under type. openIndustryNews, openCompanyNews and openCompanyNotice differ only in these
        // values.
        Intent intent = new Intent();
        intent.setClass(context, NoticeListActivity.class);
        intent.putExtra("titlename", "经济运行通报");
        intent.putExtra("detailsname", "经济运行通报详情");
        intent.putExtra("type", "0b0003e880016be2");
        context.startActivity(intent);
    }

    private static void openIndustryNews(Context context){
        Intent intent = new Intent();
        intent.setClass(context, NoticeListActivity.class);
        intent.putExtra("titlename", "行业动态");
        intent.putExtra("detailsname", "行业动态详情");
        intent.putExtra("type", "0b0003e88008a609");
        context.startActivity(intent);
    }

    private static void openCompanyNews(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, NoticeListActivity.class);
        intent.putExtra("titlename","示例集团新闻");
        intent.putExtra("detailsname","示例集团新闻详情");
        intent.putExtra("type", "0b0003e880016b88");
        context.startActivity(intent);
    }


    private static void openCompanyNotice(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, NoticeListActivity.class);
        intent.putExtra("titlename","示例集团公告");
        intent.putExtra("detailsname","示例集团公告详情");
        intent.putExtra("type", "0b0003e880016481");
        context.startActivity(intent);
    }

    /**
     * Reuses NewDocumentDetailsActivity with the feedback id plus fixed type and title extras,
     * instead of a DocumentSummaryObject.
     */
    public static void openOpinionFeedback(Context context, String feedbackSummaryId) {
        Intent intent = new Intent();
        intent.setClass(context, NewDocumentDetailsActivity.class);
        intent.putExtra("id", feedbackSummaryId);
        intent.putExtra("type", "0b0003e880108629");
        intent.putExtra("detailsname", "意见反馈详情");
        context.startActivity(intent);
    }


    public static void openUpgradePrompt(Activity activity, boolean optional){
        Intent intent = new Intent(activity, AppUpgradePromptActivity.class);
        // The optional flag travels as the upgradeOptional boolean extra.
        intent.putExtra("upgradeOptional", optional);
        activity.startActivity(intent);
        // Must follow startActivity: passing 0 for both animations makes the prompt appear without
        // a transition.
        activity.overridePendingTransition(0, 0);
    }

    public static void openCelebrationImages(Activity activity, CelebrationActivityImageListParams params){
        // Wraps the celebration params as a BusinessInfo of type CELEBRATION, taking the activity
        // name, celebration id and editable flag from params and leaving the other two fields null
        // and empty.
        BusinessInfo businessInfo = new BusinessInfo(params.getActivityName(),
                BusinessType.CELEBRATION,
                params.getCelebrationId(),
                null,
                "",
                params.isEditable());
        Base64ImageListActivity.Companion.start(activity, businessInfo);
    }

    public static void navigate(Activity activity, NavigationParams params){
        NavigationHelper.INSTANCE.navigate(activity, params);
    }

    public static void openChat(Activity activity, String userId, String title){
        // Opens a one-to-one chat of type ChatType.Chat with the given user id and title.
        ChatActivity.Companion.start(activity, userId, title, ChatMessage.ChatType.Chat, -1L);
    }

    public static void openPersonDetails(Context context, String userId, String userName){
        NewPersonDetails.start(context, userId, userName);
    }

    public static void openDailySalesReport(Context context){
        Intent intent = new Intent();
        intent.setClass(context, TableActivity.class);
        intent.putExtra("title", "每日商业销售情况");
        context.startActivity(intent);
    }

    /**
     * 打开授权页
     */
    public static void openAuthorization(Context context, AuthorizationRequest request){
        AuthorizationActivity.Companion.start(context, request);
    }

    public static void previewPhotos(int cureentIndex, List<String> urls){
        // No context is passed in, so the current top activity starts the preview; if there is
        // none, the call does nothing.
        Activity activity = ActivityUtils.getTopActivity();
        if(activity != null) {
            // urls is copied into a new ArrayList, and PhotoPreviewActivity.start only builds the
            // intent, which the next line starts.
            Intent intent = PhotoPreviewActivity.start(activity, new ArrayList<>(urls), cureentIndex, false);
            activity.startActivity(intent);
        }
    }

    // 存储首页配置的点击事件
    private static void saveHomeConfig(final String funcCode) {
        // The name lookup runs on the calling thread; only the upload runs in the background.
        final String name = NavigatorCenter.INSTANCE.getfunName(funcCode);
        AsyncTasks.BackgroundTask task = new AsyncTasks.BackgroundTask() {
            @Override
            public Object runInBackground(Object input) {
                // Any Throwable from upLog is caught and logged, so a failed click log never
                // reaches the caller or stops the navigation that follows.
                try {
                    NavigatorCenter.INSTANCE.upLog(funcCode, name);
                } catch (Throwable throwable) {
                    Timber.e(throwable);
                }
                return null;
            }
        };
        AsyncTasks.runInBackgroundDefault(task);
    }
}
