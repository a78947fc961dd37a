/*
 * Backs a flat Android list of Document rows. getView inflates one row layout per missing view,
 * caches its child views in a ViewHolder, and fills in the title, attachment, body-file and image
 * tags, and the time text from the Document at that position. The adapter holds a reference to the
 * caller's list, so addDocuments and getCount work on that same list. getPageIds and getUrls
 * rebuild position-aligned arrays on every call, so index i in either array matches row i at that
 * moment.
 */
package com.zaltavio.hbzy.newCms.doclist;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixmelor.android.util.TimeUtils2;
import com.ixmelor.android.myentity.Document;
import com.zaltavio.hbzy.R;

import java.util.ArrayList;
import java.util.List;

public class DocumentAdapter extends BaseAdapter {

    private List<Document> documents;
    /**
     * Last arrays built by getPageIds and getUrls; they are rebuilt on each call and never read
     * back in this class.
     */
    private String[] pageIds;
    private String[] urls;
    private String docType;
    private Context context;

    public DocumentAdapter(Context context, List<Document> documents,
                           String type) {
        this.context = context;
        this.documents = documents;
        this.docType = type;
    }

    /**
     * Appends to the shared list in place; this method does not call notifyDataSetChanged, so the
     * list view shows the new rows only after that call.
     */
    public void addDocuments(List<Document> docs) {
        this.documents.addAll(docs);
    }

    @Override
    public int getCount() {
        return documents.size();
    }

    @Override
    public Object getItem(int position) {
        return getDocument(position);
    }

    public Document getDocument(int position) {
        return documents.get(position);
    }

    public String[] getPageIds() {
        pageIds = collectPageIds();
        return pageIds;
    }

    public String[] getUrls() {
        urls = collectUrls();
        return urls;
    }

    private String[] collectPageIds() {
        String[] ids = new String[documents.size()];
        for (int i = 0; i < documents.size(); i++) {
            ids[i] = documents.get(i).getPageId();
        }
        return ids;
    }

    private String[] collectUrls() {
        String[] urls = new String[documents.size()];
        for (int i = 0; i < documents.size(); i++) {
            urls[i] = documents.get(i).getUrl();
        }
        return urls;
    }

    /**
     * The row id is the position itself, so ids shift when documents are inserted before a row.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A null convertView means there is no recycled row: inflate with no parent and store the
        // holder as the view tag, so later calls skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.ncms_doclist_item, null);
            holder = new ViewHolder();
            holder.titleView = (TextView) convertView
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
            holder.newTag = (ImageView) convertView
                    .findViewById(R.id.new_tag);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Document doc = documents.get(position);
        // Titles may contain HTML markup; fromHtml drops tags and decodes entities, so '&amp;'
        // shows as '&'.
        String title = Html.fromHtml(doc.getTitl()).toString();
        holder.titleView.setText(title);

        // Labels must match whole comma-separated tokens, which are not trimmed:
        // 'attachment,bodyimage' shows the attachment and picture tags and hides the body-file
        // tag, but 'attachment, bodyimage' would not match ' bodyimage'.
        List<String> lables = splitLabels(doc.getAttrLable());
        if (lables != null) {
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

        if (doc.getStatus() != 1) {
            holder.newTag.setVisibility(View.GONE);
        } else {
            holder.newTag.setVisibility(View.GONE);
        }

        // Meeting lists show start and end times only when both are present; otherwise the
        // creation time string is shown as it is and the end-time view is hidden.
        if (docType.contains("meeting") && doc.getBgtm() != null && doc.getEdtm() != null) {
            holder.createTime.setText("开始："
                    + TimeUtils2.formatCompact(doc.getBgtm()));
            holder.endTime.setText("结束："
                    + TimeUtils2.formatCompact(doc.getEdtm()));
            holder.endTime.setVisibility(View.VISIBLE);
        } else if (doc.getCrtm() != null) {
            holder.createTime.setText(doc.getCrtm());
            holder.endTime.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Returns null for null input, else the tokens in order; String.split drops trailing empty
     * strings, so 'attachment,,' gives just 'attachment'.
     */
    private List<String> splitLabels(String labels) {
        List<String> labelList = new ArrayList<String>();
        if(labels == null)
            return null;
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
     * Holds one row's child views so a reused row skips repeated lookups; favourTag is looked up
     * but not set in getView.
     */
    static class ViewHolder {
        TextView titleView;
        ImageView attachTag;
        ImageView bodyFileTag;
        ImageView picTag;
        CheckBox favourTag;
        TextView createTime;
        TextView endTime;
        ImageView newTag;
    }
}
