/*
 * Builds a two-page contacts screen with a search button that opens ContactQuery and pages managed
 * by TabSwitcher. onCreateView inflates the layout, fills tabFragments through addTabs, then
 * passes that list, the radio group and the R.id.tab_content container to TabSwitcher and selects
 * index 0.
 */
package com.zaltavio.hbzy.contact;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;

import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.chat.activity.ForwardChatFragment;
import com.zaltavio.hbzy.main.adapter.TabSwitcher;

import java.util.ArrayList;

public class ContactAndChatGroupFragment extends Fragment {
    private RadioGroup tabGroup;
    /**
     * List order is the page order: index 0 is OrganizationContactFragment, which switchTo(0)
     * selects first, and index 1 is ForwardChatFragment.
     */
    private ArrayList<Fragment> tabFragments = new ArrayList<>();
    public static  String ADD_OR_DELETE="ADDORDELETE";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.contact_chatgroup, container, false);
        tabGroup = (RadioGroup) view.findViewById(R.id.radiogroup);
        Button orgSearch = (Button) view.findViewById(R.id.contact_org_search);
        orgSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent orgSearchIntent = new Intent().setClass(getActivity(), ContactQuery.class);
                startActivity(orgSearchIntent);
            }
        });
        // Must run before TabSwitcher is built, because the switcher receives tabFragments and is
        // immediately asked for index 0.
        addTabs();

        TabSwitcher switcher = new TabSwitcher(getActivity(), tabFragments, R.id.tab_content, tabGroup, getFragmentManager());
        switcher.switchTo(0);
        return view;
    }

    /**
     * Adds the organization page first and the forward-chat page second, so it sets which fragment
     * each index refers to.
     */
    private void addTabs() {

        OrganizationContactFragment organizationContactFragment= new OrganizationContactFragment();


        ForwardChatFragment forwardChatFragment = new ForwardChatFragment();


        tabFragments.add(organizationContactFragment);
        tabFragments.add(forwardChatFragment);
    }


    @Override
    public String toString() {
        return "ContactAndChatGroup";
    }

}
