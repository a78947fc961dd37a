/*
 * Adapts FAQ document entries to rows of R.layout.feedback_faq_item, each showing only the
 * document name. BaseListAdapter calls createHolder for each row view, and createHolder hands off
 * to the protected createFaqHolder, which can be overridden to supply another holder.
 */
package com.zaltavio.hbzy.feedback;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zaltavio.hbzy.BaseListAdapter;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.ViewHolder;
import com.zaltavio.hbzy.feedback.FeedbackBeans.FeedbackDocListBean.DocumentBean;

import java.util.List;

public class FaqAdapter extends BaseListAdapter<DocumentBean, ViewHolder<DocumentBean>> {

    public FaqAdapter(Context context, List<DocumentBean> docList) {
        super(context, docList, R.layout.feedback_faq_item);
    }

    @Override
    protected ViewHolder createHolder(int position, View view) {
        return createFaqHolder(position, view);
    }

    protected FaqViewHolder createFaqHolder(int position, View view) {
        return new FaqViewHolder(view);
    }

    public static class FaqViewHolder extends ViewHolder<DocumentBean> {
        TextView subjectView;

        public FaqViewHolder(View root) {
            super(root);

            // Looks the view up once per row view, so bind only sets text.
            subjectView = (TextView) root.findViewById(R.id.feedback_faq_subject);
        }

        @Override
        protected void bind(DocumentBean item) {
            subjectView.setText(item.docName);
        }
    }
}
