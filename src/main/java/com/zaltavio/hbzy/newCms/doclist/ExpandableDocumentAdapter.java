/*
 * Backs an expandable list with a pinned header, showing documents in named groups. The documents
 * are split into groups. When the document type contains "meeting" or "notice", they are split by
 * end time against the current time into a current group and an ended group. Otherwise they form
 * one list group. While grouping, documents judged past are marked read, both on the object and in
 * the local database. The groupNames array and the groupedDocs list are kept parallel by index,
 * and every count, name and child lookup reads from them, so they must be rebuilt by
 * groupDocuments before the list is refreshed.
 */
package com.zaltavio.hbzy.newCms.doclist;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmelor.android.util.MathUtil;
import com.ixmelor.android.util.TimeUtils2;
import com.ixmelor.android.db.AppDatabaseHelper;
import com.ixmelor.android.db.LocalDataAccess;
import com.ixmelor.android.myentity.Document;
import com.zaltavio.base.security.ZaltavioSecurity;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.cms.HeardExpandableListView;
import com.zaltavio.hbzy.cms.adapter.HeaderExpandableAdapter;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ExpandableDocumentAdapter extends HeaderExpandableAdapter {

    /**
     * The list view this adapter fills; its pinned header view is set up once in the constructor.
     */
    private HeardExpandableListView listView;
    /**
     * Written by groupDocuments and read by the constructor to decide whether the pinned header
     * shows; it stays false when the first grouping gets an empty list.
     */
    private boolean headerVisible;
    /**
     * Matched by substring ("meeting", "notice") both to choose the grouping rule and to choose
     * the row time layout.
     */
    private String docType;
    private Context context;
    private String[] groupNames;
    private List<Document> documents;
    /**
     * One inner list per entry of groupNames, at the same index; both are null when there are no
     * documents.
     */
    private ArrayList<ArrayList<Document>> groupedDocs;
    private String[] documentIds;
    private String[] documentUrls;
    private String listTitle;
    /**
     * Local database access used to persist the read flag for documents that grouping marks as
     * read.
     */
    private LocalDataAccess database;

    public ExpandableDocumentAdapter(HeardExpandableListView listView,
                                     List<Document> listDocuments, Context context, String listTitle,
                                     String docType) {
        super(listView);
        this.listView = listView;
        this.documents = listDocuments;
        this.context = context;
        this.docType = docType;
        this.listTitle = listTitle;

        AppDatabaseHelper helper = AppDatabaseHelper.getInstance(context);
        // The helper's database is opened with the password from ZaltavioSecurity, so reads and
        // writes go through that connection.
        database = new LocalDataAccess(helper.getReadableDatabase(ZaltavioSecurity.getDatabasePassword()));
        // Grouping must run before setHeaderView below, because it is what sets headerVisible.
        groupDocuments(listDocuments);

        // The header reuses the group row layout, with a height of 32dp converted to pixels for
        // this device.
        this.listView.setHeaderView(LayoutInflater.from(context).inflate(
                R.layout.cms_group_item, this.listView, false), headerVisible, MathUtil.dpToPx(context, 32.0F));
    }

    /**
     * Replaces the contents of the list held since construction, then regroups and redraws the
     * list.
     */
    public void updateDocuments(List<Document> docList) {
        documents.clear();
        documents.addAll(docList);
        groupDocuments(documents);
        notifyDataSetChanged();
    }

    /**
     * Rebuilds groupNames and groupedDocs from docs, and may set the status of some documents to 1
     * and persist that as read.
     */
    private void groupDocuments(List<Document> docs) {
        if (docs == null || docs.size() == 0) {
            groupNames = null;
            groupedDocs = null;
            return;
        }
        // A doc type containing both "meeting" and "notice" takes this branch, since it is tested
        // first.
        if (docType.contains("meeting")) {
            groupNames = new String[]{"即将召开&正在召开", "已结束"};
            groupedDocs = new ArrayList<ArrayList<Document>>(groupNames.length);
            for (int i = 0; i < groupNames.length; i++) {
                ArrayList<Document> tmpList = new ArrayList<Document>();
                groupedDocs.add(tmpList);
            }
            // Time strings are compared as text, so edtm is only ordered correctly against now
            // when both share the format formatIso produces.
            String now = TimeUtils2.formatIso(new Date());
            for (Document document : docs) {
                String edtm = document.getEdtm();
                // A missing end time becomes "", which compares below any non-empty now, so such a
                // document lands in the ended group.
                if (edtm == null)
                    edtm = "";
                if (edtm.compareTo(now) > 0)
                    groupedDocs.get(0).add(document);
                else {
                    // Only documents not already at status 1 are written to the database, which
                    // avoids repeat writes on every regroup.
                    if (document.getStatus() != 1) {
                        document.setStatus(1);
                        database.markDocumentRead(document.getAid());
                    }
                    groupedDocs.get(1).add(document);
                }
            }
            headerVisible = true;
        } else if (docType.contains("notice")) {
            // The notice rule matches the meeting rule exactly, with only the two group names
            // differing.
            groupNames = new String[]{"最新", "过期"};
            groupedDocs = new ArrayList<ArrayList<Document>>(groupNames.length);
            for (int i = 0; i < groupNames.length; i++) {
                ArrayList<Document> tmpList = new ArrayList<Document>();
                groupedDocs.add(tmpList);
            }
            String now = TimeUtils2.formatIso(new Date());
            for (Document document : docs) {
                String edtm = document.getEdtm();
                if (edtm == null)
                    edtm = "";
                if (edtm.compareTo(now) > 0)
                    groupedDocs.get(0).add(document);
                else {
                    if (document.getStatus() != 1) {
                        document.setStatus(1);
                        database.markDocumentRead(document.getAid());
                    }
                    groupedDocs.get(1).add(document);
                }
            }
            headerVisible = true;
        } else {
            // The single group is named from the list title plus a fixed suffix, and the header is
            // hidden.
            groupNames = new String[]{listTitle + "列表"};
            groupedDocs = new ArrayList<ArrayList<Document>>(groupNames.length);
            // The caller's list object becomes the one group itself, so later changes to that list
            // show up in the group.
            groupedDocs.add((ArrayList<Document>) docs);
            headerVisible = false;
            String now = TimeUtils2.nowDateTime();
            for (Document document : docs) {
                // A null creation time counts as "", so it sorts before now and the document is
                // marked read.
                if (StringUtils.defaultString(document.getCrtm()).compareTo(now) < 0 && document.getStatus() != 1) {
                    document.setStatus(1);
                    database.markDocumentRead(document.getAid());
                }
            }
        }
        // 去除空项
        for (int i = 0, size = groupNames.length; i < size; i++) {
            // After a removal, i and size are both stepped back so the next item, now shifted
            // down, is not skipped. For example, with groups [empty, 3 docs], index 0 is removed,
            // i returns to 0 and size becomes 1. ArrayUtils.remove returns a new, shorter array,
            // so groupNames is reassigned to keep it in step.
            if (groupedDocs.get(i).size() == 0) {
                groupedDocs.remove(i);
                groupNames = (String[]) ArrayUtils.remove(groupNames, i);
                i--;
                size--;
            }
        }
    }

    /**
     * Builds the ids in the same order as docs, caches them in documentIds, and returns them.
     */
    public String[] getDocumentIds(List<Document> docs) {
        documentIds = collectDocumentIds(docs);
        return documentIds;
    }

    /**
     * Same as getDocumentIds, but for document URLs, cached in documentUrls.
     */
    public String[] getDocumentUrls(List<Document> docs) {
        documentUrls = collectDocumentUrls(docs);
        return documentUrls;
    }

    private String[] collectDocumentIds(List<Document> docs) {
        String[] ids = new String[docs.size()];
        for (int i = 0; i < docs.size(); i++) {
            ids[i] = docs.get(i).getAid();
        }
        return ids;
    }

    private String[] collectDocumentUrls(List<Document> docs) {
        String[] urls = new String[docs.size()];
        for (int i = 0; i < docs.size(); i++) {
            urls[i] = docs.get(i).getUrl();
        }
        return urls;
    }

    /**
     * Counts children across the whole list by adding up the sizes of all earlier groups. For
     * example, group 1, child 2 with 3 children in group 0 gives 3 + 2 = 5.
     */
    @Override
    public int getFlatPosition(int group, int child) {
        int pos = 0;
        for (int i = 0; i < group; i++) {
            pos += getChildrenCount(i);
        }
        return pos + child;
    }

    /**
     * Returns null only when no grouping exists; group and child indexes must be in range.
     */
    public Document getChildDocument(int group, int child) {
        if(groupedDocs != null && groupedDocs.get(group) != null)
            return groupedDocs.get(group).get(child);
        else
            return null;
    }

    /**
     * Expects a document at that position, since it calls getAid on the result directly.
     */
    public String getChildDocumentId(int groupPosition, int childPosition) {
        return getChildDocument(groupPosition, childPosition).getAid();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getChildDocument(groupPosition, childPosition);
    }

    /**
     * Child ids are just positions within their group, and group ids are likewise positions.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        ChildViewHolder holder;
        // Standard view-holder reuse: inflate and look up the child views once, then take the
        // holder from the tag of recycled rows.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.ncms_doclist_item, null);
            holder = new ChildViewHolder();
            holder.newTag = (ImageView) convertView
                    .findViewById(R.id.new_tag);
            holder.title = (TextView) convertView
                    .findViewById(R.id.ncms_notification_title);
            holder.attachTag = (ImageView) convertView
                    .findViewById(R.id.ncms_attach_tag);
            holder.bodyFileTag = (ImageView) convertView
                    .findViewById(R.id.ncms_zhenwen_tag);
            holder.picTag = (ImageView) convertView
                    .findViewById(R.id.ncms_pic_tag);
            holder.favourTag = (CheckBox) convertView
                    .findViewById(R.id.ncms_favour_tag);
            holder.createTime = (TextView) convertView
                    .findViewById(R.id.ncms_create_time);
            holder.endTime = (TextView) convertView
                    .findViewById(R.id.ncms_end_time);
            holder.meetingPlace = (TextView) convertView
                    .findViewById(R.id.ncms_meeting_place);
            holder.timePic = (ImageView) convertView
                    .findViewById(R.id.ncms_time_pic2);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        final Document doc = getChildDocument(groupPosition, childPosition);

        /* 获取阅读记录 */
        if (doc.getStatus() != 1) {
            holder.newTag.setVisibility(View.VISIBLE);
        } else {
            holder.newTag.setVisibility(View.INVISIBLE);
        }

        // The title may hold HTML, which is converted and reduced to plain text for display.
        String title = Html.fromHtml(doc.getTitl()).toString();
        holder.title.setText(title);

        List<String> lables = splitLabels(doc.getAttrLable());
        if (lables == null) {
            Toast.makeText(context, "该详情不包含任何类容", Toast.LENGTH_SHORT).show();
        } else {
            // The label string is comma-separated, and each icon shows only on an exact token
            // match.
            if (lables.contains("attachment")) {
                holder.attachTag.setVisibility(View.VISIBLE);
            } else {
                holder.attachTag.setVisibility(View.GONE);
            }
            if (lables.contains("bodyfile")) {
                holder.bodyFileTag.setVisibility(View.VISIBLE);
            } else {
                holder.bodyFileTag.setVisibility(View.GONE);
            }
            if (lables.contains("bodyimage")) {
                holder.picTag.setVisibility(View.VISIBLE);
            } else {
                holder.picTag.setVisibility(View.GONE);
            }
        }

        if (docType.contains("meeting")) {
            // The place line shows only when a meeting place is set.
            if (doc.getMeetingPlace() != null) {
                holder.meetingPlace.setVisibility(View.VISIBLE);
                holder.meetingPlace.setText("地点：" + doc.getMeetingPlace());
            } else {
                holder.meetingPlace.setVisibility(View.GONE);
            }
            // Meeting rows show both start and end times, while other rows show only the creation
            // time and hide the end time line.
            holder.createTime.setText("开始："
                    + TimeUtils2.formatCompact(doc.getBgtm()));
            holder.endTime.setText("结束："
                    + TimeUtils2.formatCompact(doc.getEdtm()));
            holder.endTime.setVisibility(View.VISIBLE);
        } else {
            holder.createTime.setText(TimeUtils2.formatCompact(doc.getCrtm()));
            holder.endTime.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Reads the size of the group at this index, or 0 before any documents were grouped.
        if(groupedDocs != null && groupedDocs.get(groupPosition) != null)
            return groupedDocs.get(groupPosition).size();
        else
            return 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public String getGroupName(int groupPosition) {
        // Null when there are no groups; otherwise groupPosition must be within groupNames.
        if (groupNames != null)
            return groupNames[groupPosition];
        else
            return null;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getGroupName(groupPosition);
    }

    @Override
    public int getGroupCount() {
        if (groupNames != null)
            return groupNames.length;
        else
            return 0;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        GroupViewHolder groupHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.cms_group_item, null);
            groupHolder = new GroupViewHolder();
            groupHolder.groupName = (TextView) convertView
                    .findViewById(R.id.group_name);
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (GroupViewHolder) convertView.getTag();
        }
        // The row background switches between the unfolded and packed-up title bar images to
        // mirror the expanded state.
        if (isExpanded) {
            convertView.setBackgroundResource(R.drawable.title_bar_unfold);
        } else {
            convertView.setBackgroundResource(R.drawable.title_bar_packup);
        }
        groupHolder.groupName.setText(getGroupName(groupPosition));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Splits on commas into a new list. If labels is null, split throws, the exception is printed,
     * and an empty list is returned, so all label icons are hidden.
     */
    private List<String> splitLabels(String labels) {
        List<String> labelList = new ArrayList<String>();
        try {
            String[] procar = labels.split(",");
            for (int i = 0; i < procar.length; i++)
                labelList.add(procar[i]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return labelList;
    }

    /**
     * Regroups without calling notifyDataSetChanged, so the caller must refresh the list after
     * this.
     */
    public void regroup(List<Document> docs) {
        groupDocuments(docs);
    }

    class GroupViewHolder {
        TextView groupName;
    }

    /**
     * Holds the child row views found once per inflated row, so that recycled rows skip the
     * findViewById lookups.
     */
    class ChildViewHolder {
        TextView title;
        TextView meetingPlace;
        ImageView attachTag;
        ImageView bodyFileTag;
        ImageView picTag;
        ImageView timePic;
        CheckBox favourTag;
        TextView createTime;
        TextView endTime;
        ImageView newTag;
    }

}
