/*
 * Shows one colleague's contact card and lets the user call, text, email or chat with them and
 * mark them as a favorite. A caller opens it through start with a user id and a title as extras.
 * onCreate reads those extras, binds the views, looks the employee up through
 * EmployeeManager.ContactUtil, fills in the department, name, phone and email texts, and then
 * loads an avatar. When the card belongs to the signed-in user, tapping the avatar runs
 * AvatarUploader, and its result comes back through onActivityResult. The employee and userId
 * fields set during onCreate are what every click handler reads.
 */
package com.zaltavio.hbzy.newcontact;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmelor.android.AppConfig;
import com.ixmelor.android.image.ImageLoader;
import com.ixmelor.android.util.StringUtils;
import com.zaltavio.hbzy.AppTheme;
import com.zaltavio.hbzy.MySecurityInterceptActivity;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.UserSession;
import com.zaltavio.hbzy.app.AvatarUploader;
import com.zaltavio.hbzy.app.PersonalInfo;
import com.zaltavio.hbzy.app.PersonalInfoManager;
import com.zaltavio.hbzy.home.config.HomeConfigNavigator;
import com.zaltavio.hbzy.utils.StatusBarUtils;
import com.zaltavio.hbzy.view.MyCircleImageView;
import com.zaltavio.mail.ui.Address;
import com.zaltavio.mail.ui.SendMailActivity;

import timber.log.Timber;

public class NewPersonDetails extends MySecurityInterceptActivity implements  View.OnClickListener {
    private TextView deptNameText;
    private TextView nameText;
    private TextView emailText;
    private TextView phoneText;
    private TextView telText;
    private MyCircleImageView avatarView;
    private Button backButton;
    private TextView callButton;
    private TextView smsButton;
    private TextView emailButton;
    private String userId = "";
    private String deptName = "";
    private String title = "";
    private String deptFullName ="";
    private Employee employee;
    private Button favoriteButton;
    private LinearLayout bottomBar;
    private Button messageButton;
    private SharedPreferences prefs = null;
    private SharedPreferences.Editor prefsEditor = null;
    /**
     * Created along with the activity itself. onActivityResult passes every result to it, so an
     * image chosen in the flow started from onClick can reach its callback.
     */
    private AvatarUploader avatarPicker = new AvatarUploader(this);
    /**
     * True only when the loaded employee's id equals the signed-in user's id. It decides whether
     * the avatar is clickable and whether the avatar comes from the personal info.
     */
    private boolean isSelf = false;
    /**
     * Mirrors the stored favorite flag for userId. updateFavoriteButton keeps this field and the
     * button background in step.
     */
    private boolean isFavorite = false;
    /**
     * 打开当前Activity
     */
    public static void start(Context context, String userId, String title) {
        // The extra keys written here must match the ones readIntentExtras reads back.
        Intent intent = new Intent(context, NewPersonDetails.class);
        Timber.d(userId +"" +title);
        intent.putExtra("userId", userId);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    /**
     * 点击发送短信
     */
    public static void sendSms(String strPhone, Context context){
        // ACTION_SENDTO with an smsto: URI hands the number to whatever messaging app handles it.
        // If no app does, startActivity throws, and the catch shows a toast instead of crashing.
        Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri
                .parse("smsto:" + strPhone));
        try {
            context.startActivity(smsIntent);
        } catch (Exception ex) {
            // 该设备没有安装短信软件或者不支持短信功能
            Toast.makeText(context, "该设备没有短信功能", Toast.LENGTH_SHORT)
                    .show();
        }
    }


    /**
     * 点击拨打电话
     */
    public static void makeCall(String strPhone, Context context){
        // ACTION_CALL places the call directly rather than opening the dialer, so Android requires
        // the call permission. A missing permission or a missing phone app throws, and the catch
        // turns either failure into the same toast.
        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
                + strPhone));

        try {
            context.startActivity(callIntent);
        } catch (Exception ex) {
            // 该设备没有安装通话软件或者不支持通话
            Toast.makeText(context, "该设备没有通话功能", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newcontact_persondetails2);
        prefs = getSharedPreferences("SPF_SHOUCANGFRIENDS",0);
        prefsEditor = prefs.edit();
        View statusBar = findViewById(R.id.ll_state_bar);
        StatusBarUtils.setStatusBarColor(statusBar, AppTheme.INSTANCE.getStatusBarColor(),false);
        // The extras must be read before initViews, which compares userId with the signed-in user
        // and looks up its favorite state. The views must exist before loadEmployee writes into
        // them.
        readIntentExtras();
        initViews();
        loadEmployee();
        // Depends on the employee, so it can only be computed after loadEmployee.
        isSelf = isSelfContact();
        if (isSelf) {
            avatarView.setOnClickListener(this);
        }
        // loadAvatar reads the employee's fields, so for an unknown id the layout's own image
        // stays in place.
        if (employee != null) {
            loadAvatar(employee, isSelf);
        }
    }

    private boolean isSelfContact() {
        // The null check comes first, so an id with no employee counts as not self.
        return employee != null && employee.getUserId().equals(UserSession.currentUser.getUserId());
    }


    private void readIntentExtras() {
        Intent intent = getIntent();
        userId = intent.getStringExtra("userId");
        title = intent.getStringExtra("title");
    }

    private void initViews() {
        deptNameText = (TextView) findViewById(R.id.newcontact_dept_name);
        nameText = (TextView) findViewById(R.id.newcontact_name);
        emailText = (TextView) findViewById(R.id.newcontact_email);
        phoneText = (TextView) findViewById(R.id.newcontact_phone);
        telText = (TextView) findViewById(R.id.newcontact_tel);
        avatarView = (MyCircleImageView) findViewById(R.id.contact_Man_photo);
        backButton = (Button) findViewById(R.id.backbutton);
        callButton = (TextView) findViewById(R.id.contact_shortcut_call);
        smsButton = (TextView) findViewById(R.id.contact_shortcut_sms);
        emailButton = (TextView) findViewById(R.id.contact_shortcut_email);
        backButton.setOnClickListener(this);
        callButton.setOnClickListener(this);
        smsButton.setOnClickListener(this);
        emailButton.setOnClickListener(this);
        favoriteButton = (Button)findViewById(R.id.myFavorite);
        favoriteButton.setOnClickListener(this);
        bottomBar = (LinearLayout)findViewById(R.id.bom);
        messageButton = (Button) findViewById(R.id.send_messages);
        messageButton.setOnClickListener(this);
        // Uses the id from the intent, not the loaded employee. The favorite button and bottom
        // action bar are therefore hidden on one's own card even when no employee record is found.
        if (UserSession.currentUser.getUserId().equals(userId)) {
            bottomBar.setVisibility(View.GONE);
            favoriteButton.setVisibility(View.GONE);
        } else {
            bottomBar.setVisibility(View.VISIBLE);
            favoriteButton.setVisibility(View.VISIBLE);
        }
        // The favorite state is read once here. Later changes come only from toggleFavorite.
        isFavorite = EmployeeManager.ContactUtil.isFavorite(userId);
        updateFavoriteButton(isFavorite);
    }

    private void updateFavoriteButton(boolean isFavorite) {
        this.isFavorite = isFavorite;
        favoriteButton.setBackgroundResource(this.isFavorite ? R.drawable.newfavoritechanged : R.drawable.newfavorite);
    }


    /**
     * Builds the department line from the department linked to userId. With a parent id whose
     * parent resolves, it reads "Parent/Child", for example "Sales/East". If the parent id is
     * empty or the parent is missing, it shows only the department's own name. When no employee is
     * found, none of the text views are touched.
     */
    private void loadEmployee(){
        employee = EmployeeManager.ContactUtil.getEmployee(userId);
        if(employee != null){
            Department department = EmployeeManager.ContactUtil.getDepartment(userId);
            if (department != null){
                deptFullName = department.getOrganizationName();
                if (!department.getParentId().isEmpty()){
                    Department pDepartment = EmployeeManager.ContactUtil.getParentDepartment(department.getParentId());
                    deptName = department.getOrganizationName();
                    if (pDepartment != null){
                        deptNameText.setText(pDepartment.getOrganizationName() + "/" + deptFullName);
                    }else{
                        deptNameText.setText(deptFullName);
                    }
                }else{
                    deptNameText.setText(deptFullName);
                }
            }
            nameText.setText(employee.getName());
            bindEmployeeInfo(employee);
        }
    }

    private void bindEmployeeInfo(Employee employee) {
        emailText.setText(employee.getEmail());
        // An empty raw phone hides the number behind asterisks. The same empty-raw check makes
        // onClick refuse to call or text this person.
        if (employee.getPhoneRaw().equals("")) {
            phoneText.setText("***********");
        } else {
            phoneText.setText(employee.getPhone());
        }
        telText.setText(employee.getTel());
    }

    /**
     * Picks a gender-based default image first, then uses it as the placeholder or as the final
     * image. Own card: the avatar URL from PersonalInfoManager, or just the default if there is no
     * personal info. Others: the base URL plus the avatar path when the path is non-empty,
     * otherwise the default bitmap set directly.
     */
    private void loadAvatar(Employee employee, Boolean isSelf) {
        int drawableId;
        if (employee.isFemale()) {
            drawableId = R.drawable.nv_icon;
        } else {
            drawableId = R.drawable.nan_icon;
        }

        if (isSelf) {
            PersonalInfo personalInfo = PersonalInfoManager.getInstance().getPersonalInfo();
            if (personalInfo != null) {
                ImageLoader.with(avatarView.getContext())
                        .load(personalInfo.getAvatarUrl())
                        .placeholder(drawableId)
                        .into(avatarView);
            } else {
                ImageLoader.with(avatarView.getContext())
                        .load(drawableId)
                        .into(avatarView);
            }
        } else if (!com.melletix.k9.helper.StringUtils.isNullOrEmpty(employee.getAvatarPath())) {
            // Joined with no separator added, so any slash between the two parts has to come from
            // the base URL or the path.
            String url = AppConfig.getAvatarBaseUrl() + employee.getAvatarPath();
            ImageLoader.withActivity(this)
                    .load(url)
                    .placeholder(drawableId)
                    .into(avatarView);
        } else {
            // The cast assumes the default resource loads as a bitmap drawable.
            Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(drawableId)).getBitmap();
            avatarView.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backbutton:
                finish();
                break;
            // Only reached on one's own card, because onCreate attaches the avatar listener only
            // when isSelf is true.
            case R.id.contact_Man_photo:
                // The callback replaces the shown image only on success. A failed or abandoned
                // pick leaves the current avatar as it was.
                avatarPicker.start(new AvatarUploader.AvatarCallback() {
                    @Override
                    public void onCompleted(boolean isSuccess, Bitmap bitmap, String err) {
                        if (isSuccess) {
                            avatarView.setImageBitmap(bitmap);
                        }
                    }
                });
                break;
            case R.id.contact_shortcut_call:
                //点击拨打电话
                if(employee == null || StringUtils.isEmptyOrNull(employee.getPhone())){
                    Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
                }else{
                    if (employee.getPhoneRaw().equals("")){
                        Toast.makeText(this, "不能拨打该用户电话!", Toast.LENGTH_SHORT).show();
                    }else{
                    makeCall(StringUtils.trimOrNull(employee.getPhone()),this);
                    }
                }
                break;
            case R.id.contact_shortcut_email:
                //点击发邮件
                sendEmail();
                break;
            case R.id.contact_shortcut_sms:
                //点击发短信
                if(employee == null || StringUtils.isEmptyOrNull(employee.getPhone())){
                    Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
                }else {
                    if(employee.getPhoneRaw().equals("")){
                        Toast.makeText(this, "不能给该用户发短信!", Toast.LENGTH_SHORT).show();
                    }else {
                        sendSms(StringUtils.trimOrNull(employee.getPhone()), this);
                    }
                }
                break;
            case R.id.myFavorite:
                toggleFavorite();
                break;
            case R.id.send_messages:
                openMessage();
                break;
            default:
                break;
        }
    }

    private void openMessage() {
        // Without a user id no chat is opened. The chat title comes from getDisplayName.
        if (!TextUtils.isEmpty(userId)) {
            HomeConfigNavigator.openChat(this, userId, getDisplayName());
        }
    }

    private String getDisplayName() {
        // Falls back to the raw id when the employee is unknown, so chat and mail still get a name
        // to show.
        return employee != null ? employee.getName() : userId;
    }

    private void toggleFavorite() {
        // Both calls read isFavorite before it changes, so the stored flag and the button receive
        // the same inverted value. updateFavoriteButton then writes that value back into the
        // field.
        EmployeeManager.ContactUtil.setFavorite(userId, !isFavorite);
        updateFavoriteButton(!isFavorite);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each result goes to the uploader before the superclass sees it.
        avatarPicker.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void sendEmail() {
        // Removes newlines and surrounding spaces from the stored email. With no employee the
        // address is empty, and toAddr.hasAddress() then decides between opening the compose
        // screen and showing the no-mailbox toast.
        String to = employee != null ? employee.getEmail().toString().trim().replace("\n", "") : "";
        Address toAddr = new Address(to, getDisplayName());
        if (toAddr.hasAddress()) {
            SendMailActivity.Companion.launch(this, toAddr);
        } else {
            Toast.makeText(this, "该用户没有邮箱!", Toast.LENGTH_SHORT).show();
        }
    }
}
