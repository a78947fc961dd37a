/*
 * Sizes a ListView so every row shows at once: it measures each adapter row, sums the heights plus
 * the dividers, and writes the total into the view's layout params.
 */
package com.zaltavio.hbzy.DataNotice.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ListViewUtil {

    /**
     * 计算listview所有项加起来的总高度，并设置listview的高
     * @param listView
     */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
        //获取listView的adapter
        ListAdapter listAdapter=listView.getAdapter();
        //如果adapter为空，则返回
        if(listAdapter==null){
            // Without an adapter, the layout height is left unchanged.
            return;
        }
        // Each row is measured with measure(0, 0), an unspecified spec, so it reports its natural
        // height. For example, three 50px rows with a 2px divider give 150 + 2*2 = 154px.
        int count=listAdapter.getCount();
        int totalHeight=0;
        //循环加载设配器中所有的模块
        for(int i=0;i<count;i++){
            //获取listview的单个模块
            View listItem=listAdapter.getView(i, null, listView);
            //获取模块的规格
            listItem.measure(0, 0);
            //叠加所有模块的高度
            totalHeight+=listItem.getMeasuredHeight();
        }
        //获取LayoutParams对象
        ViewGroup.LayoutParams params=listView.getLayoutParams();
        //设置listview的高度
        params.height=totalHeight+(listView.getDividerHeight()*(listAdapter.getCount()-1));
        //加载布局
        listView.setLayoutParams(params);
    }
}
