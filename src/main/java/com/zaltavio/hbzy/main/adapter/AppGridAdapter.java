/*
 * Grid adapter for installed-app entries. Each cell shows the app's named drawable on a padded
 * canvas with a corner badge holding either a count or "new". Swapping two positions exchanges the
 * entries' location values, writes both to the local database and then swaps them in the shared
 * list. The database handle is opened at construction with the password from ZaltavioSecurity.
 */
package com.zaltavio.hbzy.main.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixmelor.android.apps.AppInstallInfo;
import com.ixmelor.android.db.AppDatabaseHelper;
import com.ixmelor.android.db.LocalDataAccess;
import com.ixmelor.android.util.ResourceUtil;
import com.zaltavio.base.security.ZaltavioSecurity;
import com.zaltavio.hbzy.R;

import java.util.List;

public class AppGridAdapter extends BaseAdapter {


    /**
     * Used only by swapItems to save new locations.
     */
    private LocalDataAccess db;


    /**
     * The caller's list reference, which swapItems changes in place; when it is null the adapter
     * reports no items.
     */
    private List<AppInstallInfo> items;

    private Context context;

    public AppGridAdapter(Context context, List<AppInstallInfo> items) {
        this.context = context;
        this.items = items;
        this.db = new LocalDataAccess(AppDatabaseHelper.getInstance(context).getReadableDatabase(ZaltavioSecurity.getDatabasePassword()));
    }


    @Override
    public Object getItem(int position) {
        return getAppInfo(position);
    }


    @Override
    public int getCount() {
        if (null != this.items) {
            return this.items.size();
        } else {
            return 0;
        }
    }


    public AppInstallInfo getAppInfo(int pos) {
        if (null != this.items) {
            // An out-of-range position throws from List.get; null comes back only when the list
            // itself is null.
            return this.items.get(pos);
        } else {
            return null;
        }
    }


    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        final AppGridViewHolder holder;
        // A recycled cell reuses the holder stored in its tag instead of looking up its views
        // again.
        if (convertView == null) {
            holder = new AppGridViewHolder();
            convertView = View.inflate(context, R.layout.main_grid_item, null);

            holder.icon = (ImageView) convertView.findViewById(R.id.ItemImage);
            holder.title = (TextView) convertView.findViewById(R.id.ItemText);


            convertView.setTag(holder);
        } else {
            holder = (AppGridViewHolder) convertView.getTag();
        }

        final AppInstallInfo app = getAppInfo(position);

        // The icon is looked up by its drawable name; the decoded bitmap is recycled inside
        // drawBadgeIcon once drawn.
        holder.icon.setImageBitmap(drawBadgeIcon(app.getCount(),
                BitmapFactory.decodeResource(context.getResources(), ResourceUtil.getResourceId(context, app.getIcon(), "drawable")), app.isHasNewData()));
        // When the count isn't a multiple of three (4 or 5, but not 6 or -1), the icon is replaced
        // by the bitmap from createBorderBadge.
        if(app.getCount() % 3 > 0){
            holder.icon.setImageBitmap(createBorderBadge(app.getCount(), app.isHasNewData()));
        }
        holder.title.setText(app.getTitle());
        // The holder carries the app's link under the name appId.
        holder.appId = app.getLink();

        return convertView;
    }

    /**
     * The list order and each entry's location field are kept in step. Example: positions 5 and 2
     * holding locations 7 and 3 are ordered as 2 and 5; the entry from 2 gets location 7 and moves
     * to 5, and the entry from 5 gets location 3 and moves to 2.
     */
    public void swapItems(int first, int second) {
        if (first > second) {
            int tmp = first;
            first = second;
            second = tmp;
        }
        final AppInstallInfo appFirst = getAppInfo(first);
        final AppInstallInfo appSecond = getAppInfo(second);
        int loc = appFirst.getLocation();
        appFirst.setLocation(appSecond.getLocation());
        appSecond.setLocation(loc);
        db.updateUserAppInstall("LOCATION", appFirst.getLocation(), appFirst.getAppid());
        db.updateUserAppInstall("LOCATION", appSecond.getLocation(), appSecond.getAppid());
        items.set(second, appFirst);
        items.set(first, appSecond);
        notifyDataSetChanged();
    }

    /**
     * The canvas adds 4/5 of the badge width and 1/3 of its height to the icon size, and the icon
     * sits at (2/5 badge width, 1/3 badge height). Example: a 50x50 badge on a 100x100 icon gives
     * a 140x116 canvas with the icon at (20, 16) and the badge at x 90.
     */
    private Bitmap drawBadgeIcon(int count, Bitmap icon, boolean hasNew) {
        //准备数字或new图片
        Bitmap coverIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.count_remind);
        int coverW = coverIcon.getWidth();
        int coverH = coverIcon.getHeight();

        //计算画布大小
        int baseW = coverW * 4 / 5 + icon.getWidth();
        int baseH = coverH / 3 + icon.getHeight();

        //创建画布，底图集覆盖图
        Bitmap result = Bitmap.createBitmap(baseW, baseH, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setDither(true);
        paint.setFilterBitmap(true);
        //画底图
        canvas.drawBitmap(icon, coverW * 2 / 5, coverH / 3, paint);
        //画覆盖图
        if(!hasNew && count <= 0){
            //如果计数小于0，显示原始图标
            return result;
        } else {
            canvas.drawBitmap(coverIcon, result.getWidth() - coverW,  0, paint);
            Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
            //设置画笔颜色
            textPaint.setColor(Color.WHITE);
            //设置字体大小
            int textSize = coverIcon.getWidth() / 3;
            textPaint.setTextSize(textSize);
            int x = 0;
            int y = coverIcon.getHeight() / 2 + textSize / 4;
            String str = "new";
            // "new" takes precedence over any count.
            if (hasNew) {
                x = result.getWidth() - coverIcon.getWidth() + (coverIcon.getWidth() - textSize * 2) / 2;
            } else {
                str = count + "";
                y += textSize / 8;
                // The x position depends on the number of digits. With canvas 140, badge 50 and
                // text 16: 100 or more gives 90 + 9 = 99, two digits give 90 + 17 - 3 = 104, and
                // one digit gives 90 + 25 - 4 = 111.
                if (count >= 100) {
                    x = result.getWidth() - coverIcon.getWidth() + (coverIcon.getWidth() - textSize * 2) / 2;
                } else if (count >= 10) {
                    x = result.getWidth() - coverIcon.getWidth() + (coverIcon.getWidth() - textSize) / 2 - textSize / 5;
                } else {
                    x = result.getWidth() - coverIcon.getWidth() + coverIcon.getWidth() / 2 - textSize / 4;
                }
            }
            canvas.drawText(str, x, y, textPaint);

            //释放bitmap
            if (coverIcon != null && !coverIcon.isRecycled()) {
                coverIcon.recycle();
            }
        }
        // The bitmap passed in is recycled here, so callers must not use it afterwards.
        if (icon != null && !icon.isRecycled()) {
            icon.recycle();
        }
        return result;
    }

    /**
     * Returns null when the count is a multiple of three or negative; otherwise it returns a
     * transparent bitmap sized like the border drawable plus the same badge margins as
     * drawBadgeIcon.
     */
    private Bitmap createBorderBadge(int count, boolean hasNew){
        //准备数字或new图片
        Bitmap coverIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.count_remind);
        int coverW = coverIcon.getWidth();
        int coverH = coverIcon.getHeight();
        Bitmap result = null;
        if(count % 3 > 0){
            BitmapDrawable icon = (BitmapDrawable) context.getResources().getDrawable(R.drawable.border);
            //计算画布大小
            int baseW = coverW * 4 / 5 + icon.getBitmap().getWidth();
            int baseH = coverH / 3 + icon.getBitmap().getHeight();

            //创建画布，底图集覆盖图
            result = Bitmap.createBitmap(baseW, baseH, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);

        }

        return result;

    }


    public class AppGridViewHolder {
        public ImageView icon;
        public TextView title;
        public String appId;
    }



    }
