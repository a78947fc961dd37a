/*
 * Backs one page of the emoticon grid. Face drawables are copied once from the shared face map, in
 * the order its entry set yields them. The grid always shows PAGE_SIZE face slots plus one delete
 * button at the end. Slot i on page p shows face p * PAGE_SIZE + i, and slots past the last face
 * are left blank.
 */
package com.zaltavio.hbzy.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.chat.util.ChatUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 表情GridView数据适配器
 */
public class FaceAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    // 表情图片
    private List<Integer> faceIds;
    // 表情资源映射
    private Map<String, Integer> faceMap;
    private int pageIndex = 0;
    /**
     * Taken from the map size at construction, so faces added to the map later never appear in
     * this adapter.
     */
    private int faceCount = 0;//表情数目

    /**
     * 构造方法
     *
     * @param context    Context
     * @param pageIndex 页面index
     */
    public FaceAdapter(Context context, int pageIndex) {
        faceIds = new ArrayList<Integer>();
        inflater = LayoutInflater.from(context);
        this.pageIndex = pageIndex;
        faceMap = ChatUtils.getInstance().getFaceMap();
        faceCount = faceMap.size();
        loadFaces();
    }

    /**
     * Fills faceIds in the map's iteration order, so on-screen order is whatever order that map
     * yields.
     */
    private void loadFaces() {
        for (Map.Entry<String, Integer> entry : faceMap.entrySet()) {
            faceIds.add(entry.getValue());
        }
    }

    /**
     * 最后一个item显示删除按钮
     */
    @Override
    public int getCount() {
        // Fixed size: every page, including a partly filled last page, has the same number of
        // cells, with the delete button last.
        return ChatUtils.PAGE_SIZE + 1;
    }

    @Override
    public Object getItem(int position) {
        return faceIds.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Reuses recycled cells through the ViewHolder tag, so each cell inflates its layout only
        // once.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.face_item, null, false);
            holder.image = (ImageView) convertView.findViewById(R.id.face_iv);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        // The index just past the face slots is the delete button.
        if (position == ChatUtils.PAGE_SIZE) {
            // 最后一个添加删除按钮
            holder.image.setImageResource(R.drawable.emotion_del_selector);
            holder.image.setBackgroundDrawable(null);
        } else{
            // Maps a page-local slot to a global face index; for example, page 2, slot 3 with a
            // page size of 20 gives 2*20+3 = 43.
            final int pos = (pageIndex * ChatUtils.PAGE_SIZE) + position;
            if (pos < faceCount) {
                holder.image.setImageResource(faceIds.get(pos));
            } else {
                // Clears the image so a recycled cell does not keep a face from another slot.
                holder.image.setImageDrawable(null);
            }
        }
        return convertView;
    }
    
    /**
     * VIEW当表情和删除按钮
     */
    public static class ViewHolder {
        ImageView image;
    }
}
