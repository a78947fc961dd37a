/*
 * Base holder that keeps a row's view and its context; adapters call bind to fill the view for one
 * item.
 */
package com.zaltavio.hbzy;

import android.content.Context;
import android.view.View;

public abstract class ViewHolder<T> {
    private final Context context;
    private final View itemView;

    public ViewHolder(View itemView) {
        this.context = itemView.getContext();
        this.itemView = itemView;
    }

    protected abstract void bind(T item);

}
