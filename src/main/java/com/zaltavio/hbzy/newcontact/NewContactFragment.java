/*
 * Shows one level of an organization's contact tree for browsing, with no selection. It loads
 * departments, then employees, for the organization id in its arguments and binds them directly to
 * a list adapter. Tapping an employee opens NewPersonDetails for that person. Tapping a department
 * replaces frag_container with a new instance for that department, on the back stack, so Back
 * climbs up the tree.
 */
package com.zaltavio.hbzy.newcontact;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixmelor.android.image.ImageLoader;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.view.MyCircleImageView;

import java.util.ArrayList;
import java.util.List;

public class NewContactFragment extends ListFragment {

    private String organizationId = "";
    private String type = "";
    private int level = 1;
    /**
     * Set in onCreate from the activity and used by the click handler to replace frag_container.
     */
    private FragmentManager fragmentManager;
    private List<NewContactItem> items = new ArrayList<>();
    /**
     * Cycled by department index modulo 5, so index 5 gets the first icon again.
     */
    private int[] iconResources = {R.drawable.gongsitubiao_icon,
            R.drawable.guanlizhongxin_icon, R.drawable.jishuzhongxin_icon,
            R.drawable.shangwuzhongxin_icon, R.drawable.caigouzhongxin_icon};

    /**
     * Creates a new instance of this fragment.
     */
    public static NewContactFragment newInstance(int level, String type,
                                                 String organizationId) {
        // Arguments go in a Bundle so the framework can restore them when it re-creates the
        // fragment.
        Bundle arguments = new Bundle();
        arguments.putString("ORGANIZATION_ID", organizationId);
        arguments.putString("TYPE", type);
        arguments.putInt("level", level);
        final NewContactFragment fragment = new NewContactFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentManager = getActivity().getSupportFragmentManager();
        level = 1;
        if (getArguments() != null) {
            level = getArguments().getInt("level", 1);
        }
        // Overwrites level with Bundle.getInt's default of 0 when the key is absent, then fills
        // organizationId and type, which become null if their keys are missing.
        readArguments(getArguments());

        // Loads and binds the rows once, during creation.
        buildItems();
    }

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
     * Empties items first so a second call does not append duplicates; both loaded lists must be
     * non-null because size() is called on them.
     */
    private void buildItems() {
        items.clear();
        List<Department> orgsList = loadDepartments();
        if (orgsList.size() > 0) {
            for (int i = 0; i < orgsList.size(); i++) {
                Department departmentEntity = orgsList.get(i);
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
                // Gender code 2 picks nv_icon as fallback image, any other value nan_icon. Email
                // is always passed empty because this list never shows it.
                if (employeeEntity.getGender() == 2) {
                    itemEntity = new NewContactItem(employeeEntity.getPhotoUrl(),
                            R.drawable.nv_icon, "employee",
                            employeeEntity.getUserId(),
                            employeeEntity.getUserName(),
                            employeeEntity.getMobile(),
                            employeeEntity.getMobileState(), "department",
                            "");
                } else {
                    itemEntity = new NewContactItem(employeeEntity.getPhotoUrl(),
                            R.drawable.nan_icon, "employee",
                            employeeEntity.getUserId(),
                            employeeEntity.getUserName(),
                            employeeEntity.getMobile(),
                            employeeEntity.getMobileState(), "department",
                            "");
                }
                items.add(itemEntity);
            }
        }
        // The items field itself is handed to the adapter, which keeps that list reference, so
        // later changes to items show up in the list.
        setupAdapter(items);
    }

    /**
     * super.getView recycles convertView and puts the item's toString into show_name before the
     * fields below are set.
     */
    private void setupAdapter(final List<NewContactItem> items) {
        ArrayAdapter<NewContactItem> adapter = new ArrayAdapter<NewContactItem>(
                getActivity(), R.layout.newcontact_itemview, R.id.show_name,
                items) {
            @Override
            public View getView(final int position, View convertView,
                                ViewGroup parent) {
                View rootView = super.getView(position, convertView, parent);
                TextView name = (TextView) rootView
                        .findViewById(R.id.show_name);
                TextView org_name = (TextView) rootView
                        .findViewById(R.id.show_orgname);
                MyCircleImageView icon = (MyCircleImageView) rootView
                        .findViewById(R.id.show_icon);
                MyCircleImageView org_icon = (MyCircleImageView) rootView
                        .findViewById(R.id.show_orgicon);
                TextView mobile = (TextView) rootView
                        .findViewById(R.id.show_mobile);
                RelativeLayout item_view = (RelativeLayout) rootView
                        .findViewById(R.id.commons_view);
                RelativeLayout org_view = (RelativeLayout) rootView
                        .findViewById(R.id.orgview);
                RelativeLayout emp_view = (RelativeLayout) rootView
                        .findViewById(R.id.empview);
                final NewContactItem item = items.get(position);

                // Employee rows show name, mobile and avatar; other rows show the department block
                // with a fixed icon.
                if (item.getShowImageType().equals("employee")) {
                    org_view.setVisibility(View.GONE);
                    emp_view.setVisibility(View.VISIBLE);
                    name.setText(item.getShowName());
                    // Mobile state "F" masks the number with asterisks.
                    if (item.getShowMobileState().equals("F")) {
                        mobile.setText("***********");
                    } else {
                        mobile.setText(item.getShowmobile());
                    }
                    String url = item.getAvatarUrl();// 取得用户头像的URL
                    // A non-null URL is loaded with the gender icon as error fallback. A null URL
                    // draws the gender icon directly, which needs that resource to be a
                    // BitmapDrawable or the cast throws.
                    if (url != null) {
                        ImageLoader.withActivity(getActivity())
                                .load(url)
                                .error(item.getShowImageResource())
                                .into(icon);
                    } else {
                        icon.setImageBitmap(((BitmapDrawable) getActivity()
                                .getResources().getDrawable(
                                        item.getShowImageResource()))
                                .getBitmap());
                    }
                } else {
                    org_view.setVisibility(View.VISIBLE);
                    emp_view.setVisibility(View.GONE);
                    org_icon.setImageResource(R.drawable.orgicon);
                    org_name.setText(item.getShowName());
                }

                // The whole row is clickable, so one handler serves both employees and
                // departments.
                item_view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View paramView) {
                        if (item.getShowImageType().equals("employee")) {
                            // Employees open the detail screen with their show id and a fixed
                            // title string.
                            NewPersonDetails.start(getActivity(),item.getShowId(), "名片");

                        } else {
                            FragmentTransaction localFragmentTransaction = fragmentManager
                                    .beginTransaction();
                            localFragmentTransaction.setBreadCrumbTitle(item.getShowName());
                            // The row position becomes the child's level and the department id its
                            // organization id, with type passed through; the back-stack entry lets
                            // Back return here.
                            localFragmentTransaction.replace(R.id.frag_container,
                                    newInstance(position, type, item.getShowId()));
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
