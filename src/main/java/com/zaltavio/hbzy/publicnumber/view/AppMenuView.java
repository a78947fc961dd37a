/*
 * A bottom-bar menu cell: a one-pixel divider followed by a centred row with an arrow icon and the
 * menu title. setData binds one ThirdAppMenu. A menu with children opens a popup list of them when
 * clicked, while a leaf menu hides the arrow and reports itself to the OnMenuClickListener. Popup
 * item clicks go to the same listener and close the popup, so the listener must be set before the
 * user can click.
 */
package com.zaltavio.hbzy.publicnumber.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixmelor.android.myentity.ThirdAppMenu;
import com.ixmelor.android.util.MathUtil;
import com.zaltavio.hbzy.R;

import java.util.List;

public class AppMenuView extends LinearLayout {

    /**
     * Receives the menu the user picked, whether it is a leaf cell itself or an entry chosen from
     * a popup list.
     */
    public interface OnMenuClickListener {
        /**
         * 菜单点击事件的监听
         *
         * @param appMenu 被点击的菜单
         */
        public void onClick(ThirdAppMenu appMenu);
    }

    /**
     * Created together with the popup on the first showPopup call; the popup's item click handler
     * reads entries from it by position.
     */
    private MenuAdapter adapter;

    private ImageView arrowView;

    private TextView titleView;

    private OnMenuClickListener menuClickListener;

    /**
     * Built on the first click of a menu with children and reused for every later click.
     */
    private PopupWindow popupWindow;

    public AppMenuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    public AppMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public AppMenuView(Context context) {
        super(context);
        initViews(context);
    }

    public void setOnMenuClickListener(OnMenuClickListener menuClickListener){
        this.menuClickListener = menuClickListener;
    }

    private void initViews(Context context) {

        //分割线
        LinearLayout.LayoutParams lineParams = new LayoutParams(1, LayoutParams.MATCH_PARENT);
        // The divider is one pixel wide and as tall as the cell.
        TextView line = new TextView(context);
        line.setBackgroundResource(R.color.bottombar_linecolor);
        line.setLayoutParams(lineParams);

        TextView line2 = new TextView(context);
        line2.setBackgroundResource(R.color.bottombar_linecolor);
        line2.setLayoutParams(lineParams);

        LinearLayout menuView = new LinearLayout(context);

        //箭头小图标
        LinearLayout.LayoutParams params = new LayoutParams(MathUtil.dpToPx(context, 16), MathUtil.dpToPx(getContext(), 16));
        // The arrow is 16dp square with 4dp margins to its left and right.
        params.setMargins(MathUtil.dpToPx(getContext(), 4), 0, MathUtil.dpToPx(getContext(), 4), 0);
        arrowView = new ImageView(context);
        arrowView.setImageResource(R.drawable.child_option);
        arrowView.setLayoutParams(params);

        //当前菜单项的标题
        LinearLayout.LayoutParams pTitleParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        // Zero width with weight 1 lets the title row take all the width left after the divider.
        pTitleParams.weight = 1f;
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setTextColor(context.getResources().getColor(R.color.darkgold));

        menuView.setGravity(Gravity.CENTER);
        menuView.setLayoutParams(pTitleParams);
        menuView.addView(arrowView);
        menuView.addView(titleView);

        // LinearLayout is horizontal by default, so adding the divider first puts it on the left
        // edge of the cell.
        this.addView(line);
        this.addView(menuView);
        this.setBackgroundResource(R.drawable.frontset_menu_item_selector);
    }

    /**
     * 设置当前菜单的数据,并根据数据判断点击事件
     *
     * @param appMenu
     */
    public void setData(final ThirdAppMenu appMenu) {

        // The bound menu is also kept as the view tag so it can be read back with getTag.
        this.setTag(appMenu);

        titleView.setText(appMenu.menuName);

        // A null or empty children list counts as a leaf. Only the leaf branch hides the arrow. A
        // listener set here replaces the one from any earlier setData call.
        if (appMenu.children != null && appMenu.children.size() > 0) {
            this.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    showPopup(appMenu.children);
                }
            });
        } else {
            arrowView.setVisibility(View.GONE);
            this.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    // setOnMenuClickListener must have been called first, because the listener is
                    // used here without a null check.
                    menuClickListener.onClick(appMenu);
                }
            });
        }
    }

    private void showPopup(List<ThirdAppMenu> children) {
        if (popupWindow == null) {
            // The popup width is this cell's width at the moment of the first click and is not
            // recomputed later.
            popupWindow = new PopupWindow(getWidth(), LayoutParams.WRAP_CONTENT);

            View popContent = View.inflate(getContext(), R.layout.menu_pop_view, null);

            ListView listView = (ListView) popContent.findViewById(R.id.listview);
            // The adapter keeps the children list passed on this first call; later calls skip this
            // block and only show the existing popup.
            adapter = new MenuAdapter(children);
            listView.setAdapter(adapter);

            popupWindow.setContentView(popContent);
            popupWindow.setFocusable(true);
            // Fully transparent background (all channels zero), so only the inflated layout is
            // visible.
            popupWindow.setBackgroundDrawable(new ColorDrawable(0x0000));
            popupWindow.update();

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(
                        AdapterView<?> parent, View view, int position, long id) {
                    // position indexes the adapter's list directly; getItemId also returns the
                    // position.
                    ThirdAppMenu menu = adapter.getEntry(position);
                    menuClickListener.onClick(menu);
                    popupWindow.dismiss();
                }
            });
        }
        //popup 显示再menu的上底部
        popupWindow.showAtLocation(this, Gravity.BOTTOM|Gravity.LEFT,
                getLeft() + MathUtil.dpToPx(getContext(), 48) + 2,
                getBottom() + 2);
    }

    /**
     * List adapter over the child menus, with one TextView per row showing menuName.
     */
    class MenuAdapter extends BaseAdapter {

        private List<ThirdAppMenu> items;

        public MenuAdapter(List<ThirdAppMenu> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            // A null list is treated as empty, so the ListView shows no rows.
            return null == items ? 0 : items.size();
        }

        @Override
        public Object getItem(int i) {
            return getEntry(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        public ThirdAppMenu getEntry(int position) {
            return items.get(position);
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {

            // Rows are recycled. The 8dp padding and 16sp size are set only when a new TextView is
            // built, while the text is reset on every call.
            if (convertView == null) {
                TextView view = new TextView(getContext());
                convertView = view;

                int dp8 = MathUtil.dpToPx(getContext(), 8);
                view.setPadding(dp8, dp8, dp8, dp8);
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            }


            ((TextView) convertView).setText(getEntry(i).menuName);

            return convertView;
        }
    }
}
