/*
 * Represents one tile in a FastAdapter image grid, wrapping an ImageInfo and binding it to a view
 * holder. A tile is drawn in one of three modes: a detail tile with a category name and picture, a
 * placeholder showing the add icon, or a plain picture that can be ticked in selection mode.
 * Clicking checks the same modes in the same order: a detail tile opens the shop detail screen, a
 * placeholder opens the upload screen for its inquiry and category, and otherwise the selection
 * toggles when allowed. The getters fall back to fixed values when ImageInfo is missing, while
 * binding and clicking use it directly.
 */
package com.zaltavio.hbzy.visit.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixmelor.android.image.ImageLoader;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.visit.model.ImageInfo;

import java.io.File;
import java.util.List;

import timber.log.Timber;

public class VisitImageItem extends com.mikepenz.fastadapter.items.AbstractItem<VisitImageItem, VisitImageItem.ImageViewHolder> implements View.OnClickListener {

    private final ImageInfo imageInfo;

    private final Context context;

    public VisitImageItem(Context context, ImageInfo imageInfo) {
        this.imageInfo = imageInfo;
        this.context = context;
        // Items start unselected, whatever state the list had before.
        this.mSelected = false;
    }

    public String getImageId() {
        return imageInfo != null ? imageInfo.getImageId() : "";
    }
    public String getMd5(){
        return imageInfo != null ? imageInfo.getMd5() : null;
    }
    public boolean hasImage() {
        return imageInfo != null && imageInfo.hasImage();
    }

    public String getCategoryId() {
        // Without image info the category falls back to "1", which buildImageParams then sends as
        // the category of the deleted file.
        return imageInfo != null ? imageInfo.getCategoryId() : "1";
    }

    public ImageInfo getImageInfo() {
        return imageInfo;
    }
    public boolean isPlaceHolder() {
        return imageInfo != null && imageInfo.isPlaceHolder();
    }

    public String getImageContent() {
        return imageInfo != null ? imageInfo.getImageContent() : "";
    }

    public void setImageContent(String content) {
        if (imageInfo != null) {
            imageInfo.setImagesContent(content);
        }
    }

    @Override
    public ImageViewHolder getViewHolder(View v) {
        return new ImageViewHolder(v);
    }

    @Override
    public void bindView(ImageViewHolder imageViewHolder, List<Object> payloads) {
        super.bindView(imageViewHolder, payloads);

        // Detail is checked before placeholder, so an info that reports both is drawn as a detail
        // tile.
        if (imageInfo.hasDetail()) {
            imageViewHolder.nameView.setVisibility(View.VISIBLE);
            imageViewHolder.addImageView.setVisibility(View.GONE);
            imageViewHolder.nameView.setText(imageInfo.getCategoryName());
            loadImage(imageViewHolder);
        } else {
            imageViewHolder.nameView.setVisibility(View.GONE);

            if(imageInfo.isPlaceHolder()){
                imageViewHolder.addImageView.setVisibility(View.VISIBLE);
                imageViewHolder.imageView.setImageResource(R.drawable.zdbf_add_pic);
            }
            else{
                loadImage(imageViewHolder);
                imageViewHolder.addImageView.setVisibility(View.GONE);
            }
        }

        // show or hide the check box
        imageViewHolder.checkBox.setVisibility(isSelectable() ? View.VISIBLE: View.INVISIBLE);
        imageViewHolder.checkBox.setChecked(isSelected());
        // In selection mode the placeholder is made invisible rather than gone, so it keeps its
        // grid cell but cannot be seen or tapped as an add slot.
        if(imageInfo.isPlaceHolder()){
            imageViewHolder.itemView.setVisibility(isSelectable() ? View.INVISIBLE: View.VISIBLE);
        } else {
            // Holders are reused between items, so the visibility set for a hidden placeholder
            // must be reset here.
            imageViewHolder.itemView.setVisibility(View.VISIBLE);
        }
    }

    private void loadImage(ImageViewHolder holder) {
        // A cached image is loaded from its local file path; otherwise the default picture
        // resource is shown and nothing is fetched.
        if (imageInfo.hasCached()) {
            Timber.d(""+imageInfo.getImagePath());
            ImageLoader.with(context).load(new File(imageInfo.getImagePath())).into(holder.imageView);
        } else {
            Timber.d("image not cached."+imageInfo.getImagePath());
            holder.imageView.setImageResource(R.drawable.zdbf_pic);
        }
    }

    @Override
    public void unbindView(ImageViewHolder holder) {
        super.unbindView(holder);
    }

    @Override
    public void onClick(View v) {
        // Selection toggling is reached only for tiles that are neither detail tiles nor
        // placeholders.
        if (imageInfo.hasDetail()) {
            VisitShopDetailActivity.start(context, imageInfo);
        } else if (imageInfo.isPlaceHolder()) {
            VisitUploadImagesActivity.start(context, imageInfo.getInquiryId(), imageInfo.getCategoryId());
        } else if(isSelectable()){
            withSetSelected(!isSelected());
        }
    }

    @Override
    public int getType() {
        // The image view id doubles as the adapter's view type, so all of these items share one
        // type.
        return R.id.image;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.visit_image_item;
    }

    /**
     * Looks up the four child views once per inflated layout, so binding can reuse them.
     */
    class ImageViewHolder extends RecyclerView.ViewHolder {


        ImageView imageView;
        ImageView addImageView;
        TextView nameView;

        CheckBox checkBox;

        public ImageViewHolder(View itemView) {
            super(itemView);

            imageView = (ImageView) itemView.findViewById(R.id.image);
            addImageView = (ImageView) itemView.findViewById(R.id.add_image);
            nameView = (TextView) itemView.findViewById(com.ixvolio.hbzydc.R.id.name);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
        }
    }
}
