package com.zaltavio.hbzy.main;

import android.app.DownloadManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixmelor.android.agents.MetaUrlRegistry;
import com.ixmelor.android.agents.RememberedUserAgent;
import com.ixmelor.android.agents.User;
import com.ixmelor.android.db.AppDatabaseHelper;
import com.ixmelor.android.db.LocalDataAccess;
import com.ixmelor.android.util.StringUtils;
import com.zaltavio.base.security.ZaltavioSecurity;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.cms.CMSWordCenter;
import com.zaltavio.hbzy.main.adapter.MenuListAdapter;
import com.zaltavio.hbzy.publicnumber.EnterprisepublicnumberActivity;
import com.zaltavio.hbzy.qrcodescan.CaptureActivity;

/**
 * Front settings tab. It routes taps on its shortcut views to their screens and opens the update
 * popup from the message view.
 */
public class FrontSetFragment extends Fragment implements View.OnClickListener {
    private LinearLayout cstxLayout;
    private View wordContent;
    private View qrcodeScan;
    private View tianxiaheView;
    private  View momentsView;
    private TextView wordNumberView;
    private View publicNumber;
    private TextView frontsetMessage;
    private MenuListAdapter adapter;
    private LocalDataAccess database;
    private TextView dataCenterNum;
    private String itemDir;
    private View datacenterArrow;
    private View datacenterContent;

    private DownloadManager downloadManager;

    private UpdatePopupWindow updatePopup;

    /**
     * Keeps the last result from messageHandler so onResume can apply it again after the view has
     * been rebuilt.
     */
    private boolean updateAvailable = false;

    private void hideWordNumber(){
        wordNumberView.setVisibility(View.INVISIBLE);

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View frontset = inflater.inflate(R.layout.frontset_fragment, container,
                false);
        itemDir = MetaUrlRegistry.getInstance(getActivity()).rootPath+"/commons/app/HNZYDC_ANDROID/item";
        downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);

        // Opens the readable local database with the password from ZaltavioSecurity, the same way
        // InstalledAppsProvider does.
        database = new LocalDataAccess(AppDatabaseHelper.getInstance(getActivity())
                .getReadableDatabase(ZaltavioSecurity.getDatabasePassword()));
        adapter = new MenuListAdapter(getActivity());
        dataCenterNum = (TextView) frontset.findViewById(R.id.DataCentNum);
        datacenterArrow = (View) frontset.findViewById(R.id.datacenter_arrow);
        qrcodeScan=frontset.findViewById(R.id.qrcode_scan);
        wordNumberView = (TextView) frontset.findViewById(R.id.wordNumber);
        publicNumber=frontset.findViewById(R.id.public_number);
        tianxiaheView=frontset.findViewById(R.id.tianxiahe);
        momentsView=frontset.findViewById(R.id.moments);
        cstxLayout = (LinearLayout) frontset.findViewById(R.id.cstx);
        wordContent=frontset.findViewById(R.id.wordContent);
        datacenterContent = frontset.findViewById(R.id.datacenter_content);
        frontsetMessage = (TextView) frontset.findViewById(R.id.imgFrontsetMessage);

        qrcodeScan.setOnClickListener(this);
        tianxiaheView.setOnClickListener(this);
        frontsetMessage.setOnClickListener(this);
        wordContent.setOnClickListener(this);
        publicNumber.setOnClickListener(this);
        momentsView.setOnClickListener(this);

        return frontset;
    }

    @Override
    public void onStart() {
        // Runs on every start, so unread counts are reloaded and the word-count badge is hidden
        // again each time the tab comes back.
        adapter.refreshUnreadCount();
        hideWordNumber();
        super.onStart();
    }

    @Override
    public void onResume() {
        // Applies the stored update flag again, so a result that arrived while the fragment was
        // paused is still shown.
        setUpdateVisible(updateAvailable);
        super.onResume();
    }

    /**
     * Only what == 1 is handled. obj must then be a non-null Boolean, because unboxing null
     * throws.
     */
    public Handler messageHandler = new Handler() {// 系统消息

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                boolean result = (Boolean) msg.obj;
                updateAvailable = result;
                setUpdateVisible(result);
            }
        }

    };

    private void setUpdateVisible(boolean result){
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.qrcode_scan:
            CaptureActivity.launch((Context) getActivity());
            break;
        case R.id.wordContent:
            CMSWordCenter.launch((Context) getActivity());
            break;
        case R.id.public_number:
            EnterprisepublicnumberActivity.start((Context) getActivity());
            break;
        case R.id.moments:
            openTamPage();
            break;
        case R.id.imgFrontsetMessage:
            // The popup is built once and reused. It reads the version and update info in its
            // constructor, so later clicks show the state from the first click.
            if (updatePopup == null) {
                updatePopup = new UpdatePopupWindow(getActivity());
            }
            // The activity layout must contain R.id.rootView, because it is the anchor for a popup
            // pinned to the bottom centre.
            updatePopup.showAtLocation((View) getActivity().findViewById(R.id.rootView),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            break;
        default:
            break;
        }
    }



    /**
     * If the remembered user has no uid yet, the logged-in user is loaded again before the uid is
     * read.
     */
    private void openTamPage(){
        RememberedUserAgent agent = RememberedUserAgent.getInstance(getActivity());
        User user = agent.getUser();
        if (!StringUtils.hasText(user.getUid())) {
            agent.loadLoggedUser();
            user = agent.getUser();
        }

        StringBuffer tamUrlBuilder = new StringBuffer("http").append("://");
        tamUrlBuilder.append("portal.example/InfoMG/pages/Mobile/Index/Index.html?");
        tamUrlBuilder.append("uId=").append(user.getUid());
    }

    @Override
    public String toString() {
        return "FrontSetFragment";
    }

}
