/*
 * Shows one level of an organization's contact tree as a selectable list: departments for the
 * organization id passed in arguments come first, then its employees. onCreate reads the arguments
 * and calls buildItems, which converts the rows to AllContactsEntity objects. Rows whose id is
 * already in SelectContactActivity.selectedContacts start checked. Checkbox changes write straight
 * into that static list, so selections made at one level are still there when another level is
 * built. Tapping a department row replaces frag_container with a new instance for that department
 * and adds it to the back stack.
 */
package com.zaltavio.hbzy.newcontact;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixmelor.android.image.ImageLoader;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.view.MyCircleImageView;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class ContactSelectFragment extends ListFragment {

    /**
     * Starts as an empty string, but readArguments replaces it with whatever the Bundle holds,
     * which is null when the key is absent.
     */
    private String organizationId = "";
    /**
     * Not read here except to pass it unchanged to child instances created on drill-down.
     */
    private String type = "";
    private int level = 1;
    /**
     * The activity's support manager, set in onCreate and used by the row click handler to swap
     * frag_container.
     */
    private FragmentManager fragmentManager;
    /**
     * Cleared and refilled by buildItems, so repeated calls do not duplicate rows.
     */
    private List<NewContactItem> items = new ArrayList<>();
    /**
     * Department icons are picked by row index modulo 5, so the sixth department (index 5) reuses
     * the first icon and index 7 gets the third.
     */
    private int[] iconResources = {R.drawable.gongsitubiao_icon,
            R.drawable.guanlizhongxin_icon, R.drawable.jishuzhongxin_icon,
            R.drawable.shangwuzhongxin_icon, R.drawable.caigouzhongxin_icon};

    /**
     * Creates a new instance of this fragment.
     */
    public static ContactSelectFragment newInstance(int level, String type,
                                                    String organizationId) {
        // The values travel in the argument Bundle rather than constructor fields because the
        // framework keeps arguments when it re-creates a fragment.
        Bundle arguments = new Bundle();
        arguments.putString("ORGANIZATION_ID", organizationId);
        arguments.putString("TYPE", type);
        arguments.putInt("level", level);
        final ContactSelectFragment fragment = new ContactSelectFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity() is non-null here because onCreate runs after the fragment is attached.
        fragmentManager = getActivity().getSupportFragmentManager();
        level = 1;
        if (getArguments() != null) {
            level = getArguments().getInt("level", 1);
        }
        // Reads "level" again with Bundle.getInt's default of 0, overwriting the value set just
        // above whenever arguments exist.
        readArguments(getArguments());

        // The list is built once per creation; returning through the back stack reuses this
        // fragment's adapter instead of rebuilding it.
        buildItems();
    }

    /**
     * Missing string keys come back as null and a missing level as 0; a null Bundle leaves every
     * field unchanged.
     */
    private void readArguments(Bundle arguments) {
        if (arguments != null) {
            organizationId = arguments.getString("ORGANIZATION_ID");
            level = arguments.getInt("level");
            type = arguments.getString("TYPE");
        }
    }

    private List<Department> loadDepartments() {
        return EmployeeManager.ContactUtil.getDepartments(organizationId);
    }

    private List<Employee> loadEmployees() {
        return EmployeeManager.ContactUtil.getEmployees(organizationId);
    }

    /**
     * Departments are added before employees, which fixes the display order: all departments on
     * top, then people.
     */
    private void buildItems() {
        items.clear();
        List<Department> orgsList = loadDepartments();
        // Both loaded lists must be non-null, because size() is called on them directly; an empty
        // list just adds no rows.
        if (orgsList.size() > 0) {
            for (int i = 0; i < orgsList.size(); i++) {
                Department departmentEntity = orgsList.get(i);
                // Department rows carry empty strings for photo, mobile, mobile state and email,
                // and take their id and name from the department.
                NewContactItem itemEntity = new NewContactItem("",
                        iconResources[i % 5], "department",
                        departmentEntity.getOrganizationId(),
                        departmentEntity.getOrganizationName(), "", "",
                        "department", "");
                items.add(itemEntity);
            }
        }

        List<Employee> usersList = loadEmployees();
        if (usersList.size() > 0) {
            for (int i = 0; i < usersList.size(); i++) {
                Employee employeeEntity = usersList.get(i);
                NewContactItem itemEntity;
                // Gender code 2 selects the nv_icon placeholder and any other value selects
                // nan_icon; the two constructor calls differ only in that icon.
                if (employeeEntity.getGender() == 2) {
                    itemEntity = new NewContactItem(employeeEntity.getPhotoUrl(),
                            R.drawable.nv_icon, "employee",
                            employeeEntity.getUserId(),
                            employeeEntity.getUserName(),
                            employeeEntity.getMobile(),
                            employeeEntity.getMobileState(), "department",
                            employeeEntity.getEmail());
                } else {
                    itemEntity = new NewContactItem(employeeEntity.getPhotoUrl(),
                            R.drawable.nan_icon, "employee",
                            employeeEntity.getUserId(),
                            employeeEntity.getUserName(),
                            employeeEntity.getMobile(),
                            employeeEntity.getMobileState(), "department",
                            employeeEntity.getEmail());
                }
                items.add(itemEntity);
            }
        }
        // Conversion to display entities happens after both lists are in items, so it sees
        // departments and employees together.
        buildEntities();
    }

    /**
     * Copies each NewContactItem field by field into a fresh AllContactsEntity, so the check flag
     * set below lives only on these copies.
     */
    private void buildEntities() {
        List<AllContactsEntity> allContactsEntities = new ArrayList<>();
        for (NewContactItem newContactItem : items) {
            AllContactsEntity allContactsItem = new AllContactsEntity();
            allContactsItem.setShowId(newContactItem.getShowId());
            allContactsItem.setShowImage(newContactItem.getShowImage());
            allContactsItem.setShowName(newContactItem.getShowName());
            allContactsItem.setShowmobile(newContactItem.getShowmobile());
            allContactsItem.setShowImageResource(newContactItem
                    .getShowImageResource());
            allContactsItem.setShowMobileState(newContactItem
                    .getShowMobileState());
            allContactsItem.setEmailAddress(newContactItem.getEmailAddress());
            allContactsItem.setShowImageType(newContactItem.getShowImageType());
            allContactsItem.setShowtype(newContactItem.getShowtype());
            allContactsEntities.add(allContactsItem);
        }
        // 赋值是否选中
        for (int i = 0; i < SelectContactActivity.selectedContacts.size(); i++) {
            for (int j = 0; j < allContactsEntities.size(); j++) {
                // A failure in one comparison, such as a null id from the selected list, is logged
                // and the loop moves on to the next pair.
                try {
                    String s = SelectContactActivity.selectedContacts.get(i)
                            .getShowId();
                    String s2 = allContactsEntities.get(j)
                            .getShowId();
                    if (s.equals(s2)) {
                        allContactsEntities.get(j).setIs_check(true);
                    }
                } catch (Throwable e) {
                    Timber.e(e);
                }
            }
        }
        setupAdapter(allContactsEntities);
    }

    /**
     * The adapter inflates allcontacts_itemview. super.getView reuses convertView when given and
     * writes the item's toString into show_name, which employee rows then overwrite with the real
     * name.
     */
    private void setupAdapter(final List<AllContactsEntity> entities) {
        ArrayAdapter<AllContactsEntity> adapter = new ArrayAdapter<AllContactsEntity>(
                getActivity(), R.layout.allcontacts_itemview, R.id.show_name,
                entities) {
            @Override
            public View getView(final int position, View convertView,
                                ViewGroup parent) {
                View rootView = super.getView(position, convertView, parent);
                RelativeLayout org_view = (RelativeLayout) rootView
                        .findViewById(R.id.orgview);
                MyCircleImageView org_icon = (MyCircleImageView) rootView
                        .findViewById(R.id.show_orgicon);
                TextView org_name = (TextView) rootView
                        .findViewById(R.id.show_orgname);
                LinearLayout ll_defcheck = (LinearLayout) rootView
                        .findViewById(R.id.ll_defcheck);
                ImageView def_icon = (ImageView) rootView
                        .findViewById(R.id.show_icon);
                TextView def_name = (TextView) rootView
                        .findViewById(R.id.show_name);
                TextView def_mobile = (TextView) rootView
                        .findViewById(R.id.show_mobile);
                RelativeLayout rl_def = (RelativeLayout) rootView
                        .findViewById(R.id.rl_def);
                ImageView check_icon = (ImageView) rootView
                        .findViewById(R.id.show_icon_check);
                TextView check_name = (TextView) rootView
                        .findViewById(R.id.show_name_check);
                TextView check_email = (TextView) rootView
                        .findViewById(R.id.show_email);
                RelativeLayout rl_check = (RelativeLayout) rootView
                        .findViewById(R.id.rl_check);
                CheckBox check_box = (CheckBox) rootView
                        .findViewById(R.id.cb_check);
                // Read from the list given to this method, which is the same list the adapter was
                // built on.
                final AllContactsEntity entity = entities.get(position);
                // Employee rows show the person and checkbox block; anything else is drawn as a
                // department header.
                if (entity.getShowImageType().equals("employee")) {
                    org_view.setVisibility(View.GONE);
                    ll_defcheck.setVisibility(View.VISIBLE);

                    def_name.setText(entity.getShowName());
                    check_name.setText(entity.getShowName());
                    // Mobile state "F" hides the number behind asterisks; any other state shows
                    // the stored mobile.
                    if (entity.getShowMobileState().equals("F")) {
                        def_mobile.setText("***********");
                    } else {
                        def_mobile.setText(entity.getShowmobile());
                    }
                    check_email.setText(entity.getEmailAddress());
                    String url = entity.getAvatarUrl();// 取得用户头像的URL
                    // The gender icon stays as a placeholder while the avatar loads.
                    ImageLoader.with(rootView.getContext()).load(url)
                            .placeholder(entity.getShowImageResource())
                            .into(check_icon);
                    // 是否选中
                    check_box.setOnCheckedChangeListener(null);
                    // The listener was cleared just above, so setting the state of a recycled
                    // checkbox cannot fire the previous row's listener and change the shared
                    // selection list.
                    if (entity.is_check()) {
                        check_box.setChecked(true);
                    } else {
                        check_box.setChecked(false);
                    }

                    // Pick mode shows the checkbox and hides email. Email mode shows email and
                    // offers the checkbox only when that text is not empty. With no mode the
                    // checkbox is hidden and email shown.
                    if (SelectContactActivity.hasMode()) {
                        if (SelectContactActivity.isPickContactMode()) {
                            check_box.setVisibility(View.VISIBLE);
                            check_email.setVisibility(View.GONE);
                        } else if (SelectContactActivity.isEmailMode()) {
                            // 邮件只操作邮箱
                            check_email.setVisibility(View.VISIBLE);
                            if (TextUtils.isEmpty(check_email.getText().toString())) {
                                check_box.setVisibility(View.GONE);
                            } else {
                                check_box.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        check_box.setVisibility(View.GONE);
                        check_email.setVisibility(View.VISIBLE);
                    }

                } else {
                    org_view.setVisibility(View.VISIBLE);
                    ll_defcheck.setVisibility(View.GONE);
                    org_icon.setImageResource(R.drawable.orgicon);
                    org_name.setText(entity.getShowName());
                }
                // Attached after the checked state is restored, so it reacts only to later
                // changes, normally the user's taps.
                check_box
                        .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                            @Override
                            public void onCheckedChanged(
                                    CompoundButton buttonView, boolean isChecked) {
                                // Checking adds this entity object to the shared list. Unchecking
                                // removes entries with the same show id, including copies created
                                // by earlier builds of this level.
                                if (isChecked) {
                                    entity.setIs_check(true);
                                    SelectContactActivity.selectedContacts.add(entity);
                                } else {
                                    entity.setIs_check(false);
                                    for (int i = 0; i < SelectContactActivity.selectedContacts
                                            .size(); i++) {
                                        if (entity
                                                .getShowId()
                                                .equals(SelectContactActivity.selectedContacts
                                                        .get(i).getShowId())) {
                                            SelectContactActivity.selectedContacts.remove(i);
                                        }
                                    }
                                }
                            }
                        });

                // Only the department block is clickable here; employee rows react through their
                // checkbox.
                org_view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View paramView) {
                        if (!entity.getShowImageType().equals("employee")) {
                            FragmentTransaction localFragmentTransaction = fragmentManager
                                    .beginTransaction();
                            localFragmentTransaction.setBreadCrumbTitle(entity.getShowName());
                            // The tapped row's position becomes the child's level and the
                            // department id its organization id, with type passed through. Tapping
                            // row 2 opens level 2 for that department.
                            localFragmentTransaction.replace(R.id.frag_container,
                                    newInstance(position, type, entity.getShowId()));
                            // Back-stack entry means Back pops the child and shows this list
                            // again.
                            localFragmentTransaction.addToBackStack(null);
                            localFragmentTransaction.commit();
                        }
                    }
                });
                return rootView;
            }
        };
        setListAdapter(adapter);
    }
}
