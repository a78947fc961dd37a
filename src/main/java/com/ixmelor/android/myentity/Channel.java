/*
 * Models one channel tile: it holds display and ordering data, maps the AppItem title, summary and
 * detail accessors onto title2, subtitle and summary2, and renders itself into an ImageView and
 * TextView. bindView draws a default resource icon, then swaps in a cached or downloaded logo,
 * each passed through decorateIcon, which adds margin and a red unread badge. launch starts an
 * activity with the channel itself in the extras under the key CHANNEL, which relies on
 * writeToParcel and the Parcel constructor agreeing on field order.
 */
package com.ixmelor.android.myentity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmelor.android.R;
import com.ixmelor.android.logo.LogoCache;
import com.ixmelor.android.logo.LogoTask;

public class Channel extends AppItem implements Parcelable {
    private String title2;
    private String subtitle;
    private String summary2;
    private String imageUrl;
    private String link;
    private String iconUrl;
    private int visible;
    private int type;

    private String name;
    private String description;
    private int level;
    private long createdTime;
    private long updatedTime;
    private int rank;

    //------以下数字是为了页面显示加上的
    private int badgeCount2 = 0;
    /**
     * When true, bindView puts a blue dot to the left of the title text.
     */
    private boolean highlighted = false;
    //------

    private int position;
    private int order2;
    private boolean pinned;
    private String extra;

    public Channel() {
    }

    public Channel(String subtitle, String summary) {
        this.subtitle = subtitle;
        this.summary2 = summary;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; the two booleans travel as
     * bytes where any non-zero byte means true. Changing either side alone corrupts every field
     * after the change.
     */
    public Channel(Parcel in) {
        this.rank = in.readInt();
        this.name = in.readString();
        this.description = in.readString();
        this.title2 = in.readString();
        this.subtitle = in.readString();
        this.summary2 = in.readString();
        this.imageUrl = in.readString();
        this.link = in.readString();
        this.iconUrl = in.readString();
        this.visible = in.readInt();
        this.type = in.readInt();
        this.level = in.readInt();
        this.badgeCount2 = in.readInt();
        this.position = in.readInt();
        this.order2 = in.readInt();
        this.createdTime = in.readLong();
        this.updatedTime = in.readLong();
        this.highlighted = in.readByte() != 0;     //myBoolean == true if byte != 0
        this.pinned = in.readByte() != 0;     //myBoolean == true if byte != 0
        this.extra = in.readString();
    }

    @Override
    public void setSortIndex(int sortIndex) {
        // The sort index is kept in rank, the first value in the parcel.
        this.rank = sortIndex;
    }

    @Override
    public String getTitle() {
        return title2;
    }

    @Override
    public void setTitle(String title) {
        this.title2 = title;
    }

    /**
     * The AppItem summary is the subtitle field, which is also the text shown and the logo cache
     * key in bindView.
     */
    @Override
    public String getSummary() {
        return subtitle;
    }

    @Override
    public void setSummary(String summary) {
        this.subtitle = summary;
    }

    @Override
    public String getDetail() {
        return summary2;
    }

    @Override
    public void setDetail(String detail) {
        this.summary2 = detail;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public boolean isVisible() {
        // Only the value 1 counts as visible; 0 and any other number do not.
        return visible == 1;
    }

    public void setVisible(int visible) {
        this.visible = visible;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setBadgeCount2(int badgeCount2) {
        this.badgeCount2 = badgeCount2;
    }

    @Override
    public void setBadgeCount(int count) {
        this.position = count;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    /**
     * Equality uses only title2 and subtitle, with null equal to null, and requires the exact same
     * class, so a subclass instance never equals a Channel.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Channel other = (Channel) obj;
        if (title2 == null) {
            if (other.title2 != null)
                return false;
        } else if (!title2.equals(other.title2))
            return false;
        if (subtitle == null) {
            if (other.subtitle != null)
                return false;
        } else if (!subtitle.equals(other.subtitle))
            return false;
        return true;
    }

    @Override
    public void launch(Context context, Class<?> cls) {
        try {
            // Any failure while building or starting the intent, such as no matching activity, is
            // caught and shown as a toast instead of being thrown.
            Intent intent = new Intent(context, cls);
            Bundle bundle = new Bundle();
            bundle.putParcelable("CHANNEL", this);
            intent.putExtras(bundle);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "应用程序未安装", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void bindView(final Context context, final ImageView imageView, TextView textView, int tag) {
        // 两点内容需要先处理：
        // 1.图标右上角加上未读标志
        imageView.setImageBitmap(decorateIcon(badgeCount2, BitmapFactory.decodeResource(
                context.getResources(), tag), highlighted, context));

        // 2.替换成下载后的Logo图片
        if (LogoCache.hasLogo(getSummary())) {
            // A cached entry that fails to load leaves the default icon in place.
            Bitmap logo = LogoCache.loadLogo(getSummary());
            if (logo != null) {
                imageView.setImageBitmap(decorateIcon(badgeCount2, logo, highlighted, context));
            }
        } else if (link != null) {
            // Fetches the logo in the background, passing link and subtitle; the callback
            // decorates the bitmap using the badge count and highlight as they are when it runs.
            LogoTask task = new LogoTask(link, subtitle, context, new LogoTask.LogoCallback() {
                @Override
                public void onLogoLoaded(Bitmap bitmap) {
                    imageView.setImageBitmap(decorateIcon(badgeCount2, bitmap, highlighted, context));
                }
            });
            task.execute();
        }


        // 高亮时在文字左侧显示蓝点
        if (highlighted) {
            // Bounds must be set by hand because setCompoundDrawables, unlike its
            // WithIntrinsicBounds variant, draws nothing without them.
            Drawable drawable = context.getResources().getDrawable(R.drawable.bluedot);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            textView.setCompoundDrawables(drawable, null, null, null);
        } else {
            // Clearing the drawable matters when a view is reused for a channel that is not
            // highlighted.
            textView.setCompoundDrawables(null, null, null, null);
        }

        textView.setText(subtitle);
    }

    /**
     * 在Logo右上角加小红点及未读数
     */
    private Bitmap decorateIcon(int count, Bitmap bitmap, boolean highlight, Context context) {
        Bitmap badge = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.reddot);
        int badgeHeight = badge.getHeight();
        int badgeWidth = badge.getWidth();

        // The canvas grows by 4/5 of the badge width and 1/3 of its height, and the icon is offset
        // by half of each margin. For a 100x100 icon and a 30x30 badge the result is 124x110, with
        // the icon drawn at (12, 5) and the badge at x 94, y 0.
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth() + badgeWidth * 4 / 5, bitmap
                .getHeight()
                + badgeHeight / 3, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setFilterBitmap(true);
        canvas.drawBitmap(bitmap, badgeWidth * 2 / 5, badgeHeight / 6, paint);

        // With no unread count the padded icon is returned at once, so on this path neither the
        // badge nor the input bitmap is recycled.
        if (count <= 0) {
            return result;
        } else {
            canvas.drawBitmap(badge, result.getWidth() - badgeWidth, 0,
                    paint);
        }

        // 在红色圆圈中添加未读数字
        Paint tablePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        tablePaint.setColor(Color.WHITE);
        tablePaint.setFakeBoldText(true);
        // Text size is a third of the badge width and the baseline sits a little below the badge
        // middle; with a 30 pixel badge, textSize is 10 and textY is 15 + 2 + 1 = 18.
        int textSize = badgeWidth / 3;
        tablePaint.setTextSize(textSize);// 设置字体大小
        int textY = badgeHeight / 2 + textSize / 4 + textSize / 8;

        // The x position moves left as the digit count grows; with the 124-wide result and 30
        // pixel badge it is 107 for one digit, 102 for two and 99 for three or more.
        if (count < 10) {
            canvas.drawText(String.valueOf(count),
                    result.getWidth() - badgeWidth + badgeWidth / 2 - textSize / 4, textY, tablePaint);
        } else if (count < 100) {
            canvas.drawText(String.valueOf(count),
                    result.getWidth() - badgeWidth + (badgeWidth - textSize) / 2 - textSize / 5,
                    textY, tablePaint);
        } else {
            canvas.drawText(String.valueOf(count),
                    result.getWidth() - badgeWidth + (badgeWidth - textSize * 2) / 2,
                    textY, tablePaint);
        }
        //回收
        if (badge != null && !badge.isRecycled()) {
            badge.recycle();
        }

        // The input bitmap is recycled once drawn, so a caller must not use it afterwards.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }

        return result;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Write order must match the Parcel constructor's read order field for field.
        parcel.writeInt(this.rank);
        parcel.writeString(this.name);
        parcel.writeString(this.description);
        parcel.writeString(this.title2);
        parcel.writeString(this.subtitle);
        parcel.writeString(this.summary2);
        parcel.writeString(this.imageUrl);
        parcel.writeString(this.link);
        parcel.writeString(this.iconUrl);
        parcel.writeInt(this.visible);
        parcel.writeInt(this.type);
        parcel.writeInt(this.level);
        parcel.writeInt(this.badgeCount2);
        parcel.writeInt(this.position);
        parcel.writeInt(this.order2);
        parcel.writeLong(this.createdTime);
        parcel.writeLong(this.updatedTime);
        parcel.writeByte((byte) (this.highlighted ? 1 : 0));
        parcel.writeByte((byte) (this.pinned ? 1 : 0));
        parcel.writeString(this.extra);
    }

    /**
     * Used by Android to rebuild a Channel from a parcel, such as the CHANNEL extra read by the
     * launched activity.
     */
    public static final Creator<Channel> CREATOR = new Creator<Channel>() {
        public Channel createFromParcel(Parcel source) {
            return new Channel(source);
        }

        public Channel[] newArray(int size) {
            return new Channel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean isInstalled(Context mContext) {
        // Always reports installed; no check is made.
        return true;
    }
}
