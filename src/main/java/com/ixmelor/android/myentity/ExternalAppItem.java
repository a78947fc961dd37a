/*
 * Represents an entry that opens another installed Android app by package name, passing the
 * remembered user's credentials as intent extras. Overrides send title, summary, detail and sort
 * index to this class's own fields. bindView shows the installed app's label beside a local
 * drawable scaled to 80% and padded by drawBadge, which can paint a count or the word new in a
 * top-right badge.
 */
package com.ixmelor.android.myentity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmelor.android.R;
import com.ixmelor.android.agents.RememberedUserAgent;
import com.ixmelor.android.agents.User;

import java.util.ArrayList;
import java.util.List;

/**
 * 启动外部应用的条目
 */
public class ExternalAppItem extends AppItem {
	/**
	 * title3 and summary3 receive what setTitle and setSummary store, so the matching private
	 * fields in AppItem stay untouched for this type.
	 */
	String title3;
	String summary3;
	String note;
	int count;
	/**
	 * Package used by launch, bindView and both install checks; setPackageName replaces this
	 * default.
	 */
	String packageName = "com.ixvolio.hnzydc";
	/**
	 * Returned by getDetail, and therefore by getParentAppId inherited from AppItem.
	 */
	String company = "company";
	private int sortIndex2;

	@Override
	public String getTitle() {
		return title3;
	}
	@Override
	public void setTitle(String title) {
		this.title3 = title;
	}
	@Override
	public String getSummary() {
		return summary3;
	}
	@Override
	public void setSummary(String summary) {
		summary3 = summary;
	}
	
	
	public void setNote(String note) {
		this.note = note;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	@Override
	public String getDetail() {
		return company;
	}

	@Override
	public void setDetail(String company) {
		this.company = company;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	@Override
	public void setSortIndex(int arg0) {
		sortIndex2 = arg0;
	}

	@Override
	public void launch(Context context, Class<?> nextIntent) {
		String Uid;
		String Password;
		String authCode;
		User user = RememberedUserAgent.getInstance(context).getUser();
		// 未登录时加载已记住的用户
		if (!user.isLogged()) {
			RememberedUserAgent.getInstance(context).loadLoggedUser();
		}
		 Uid=user.getUid();
		 Password=user.getPassword();
		 authCode=user.getAuthCode();
		
		// Null when the package is absent or has no launchable activity; putExtra on null then
		// throws inside the try, and the catch shows the not-installed toast.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		try {
			
			// The target app receives an outside flag set to true plus the UID, PASSWORD and
			// AUTHCODE values taken from the user.
			intent.putExtra("outside", true);
			intent.putExtra("UID", Uid);
			intent.putExtra("PASSWORD", Password);
			intent.putExtra("AUTHCODE", authCode);
			context.startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(context, "该应用程序未安装",
					Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	@Override
	public void bindView(Context context, ImageView imageView,
			TextView textView, int resourceId) {
		PackageInfo packageInfo;
		try {
			// Throws NameNotFoundException for an unknown package, which skips the binding below
			// and leaves both views as they were.
			packageInfo = context.getPackageManager().getPackageInfo(
					packageName,0);
		
		if (packageInfo != null) {
			// The label comes from the installed app, but the icon comes from resourceId in this
			// app's own resources.
			textView.setText(packageInfo.applicationInfo.loadLabel(
					context.getPackageManager()).toString());

			Drawable out = scaleDrawable(context.getResources().getDrawable(resourceId),
					0, 0);
			// With number 0 and isNew false, drawBadge paints no badge and returns early, so the
			// result is just the icon on a larger transparent canvas.
			imageView.setImageBitmap(drawBadge(0, asBitmap(out), false, context));
		}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	private Bitmap asBitmap(Drawable drawable) {
		// The cast holds here because scaleDrawable always returns a BitmapDrawable.
		return ((BitmapDrawable) drawable).getBitmap();
	}

	private Drawable scaleDrawable(Drawable drawable, int width, int height) {
		int oldWidth = drawable.getIntrinsicWidth();
		int oldHeight = drawable.getIntrinsicHeight();
		Bitmap oldbmp = drawableToBitmap(drawable);
		Matrix matrix = new Matrix();
		matrix.postScale((float) 0.8, (float) 0.8);// 固定缩放比例
		// Example: a 100x100 drawable becomes an 80x80 bitmap, with filtering on for smoother
		// scaling.
		Bitmap newbmp = Bitmap.createBitmap(oldbmp, 0, 0, oldWidth, oldHeight,
				matrix, true);
		return new BitmapDrawable(newbmp);// 绘制新的图片drawable
	}

	private Bitmap drawBadge(int number, Bitmap bitmap, boolean isNew,
			Context context) {
		Bitmap mNumber = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.count_remind);
		int mWidth = mNumber.getWidth();
		int mHeight = mNumber.getHeight();
		// 宽度增加徽章宽度的4/5
		int xAxis = mWidth * 4 / 5 + bitmap.getWidth();
		// 高度增加徽章高度的1/3
		int yAxis = mHeight / 3 + bitmap.getHeight();

		// Example: a 30x30 badge and an 80x80 icon give a 104x90 canvas (80 plus 24 wide, 80 plus
		// 10 high).
		Bitmap mbmp = Bitmap.createBitmap(xAxis, yAxis, Config.ARGB_8888);
		Canvas mCanvas = new Canvas(mbmp);
		Paint mPaint = new Paint();
		mPaint.setFilterBitmap(true);
		// In that example the icon sits at (12, 10), so the badge drawn at x 74 overlaps the
		// icon's top-right corner.
		mCanvas.drawBitmap(bitmap, mWidth * 2 / 5, mHeight / 3, mPaint);

		String mCount;
		if (!isNew) {
			if (number > 0) {
				// 画红角
				mCanvas.drawBitmap(mNumber, mbmp.getWidth() - mWidth, 0, mPaint);
				// 画数字
				Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG
						| Paint.DEV_KERN_TEXT_FLAG);
				textPaint.setColor(Color.WHITE);
				int textSize = mNumber.getWidth() / 3;
				// 字体大小为外框宽度的1/3
				textPaint.setTextSize(textSize);

				int x, y;
				x = 0;
				// The baseline sits just below the badge's vertical middle: a 30-high badge gives
				// textSize 10 and y = 15 + 2, then 18 after the adjustment below.
				y = mNumber.getHeight() / 2 + textSize / 4;
				mCount=String.valueOf(number);
				// 显示数字时对位置进行微调
				y += textSize / 8;
				// x moves left as the number gets longer; in the example one digit gives 74 + 15 -
				// 2 = 87, two digits 74 + 10 - 2 = 82, and three or more 74 + 5 = 79.
				if (number < 10) {
					x = mbmp.getWidth() - mNumber.getWidth() + mWidth / 2
							- textSize / 4;
				} else if (number < 100) {
					x = mbmp.getWidth() - mNumber.getWidth()
							+ (mWidth - textSize) / 2 - textSize / 5;
				} else {
					x = mbmp.getWidth() - mNumber.getWidth()
							+ (mWidth - 2 * textSize) / 2;
				}
				mCanvas.drawText(mCount, x, y, textPaint);
			} else {
				// 无需徽章时直接返回，不回收位图
				return mbmp;
			}
		} else {
			// 画红角
			mCanvas.drawBitmap(mNumber, mbmp.getWidth() - mWidth, 0, mPaint);
			// 画数字
			Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG
					| Paint.DEV_KERN_TEXT_FLAG);
			textPaint.setColor(Color.WHITE);
			int textSize = mNumber.getWidth() / 3;
			// 字体大小为外框宽度的1/3
			textPaint.setTextSize(textSize);

			int x, y;
			x = 0;
			y = mNumber.getHeight() / 2 + textSize / 4;
			// The word new replaces a count, placed like the three-digit case but without the
			// extra y adjustment.
			mCount = "new";

			//微调
			x = mbmp.getWidth() - mNumber.getWidth()
					+ (mNumber.getWidth() - 2 * textSize) / 2;
			
			mCanvas.drawText(mCount, x, y, textPaint);
		}
		// Reached only after a badge was drawn; this frees the decoded badge image and the
		// caller's input bitmap, so the caller must not use that bitmap afterwards.
		if (mNumber != null && !mNumber.isRecycled()) {
			// 回收并且置为null
			mNumber.recycle();
			mNumber = null;
		}
		if (bitmap != null && !bitmap.isRecycled()) {
			// 回收并且置为null
			bitmap.recycle();
			bitmap = null;
		}
		return mbmp;
	}

	private Bitmap drawableToBitmap(Drawable drawable) // drawable 转换成bitmap
	{
		int width = drawable.getIntrinsicWidth(); // 取drawable的长宽
		int height = drawable.getIntrinsicHeight();
		Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Config.ARGB_8888
				: Config.RGB_565; // 取drawable的颜色格式
		Bitmap bitmap = Bitmap.createBitmap(width, height, config);
		Canvas canvas = new Canvas(bitmap); // 建立对应bitmap的画布
		// A drawable's bounds start empty, so without this call draw would paint nothing onto the
		// canvas.
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas); // 把drawable内容画到画布中
		return bitmap;
	}
	@Override
	public boolean isInstalled(Context context) {
		if (packageName == null) {
			return false;
		}
		PackageManager pm = context.getPackageManager();
		// Collects every installed package's name and then searches the list linearly, so the cost
		// grows with the number of installed apps.
		List<PackageInfo> appList = pm.getInstalledPackages(0);
		List<String> installedPackageNames = new ArrayList<String>();
		// 存储所有已安装程序的包名，从PackageInfo对象里获取包名，保存到一个字符串队列里
		if (appList != null) {
			for (int i = 0; i < appList.size(); i++) {
				installedPackageNames.add(appList.get(i).packageName);
			}
		}
		// 判断是否存在指定包名的程序
		if (installedPackageNames.contains(packageName)) {
			return true;
		} else {
			return false;
		}
	}

	/** 判断指定包名的程序是否存在 */
	public boolean isPackageAvailable(Context context) {
		boolean valid = false;
		try {
			// A NameNotFoundException leaves valid false, so an absent package returns false
			// instead of throwing.
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(packageName, 0);
			if (packageInfo != null) {
				valid = true;
			}
		} catch (PackageManager.NameNotFoundException ignore) {
		}
		return valid;
	}

}
