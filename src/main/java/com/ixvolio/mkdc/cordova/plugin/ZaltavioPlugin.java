/*
 * Bridges a Cordova web page to native Android features: it routes each action name from
 * JavaScript to a handler for HTTP requests, local database calls, navigation, visit cancellation,
 * image upload, photo picking, barcode scanning and face matching. Quick actions answer the
 * CallbackContext at once, while camera, picker, scanner and face actions keep it in a field and
 * answer later in onActivityResult. The request codes tie each launched activity to its result
 * branch, and cameraFile carries the photo path from openCamare to that branch. Between onStart
 * and onStop the plugin is registered on EventBus so that returning from the visit homepage
 * reloads step data in the page.
 */
package com.ixvolio.mkdc.cordova.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.util.NetworkUtils;
import com.ixmelor.android.AppConfig;
import com.zaltavio.hbzy.AppEvents;
import com.ixmelor.android.HttpResponse2;
import com.ixmelor.android.HttpUtils;
import com.ixmelor.android.AsyncTasks;
import com.zaltavio.hbzy.Check.CheckManager;
import com.zaltavio.hbzy.contact.ItemChoseDialog;
import com.zaltavio.hbzy.home.config.HomeConfigManager;
import com.zaltavio.hbzy.home.config.HomeConfigNavigator;
import com.zaltavio.hbzy.UserSession;
import com.zaltavio.hbzy.utils.OperationDataResult;
import com.zaltavio.hbzy.visit.offline.BusinessInfo;
import com.zaltavio.hbzy.visit.offline.BusinessType;
import com.zaltavio.hbzy.visit.offline.OfflineUploadManager;
import com.zaltavio.hbzy.visit.offline.ui.Base64ImageCategoryListActivity;
import com.zaltavio.hbzy.visit.ui.VisitUploadImagesActivity;
import com.zaltavio.hbzy.database.app.AppDao;

import io.reactivex.Observable;

import java.io.File;

import me.iwf.photopicker.PhotoPicker;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Each instance keeps one pending callback and one camera file at a time, so a second deferred
 * action started before the first returns replaces both.
 */
public class ZaltavioPlugin extends CordovaPlugin {

    /**
     * Public so other code can use the same code when it starts the visit homepage; a RESULT_OK
     * under this code makes the page rerun getVistStepData().
     */
    public static final int REQUEST_CODE_VISIT_HOME = 1;

    private static final int REQUEST_CODE_UPLOAD_IMAGE = 2;

    /**
     * Holds only the callback of the three deferred actions (QL_getPhoto, QL_Scan,
     * hbzy_FacialRecognition) so onActivityResult can answer it after another activity returns.
     */
    private CallbackContext callbackContext;

    /**
     * Returns true for every URL the web view asks about, so no request is blocked on this
     * plugin's account.
     */
    @Override
    public Boolean shouldAllowRequest(String url) {
        return true;
    }

    /**
     * Dispatches on the action name; returning false for an unknown name lets Cordova report the
     * action as invalid, while every known action returns true even when its reply comes later.
     */
    @Override
    public boolean execute(final String action, final CordovaArgs args, final CallbackContext callbackContext) throws JSONException {
        if(AppConfig.isDebugMode())
            printCordovaInputArguments(action, args);

        // The callback must be stored before dispatch because these three actions finish outside
        // execute, once the activity they start returns.
        if ("QL_getPhoto".equals(action) || "QL_Scan".equals(action) || "hbzy_FacialRecognition".equals(action))
            this.callbackContext = callbackContext;
        if ("getMenuAddressBookAnth".equals(action)) {
            return queryIfHasReadPermissionOfAddressBook(callbackContext);
        } else if ("goToStoreDisplay".equals(action)) {
            return gotoVisitHomepage(args, callbackContext);
        } else if("setTabIndex".equals(action)) {
            return gotoHomepage(args, callbackContext);
        } else if("hbzy_uploadBase64Images".equals(action)) {
            return uploadBase64Images(args, callbackContext);
        }  else if("hbzy_GetRequest".equals(action)) {
            return sendGetRequest(args, callbackContext);
        }  else if("hbzy_PostRequest".equals(action)) {
            return sendPostRequest(args, callbackContext);
        }  else if("hbzy_DBCreateTable".equals(action)) {
            return createTable(args, callbackContext);
        }  else if("hbzy_DBSelectFromTable".equals(action)) {
            return tableQuery(args, callbackContext);
        }   else if("hbzy_DBInsertIntoTable".equals(action)) {
            return tableInsert(args, callbackContext);
        }   else if("hbzy_DBUpdate".equals(action)) {
            return tableUpdate(args, callbackContext);
        }    else if("hbzy_DBDelete".equals(action)) {
            return tableDelete(args, callbackContext);
        }     else if("hbzy_excuteSQL".equals(action)) {
            return rawSQL(args, callbackContext);
        }     else if("log".equals(action)) {
            return printH5Log(args, callbackContext);
        }     else if("goToXQHDPicList".equals(action)) {
            return gotoCelebrationActivityImageListView(args, callbackContext);
        }     else if("cancelVisit".equals(action)) {
            return cancelVisit(args, callbackContext);
        }     else if("navigateWithEndLocation".equals(action)) {
            return startNavigate(args, callbackContext);
        }     else if("queryUploadingImgWithFormid".equals(action)) {
            // This action does not store its callback in the field, so QueryIfHasAnyUploadingImage
            // must answer through the callback it is given.
            QueryIfHasAnyUploadingImage hasue = new QueryIfHasAnyUploadingImage(args, callbackContext);
            hasue.replay();
        }  else if ("QL_getPhoto".equals(action)) {
            SelectPhotos photo = new SelectPhotos(args, callbackContext, cordova,this, REQUEST_CODE_CHOOSE_OPTIONS);
           photo.replay();
        } else if ("QL_Scan".equals(action)) {
            ScanBarcode task = new ScanBarcode(callbackContext, cordova, this, REQUEST_CODE_SCAN_BARCODE);
            task.replay();
        }  else if("goBackHB".equals(action)) {
            // onBackPressed must run on the UI thread, and Cordova calls execute on another
            // thread.
            cordova.getActivity().runOnUiThread(() -> cordova.getActivity().onBackPressed());
        }   else if("hbzy_FacialRecognition".equals(action)) {
            // Face matching is only asked for when the home config cache holds this key; otherwise
            // the page gets an immediate success and may go on.
            if(HomeConfigManager.getInstance().containsCache("终端拜访人脸识别用户")) {
                showFacialRecognitionDialog(callbackContext);
            } else {
                callbackContext.success();
            }
        } else{
            return false;
        }
        return true;
    }

    /**
     * At most one progress dialog is kept here; showProgressDialog and hideProgressDialog keep it
     * either null or showing.
     */
    private MaterialDialog progressDialog;
    /**
     * Confirming opens the camera under the face request code, so the photo comes back to the face
     * branch of onActivityResult; cancelling rejects the stored flow with error code 0.
     */
    private void showFacialRecognitionDialog(final CallbackContext callbackContext) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(cordova.getActivity());
        builder.title("提示").content("结束拜访需要进行人脸识别验证").positiveText("确定").negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        openCamare(REQUEST_CODE_TAKE_PHOTO_FOR_FACE);
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        callbackContext.error(0);
                    }
                });
        builder.show();
    }

    /**
     * The navigation parameters are checked as a whole by isValid; valid ones are logged and
     * handed to HomeConfigNavigator before success is sent.
     */
    private boolean startNavigate(CordovaArgs args, CallbackContext callbackContext) {
        NavigationParams params = new NavigationParams(args);
        if(params.isValid()) {
            Timber.d(params.toString());
            HomeConfigNavigator.navigate(cordova.getActivity(), params);
            callbackContext.success();
        } else  {
            argumentsInvalid(callbackContext);
        }
        return true;
    }

    /**
     * Reads arguments by index until one throws, which is how the end of the array is found
     * without knowing its length; for three arguments a, b, c the log reads "execute action: X
     * params: a, b, c, ", and at most 15 are shown.
     */
    private void printCordovaInputArguments(String action, CordovaArgs args) {
        StringBuilder builder = new StringBuilder();
        builder.append(action);
        if(args != null) {
            builder.append(" params: ");
            for(int i=0; i<15; i++) {
                try {
                    builder.append(args.get(i).toString()).append(", ");
                } catch (Throwable e) {
                    break;
                }
            }
        }
        Timber.d("execute action: " + builder.toString());
    }

    /**
     * The second argument is optional: if reading either argument throws, both stay as read so
     * far, so a lone ["123"] gives an empty celebration id and the visit is cancelled as a STORE
     * visit.
     */
    private boolean cancelVisit(CordovaArgs args, CallbackContext callbackContext) {
        String businessId = null, celebrationId = null;
        try {
            businessId = args.getString(0);
            celebrationId = args.getString(1);
        } catch (Throwable e) {}
        BusinessType businessType = TextUtils.isEmpty(celebrationId)?BusinessType.STORE:BusinessType.CELEBRATION;
        // Success is sent before the cancel runs, so the page does not wait on
        // OfflineUploadManager.
        if(!TextUtils.isEmpty(businessId)) {
            callbackContext.success();
            BusinessInfo businessInfo = new BusinessInfo("", businessType, businessId, "", "", false);
            OfflineUploadManager.INSTANCE.cancelVisit(businessInfo);
        } else  {
            argumentsInvalid(callbackContext);
        }
        return true;
    }

    private boolean gotoCelebrationActivityImageListView(CordovaArgs args, CallbackContext callbackContext) {
        CelebrationActivityImageListParams params = new CelebrationActivityImageListParams(args);
        if(params.isValid()) {
            Timber.d(params.toString());
            HomeConfigNavigator.openCelebrationImages(cordova.getActivity(), params);
            callbackContext.success();
        } else  {
            argumentsInvalid(callbackContext);
        }
        return true;
    }

    /**
     * Logs the page's first argument through Timber; the empty-string prefix makes the error
     * argument a String even when the exception has no message.
     */
    private boolean printH5Log(CordovaArgs args, CallbackContext callbackContext) {
        try {
            Timber.d("printH5Log " + args.getString(0));
            callbackContext.success();
        } catch (Throwable throwable) {
            Timber.e(throwable);
            callbackContext.error(""+throwable.getLocalizedMessage());
        }
        return true;
    }

    /**
     * The five table handlers and rawSQL share one pattern: build a request object from args, gate
     * it with valid(), run it on the CordovaDatabase singleton and let the result reply to the
     * page; invalid requests are logged as errors and rejected.
     */
    private boolean createTable(CordovaArgs args, CallbackContext callbackContext) {
        CordovaDatabaseRequest.CreateTable createTable = new CordovaDatabaseRequest.CreateTable(args);
        if(createTable.valid()) {
            Timber.d(createTable.toString());
            CordovaDatabase.INSTANCE.createTable(createTable).reply(callbackContext);
        } else  {
            Timber.e(createTable.toString());
            argumentsInvalid(callbackContext);
        }
        return true;
    }

    private boolean tableQuery(CordovaArgs args, CallbackContext callbackContext) {
        CordovaDatabaseRequest.Query query = new CordovaDatabaseRequest.Query(args);
        if(query.valid()) {
            Timber.d(query.toString());
            CordovaDatabase.INSTANCE.query(query).reply(callbackContext);
        } else  {
            Timber.e(query.toString());
            argumentsInvalid(callbackContext);
        }
        return true;
    }

    private boolean tableInsert(CordovaArgs args, CallbackContext callbackContext) {
        CordovaDatabaseRequest.Insert insert = new CordovaDatabaseRequest.Insert(args);
        if(insert.valid()) {
            Timber.d(insert.toString());
            CordovaDatabase.INSTANCE.insert(insert).reply(callbackContext);
        } else  {
            Timber.e(insert.toString());
            argumentsInvalid(callbackContext);
        }
        return true;
    }

    private boolean tableUpdate(CordovaArgs args, CallbackContext callbackContext) {
        CordovaDatabaseRequest.Update update = new CordovaDatabaseRequest.Update(args);
        if(update.valid()) {
            Timber.d(update.toString());
            CordovaDatabase.INSTANCE.update(update).reply(callbackContext);
        } else  {
            Timber.e(update.toString());
            argumentsInvalid(callbackContext);
        }
        return true;
    }

    private boolean tableDelete(CordovaArgs args, CallbackContext callbackContext) {
        CordovaDatabaseRequest.Delete delete = new CordovaDatabaseRequest.Delete(args);
        if(delete.valid()) {
            Timber.d(delete.toString());
            CordovaDatabase.INSTANCE.delete(delete).reply(callbackContext);
        } else  {
            Timber.e(delete.toString());
            argumentsInvalid(callbackContext);
        }
        return true;
    }

    private boolean rawSQL(CordovaArgs args, CallbackContext callbackContext) {
        CordovaDatabaseRequest.RawSQL rawSQL = new CordovaDatabaseRequest.RawSQL(args);
        if(rawSQL.valid()) {
            Timber.d(rawSQL.toString());
            CordovaDatabase.INSTANCE.rawSQL(rawSQL).reply(callbackContext);
        } else  {
            Timber.e(rawSQL.toString());
            argumentsInvalid(callbackContext);
        }
        return true;
    }

    /**
     * When offline, checkIfNetworkAvailable has already sent a network-unavailable reply, and the
     * method still returns true because the action was handled.
     */
    private boolean sendPostRequest(CordovaArgs args, CallbackContext callbackContext) {
        if(!checkIfNetworkAvailable(callbackContext)) {
            callbackContext.error("当前网络不可用");
            return true;
        }

        HttpRequestParams params = new HttpRequestParams(args);
        if(params.isValid()) {
            // subscribeOn moves the blocking call off the caller's thread; with no observeOn, the
            // reply and debug logging also run on that I/O thread.
            Observable.just(params)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .map(request -> doPostRequest(request))
                    .subscribe(response -> {
                        response.reply(callbackContext);
                        if(AppConfig.isDebugMode()) {
                            Timber.d("request:" + params.toString());
                            Timber.d("response:" + response.toString());
                        }
                    },throwable -> {
                        callbackContext.error(throwable.getLocalizedMessage());
                        Timber.e(throwable);
                    });
        } else  {
            argumentsInvalid(callbackContext);
        }
        return true;
    }

    /**
     * Wraps the raw response with the request URL so reply and toString can report which endpoint
     * answered.
     */
    private HttpResponseParams doPostRequest(HttpRequestParams request) {
        HttpResponse2  response = HttpUtils.post3(request.getUrl(), request.getParams());
        return new HttpResponseParams(response, request.getUrl());
    }

    private boolean sendGetRequest(CordovaArgs args, CallbackContext callbackContext) {
        if(!checkIfNetworkAvailable(callbackContext)) {
            callbackContext.error("当前网络不可用");
            return true;
        }

        HttpRequestParams params = new HttpRequestParams(args);
        if(params.isValid()) {
            Observable.just(params)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .map(request -> doGetRequest(request))
                    .subscribe(response -> {
                        response.reply(callbackContext);
                        if(AppConfig.isDebugMode()) {
                            Timber.d("request:" + params.toString());
                            Timber.d("response:" + response.toString());
                        }
                    },throwable -> {
                        callbackContext.error(throwable.getLocalizedMessage());
                        Timber.e(throwable);
                    });
        } else  {
            argumentsInvalid(callbackContext);
        }
        return true;
    }

    private HttpResponseParams doGetRequest(HttpRequestParams request) {
        HttpResponse2  response = HttpUtils.get(request.getUrl(), request.getParams());
        return new HttpResponseParams(response, request.getUrl());
    }

    /**
     * Builds a reply from the NETWORK_UNAVAILABLE response with an empty URL so offline failures
     * reach the page in the same format as server replies.
     */
    private boolean checkIfNetworkAvailable(CallbackContext callbackContext) {
        if(NetworkUtils.isConnected())
            return true;

        HttpResponseParams response = new HttpResponseParams(HttpResponse2.NETWORK_UNAVAILABLE, "");
        response.reply(callbackContext);
        return false;
    }

    /**
     * Success only means the upload screen was started; its finish comes back under
     * REQUEST_CODE_UPLOAD_IMAGE, which runs refreshAfterUploadBase64() in the page.
     */
    private boolean uploadBase64Images(CordovaArgs args, CallbackContext callbackContext) {
        UploadBase64ImagesRequestParams params = new UploadBase64ImagesRequestParams(args);
        if(params.isValid()) {
            cordova.startActivityForResult(this, VisitUploadImagesActivity.createIntent(cordova.getActivity(), params), REQUEST_CODE_UPLOAD_IMAGE);
            callbackContext.success();
        } else {
            Timber.d("uploadBase64Images "  +params.toString());
            argumentsInvalid(callbackContext);
        }
        return true;
    }

    /**
     * Registration must stay paired with the unregister in onStop; a subscriber registered twice
     * makes EventBus throw.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * These codes and the two above must stay distinct, since onActivityResult tells flows apart
     * by code alone.
     */
    private static final int REQUEST_CODE_SCAN_BARCODE = 4;
    private static final int REQUEST_CODE_TAKE_PHOTO_FOR_FACE = 7;
    private static final int REQUEST_CODE_CHOOSE_OPTIONS = 5;
    private static final int REQUEST_CODE_TAKE_PHOTO_FOR_SEND = 6;
    private static final int REQUEST_CODE_SELECT_IMAGES = 3;

    /**
     * With RESULT_OK the method returns early and never calls the superclass; other result codes
     * fall through to super.onActivityResult.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Timber.d("requestCode=" + requestCode + " resultCode=" + resultCode);
        if(resultCode == Activity.RESULT_OK) {
            if(requestCode == REQUEST_CODE_UPLOAD_IMAGE) {
                runJsCode("refreshAfterUploadBase64()");
            } else if(requestCode == REQUEST_CODE_VISIT_HOME) {
                runJsCode("getVistStepData()");
            } else if (requestCode == REQUEST_CODE_CHOOSE_OPTIONS) {
                // The options dialog returns the chosen index: 0 opens the camera for sending, any
                // other index opens the multi-image picker, and both come back here under their
                // own codes.
                int option = data.getIntExtra(ItemChoseDialog.EXTRA_CHOSEN_INDEX, 0);
                if(option == 0) {
                    openCamare(REQUEST_CODE_TAKE_PHOTO_FOR_SEND);
                } else {
                    selectMultiplyImages();
                }
            } else if(callbackContext != null && !callbackContext.isFinished()){
                if(data!=null && (requestCode == REQUEST_CODE_SELECT_IMAGES || requestCode == REQUEST_CODE_SCAN_BARCODE)){
                    if(requestCode == REQUEST_CODE_SELECT_IMAGES){
                        SelectPhotos.Companion.sendImages2H5(data.getStringArrayListExtra("SELECTED_PHOTOS"), callbackContext);
                    } else if (requestCode == REQUEST_CODE_SCAN_BARCODE) {
                        ScanBarcode.Companion.sendBarcode2H5(data, callbackContext);
                    }
                } else if(requestCode == REQUEST_CODE_TAKE_PHOTO_FOR_SEND) {
                    // If the camera file was not written, no reply is sent and the callback stays
                    // open.
                    if(cameraFile != null && cameraFile.exists()) {
                        SelectPhotos.Companion.sendImages2H5(cameraFile.getAbsolutePath(), callbackContext);
                    }
                } else if(requestCode == REQUEST_CODE_TAKE_PHOTO_FOR_FACE)  {

                    // The current user's id goes to the background task, which compresses the
                    // captured photo and matches it against that user; the dialog blocks the
                    // screen until the UI callback hides it.
                    String userId = UserSession.currentUser.getUserId();
                    showProgressDialog(cordova.getActivity(), "正在识别人脸");
                    AsyncTasks.runInBackgroundThenUi(userId, new AsyncTasks.BackgroundTask<String, OperationDataResult>() {
                        @Override
                        public OperationDataResult runInBackground(String input) throws JSONException {
                            String path = CheckManager.INSTANCE.compressPicture(cameraFile.getPath());
                            return CheckManager.INSTANCE.matchFace(input, path, false);
                        }
                    }, new AsyncTasks.UiCallback<OperationDataResult>() {
                        @Override
                        public void runOnUiThread(OperationDataResult result) {
                            hideProgressDialog();
                            // The page may have been answered while matching ran, so the callback
                            // is checked again before use.
                            if(callbackContext == null || callbackContext.isFinished())
                                return;
                            if(result == null) {
                                callbackContext.error(0);
                                return;
                            }

                            // A failed match still returns the data object, with the message added
                            // under "error", so the page gets the same shape either way.
                            JSONObject obj = (JSONObject)result.getData();
                            if(result.isSuccess()) {
                                callbackContext.success(obj);
                            } else {
                                try {
                                    obj.put("error", result.getMessage());
                                } catch (Exception ex){}
                                callbackContext.error(obj);
                            }

                        }
                    });
                }
            }
            return;
        } else {
            // On cancel, the scanner gets null so sendBarcode2H5 can report no barcode, and face
            // matching is rejected with 0; other cancelled codes get no reply here.
            if(resultCode == Activity.RESULT_CANCELED) {
                if(callbackContext != null && !callbackContext.isFinished()){
                    if(requestCode == REQUEST_CODE_SCAN_BARCODE){
                        ScanBarcode.Companion.sendBarcode2H5(null, callbackContext);
                    } else if(requestCode == REQUEST_CODE_TAKE_PHOTO_FOR_FACE){
                        callbackContext.error(0);
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Nulling the field makes later calls no-ops, so it is safe to call before every show.
     */
    private void hideProgressDialog() {
        if(progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void showProgressDialog(Context context, String content) {
        hideProgressDialog();
        // An indeterminate spinner that cannot be dismissed by the user, so it stays until
        // hideProgressDialog runs.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context).progress(true, 100).cancelable(false).content(content);
        progressDialog = builder.build();
        progressDialog.show();
    }

    /**
     * Set by openCamare just before the camera starts and read when the result arrives; the send
     * and face flows share it, so each new capture replaces the last path.
     */
    private File cameraFile;

    /**
     * Only delivered while registered between onStart and onStop; it refreshes visit step data the
     * same way a RESULT_OK under REQUEST_CODE_VISIT_HOME does.
     */
    @Subscribe
    public void onReturnFromVisitHomepage(AppEvents.ReturnFromVisitHomepage event) {
        runJsCode("getVistStepData()");
    }

    /**
     * Loading a javascript: URL runs the code in the current page; nothing happens if the web view
     * is not set.
     */
    private void runJsCode(String code) {
        Timber.d("call javascript:" + code);
        if(webView != null)
            webView.loadUrl("javascript:"+code);
    }

    /**
     * Accepts tab indexes 0 to 3 inclusive; for example 2 opens that tab, while 4 or a missing
     * first argument is rejected, and a non-integer makes getInt throw out of execute.
     */
    private boolean gotoHomepage(CordovaArgs args, CallbackContext callbackContext) throws JSONException{
        if(args != null && !args.isNull(0)) {
            int index = args.getInt(0);
            if (index >= 0 && index <= 3) {
                callbackContext.success();
                HomeConfigNavigator.openMainTab(cordova.getActivity(), index);
            } else  {
                argumentsInvalid(callbackContext);
            }
        } else {
            argumentsInvalid(callbackContext);
        }
        return true;
    }

    private boolean gotoVisitHomepage(CordovaArgs args, CallbackContext callbackContext) throws JSONException{
        Timber.d("gotoVisitHomepage called");
        // Only the business id is required; editable and shopName share one try, so if reading
        // index 1 fails, index 2 is not read and shopName stays empty, as with ["42"], which opens
        // an uneditable visit with no name.
        if(args != null && !args.isNull(0)) {
            Boolean editable = false;
            String businessId = args.getString(0);
                String shopName = "";
            try {
                editable = args.getBoolean(1);
                shopName = args.getString(2);
            } catch (Throwable e) { Timber.d(e); }
            Timber.d("businessId: " + businessId + " shopName: " + shopName + " editable: " + editable);
            BusinessInfo businessInfo = new BusinessInfo(shopName==null?"":shopName, BusinessType.STORE, businessId==null?"":businessId, null, "", editable);
            cordova.startActivityForResult(this, Base64ImageCategoryListActivity.Companion.createIntent(cordova.getActivity(), businessInfo), REQUEST_CODE_VISIT_HOME);
            callbackContext.success();
        } else {
            argumentsInvalid(callbackContext);
        }
        return true;
    }

    /**
     * Gives every handler the same rejection text for missing or bad arguments.
     */
    private void argumentsInvalid(CallbackContext callbackContext) {
        callbackContext.error("Input arguments is empty or invalid");
    }

    /**
     * The permission check becomes a number, giving {"hasAuth": 1} when granted and {"hasAuth": 0}
     * otherwise.
     */
    private boolean queryIfHasReadPermissionOfAddressBook(CallbackContext callbackContext) throws JSONException{
        Timber.d("queryIfHasReadPermissionOfAddressBook called");
        int hasAuth = AppDao.AppQuery.hasPermission("TXL") ? 1 : 0;
        JSONObject obj = new JSONObject();
        obj.put("hasAuth", hasAuth);
        callbackContext.success(obj);
        return true;
    }


    /**
     * 随机生成的文件名用毫秒生成
     */
    private void openCamare(int requestCode) {
        // The public DCIM folder is created if absent so the camera app has somewhere to write the
        // file.
        File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        if (!file.exists()) {
            file.mkdirs();
        }
        cameraFile = new File(file, System.currentTimeMillis() + ".jpg");
        // EXTRA_OUTPUT makes the camera write to cameraFile instead of returning a thumbnail,
        // which is why the result branches read the file rather than the intent.
        cordova.startActivityForResult(this, new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(cameraFile)), requestCode);
    }

    /**
     * The picker is capped at SelectPhotos' maximum count, hides its camera button, shows GIFs and
     * skips preview; its chosen paths come back under REQUEST_CODE_SELECT_IMAGES as
     * SELECTED_PHOTOS.
     */
    private void selectMultiplyImages() {
        Intent intent = PhotoPicker.builder()
                .setPhotoCount(SelectPhotos.Companion.getMAX_COUNT()).setShowCamera(false).setShowGif(true)
                .setPreviewEnabled(false)
                .getIntent(cordova.getActivity());
        cordova.startActivityForResult(this, intent, REQUEST_CODE_SELECT_IMAGES);
    }

}
