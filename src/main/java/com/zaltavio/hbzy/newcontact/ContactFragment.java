package com.zaltavio.hbzy.newcontact;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.contact.db.ContactsInitializer;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录（主界面第二个标签）：搜索入口、顶级单位下的部门和"我的收藏"
 */
public class ContactFragment extends Fragment {

    private static final String FAVORITES = "我的收藏";

    private ListView listView;
    private final List<Department> departments = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact, container, false);
        view.findViewById(R.id.ll_sousuo).setOnClickListener(v -> NewContactQuery.start(getActivity(), "-1"));
        listView = (ListView) view.findViewById(R.id.contact_list);
        listView.setOnItemClickListener((parent, item, position, id) -> openItem(position));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (ContactsInitializer.INSTANCE.isSyncingContacts()) {
            // 通讯录初始化完成后再显示
            ContactsInitializer.INSTANCE.afterSyncContact(this::loadDepartments);
        }
        loadDepartments();
    }

    /**
     * 读取本地通讯录中顶级单位的下级部门
     */
    private void loadDepartments() {
        if (!isAdded()) {
            return;
        }
        departments.clear();
        Department top = ContactsDao.INSTANCE.queryTopDepartment();
        if (top != null) {
            departments.addAll(EmployeeManager.ContactUtil.getDepartments(top.getOrgId()));
        }
        List<String> names = new ArrayList<>();
        for (Department department : departments) {
            names.add(department.getDisplayName());
        }
        names.add(FAVORITES);
        listView.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.contact_fragment_item, R.id.show_orgname, names));
    }

    private void openItem(int position) {
        if (position < departments.size()) {
            Department department = departments.get(position);
            Intent intent = new Intent(getActivity(), DepartmentFragmentActivity.class);
            intent.putExtra("ORGANIZATION_ID", department.getOrgId());
            intent.putExtra("ORGANIZATION_NAME", department.getDisplayName());
            startActivity(intent);
        } else {
            ShoucangListActivity.start(getActivity(), "-1");
        }
    }
}
