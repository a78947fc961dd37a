/*
 * Shows two kinds of chat rooms in one list, each run preceded by a heading row, and feeds a
 * pinned-header list view. setData flattens the two room lists into one mixed list of GroupHead
 * and ChatRoomInfo objects. getItemViewType sorts each position into a heading or one of two room
 * types, and getView inflates and fills the matching layout through a ViewHolder kept in the
 * view's tag. Room avatars come from bundled assets through a shared bitmap cache, from an already
 * downloaded file, or from a new asynchronous download, in that order. The pinned-header methods
 * read the same flat list to decide the floating heading's state and text.
 */
package com.zaltavio.hbzy.contact.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.chat.smack.ChatRoomInfo;
import com.zaltavio.hbzy.chat.util.AvatarDownloadTask;
import com.zaltavio.hbzy.chat.util.BitmapCache;
import com.zaltavio.hbzy.chat.util.FileCallback;
import com.zaltavio.hbzy.chat.util.ImageUtils2;
import com.zaltavio.hbzy.contact.GroupHead;
import com.zaltavio.hbzy.view.MyCircleImageView;
import com.zaltavio.hbzy.view.swipelistview.HeaderSwipeListView;

import java.util.ArrayList;
import java.util.List;

public class ClubListAdapter extends BaseAdapter implements HeaderSwipeListView.HeaderAdapter {

	/**
	 * Flat display list mixing GroupHead markers and ChatRoomInfo rows; every position passed to
	 * the adapter methods indexes this list.
	 */
	private List<Object> items = new ArrayList<>();
	private Context context;

	/**
	 * @param myRooms
	 *            我的大群
	 * @param discussRooms
	 *            讨论组
	 */
	public ClubListAdapter(Context context, List<ChatRoomInfo> myRooms, List<ChatRoomInfo> discussRooms) {
		this.context = context;
		setData(myRooms, discussRooms);
	}

	/**
	 * Rebuilds the list without notifying the view. A null or empty list adds neither its heading
	 * nor its rows, so with both empty the adapter reports zero items. Example: two rooms in
	 * myRooms and one in discussRooms give five items: heading, room, room, heading, room.
	 */
	public void setData(List<ChatRoomInfo> myRooms, List<ChatRoomInfo> discussRooms) {
		items.clear();
		if(myRooms != null && myRooms.size() > 0) {
			GroupHead head = new GroupHead("\u6211\u7684\u7fa4");
			items.add(head);
			items.addAll(myRooms);
		}
		if(discussRooms != null && discussRooms.size() > 0) {
			GroupHead head = new GroupHead("\u8ba8\u8bba\u7ec4");
			items.add(head);
			items.addAll(discussRooms);
		}
	}
	
	/**
	 * Use this rather than setData once the adapter is attached, so the list view is told to
	 * redraw.
	 */
	public void updateData(List<ChatRoomInfo> myRooms, List<ChatRoomInfo> discussRooms) {
		setData(myRooms, discussRooms);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if (items == null)
			return 0;
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		Object itemObject = getItem(position);

		if (itemObject instanceof GroupHead) {
			return 2;
		} else {
			ChatRoomInfo info = (ChatRoomInfo) itemObject;
			
			// A room with a member count of exactly 1 gets type 0, and any other count gets type
			// 1. Both types use the same row layout in getView.
			if (info.getMemberCount() == 1) {
				// 我的大群
				return 0;
			} else {
				// 讨论组
				return 1;
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		int type = getItemViewType(position);
		ViewHolder holder;

		// The list view hands back only views from the same type's pool, so the holder read from
		// the tag has the fields that this type fills.
		if (convertView == null) {
			// 对于不同类型分别创建视图
			if (type == 2) {
				convertView = View.inflate(context, R.layout.group_header_item, null);
				// The ViewHolder constructor stores itself as the view's tag, which the reuse
				// branch below reads back.
				holder = new ViewHolder(convertView);
				holder.groupName = (TextView) convertView.findViewById(R.id.group_name);
			} else {
				convertView = View.inflate(context, R.layout.chat_item_clubslistview, null);
				holder = new ViewHolder(convertView);
				holder.avatar = (MyCircleImageView) convertView.findViewById(R.id.club_avatar);
				holder.name = (TextView) convertView.findViewById(R.id.club_list_item_name);
				holder.note = (TextView) convertView.findViewById(R.id.club_list_item_note);
			}
		} else {
			// 视图复用
			holder = (ViewHolder) convertView.getTag();
		}
		
		// 显示数据对象
		Object itemObject = getItem(position);
		if (type == 2) {
			GroupHead head = (GroupHead) itemObject;
			holder.groupName.setText(head.getHeadName());
		} else {
			ChatRoomInfo info = (ChatRoomInfo) itemObject;

			holder.name.setText(info.getRoomName());
			holder.note.setText(info.getAvatar());
			
			loadAvatar(info.getNotice(), holder);
		}

		return convertView;
	}
	
	/**
	 * Resets the image to the default club avatar and tags the view with avatarName before any
	 * lookup, so a reused row never keeps a previous room's picture, and the download callback can
	 * check the tag. A null name stops at the default. A name matched by findAvatarPair is drawn
	 * from assets through BitmapCache; a name with a downloaded file is loaded from disk; any
	 * other name is downloaded.
	 */
	private void loadAvatar(String avatarName, ViewHolder holder) {
		holder.avatar.setImageResource(R.drawable.login_defalt_club_avatar);
		holder.avatar.setTag(avatarName);
		
		if(avatarName == null) {
			return;
		}
		
		String[] avatarPair = ImageUtils2.findAvatarPair(avatarName);
		
		if(avatarPair != null) {
			//从本地加载图片资源
			String normal = avatarPair[0];
			
			//根据图片名获取本地图片对象
			Bitmap bitmapObject = BitmapCache.getInstance().get(normal);
			// On a cache miss the asset is decoded once and stored under its name, so later rows
			// with the same avatar reuse that bitmap.
			if(bitmapObject == null) {
				bitmapObject = ImageUtils2.loadAssetBitmap(context, normal);
				BitmapCache.getInstance().put(normal, bitmapObject);
			}
			//使用本地的图片对象显示在视图对象上
			holder.avatar.setImageBitmap(bitmapObject);
		} else {
			if(ImageUtils2.avatarFileExists(avatarName)) {
				//显示已下载的图片对象
				Bitmap bitmap = ImageUtils2.loadAvatarBitmap(avatarName);
				holder.avatar.setImageBitmap(bitmap);
			} else {
				final String avatar = avatarName;
				//下载图片文件
				String url = ImageUtils2.getAvatarUrl(avatarName);
				FileCallback callback = new FileCallback() {
					
					@Override
					public void onSuccess(String arg0) {
						Bitmap bitmap = ImageUtils2.loadAvatarBitmap(avatar);
						
						// The row may have been recycled for another room while the download ran.
						// Comparing against the tag set in loadAvatar keeps a late result off the
						// wrong row.
						if(bitmap != null && avatar.equals(holder.avatar.getTag())) {
							holder.avatar.setImageBitmap(bitmap);
						}
					}
					
					@Override
					public void onStart() {
						
					}
					
					@Override
					public void onProgress(int arg0) {
						
					}
					
					@Override
					public void onError(String arg0) {
						
					}
				};
				// The task gets the avatar name so the saved file can later be found by the same
				// name in onSuccess.
				AvatarDownloadTask downloadTask = new AvatarDownloadTask(context, url, avatarName);
				downloadTask.setListener(callback);
				downloadTask.execute();
			}
		}
	}

	@Override
	public int getPinnedHeaderState(int position, int firstVisibleState) {

		Object curEmployee = getItem(position);
		Object nextEmployee = null;

		nextEmployee = position + 1 < getCount() ? getItem(position + 1) : null;
		if (nextEmployee != null && nextEmployee instanceof GroupHead) {
			return 2;
		} else {
			if (curEmployee != null && curEmployee instanceof GroupHead
					&& firstVisibleState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
				return 0;
		}

		return 1;
	}

	@Override
	public void configurePinnedHeader(View headerView, int position, int alpha) {
		// For a heading row the text is the heading's own name. For a room row it is chosen by the
		// same member-count test as getItemViewType, between the same two heading strings that
		// setData uses.
		TextView indexTV = (TextView) headerView.findViewById(R.id.group_name);
		Object item = getItem(position);
		if (item instanceof ChatRoomInfo) {
			ChatRoomInfo room = (ChatRoomInfo) item;
			
			if (room.getMemberCount() == 1) {
				indexTV.setText("\u6211\u7684\u7fa4");
			} else {
				indexTV.setText("\u8ba8\u8bba\u7ec4");
			}
		} else if (item instanceof GroupHead) {
			GroupHead head = (GroupHead) item;
			indexTV.setText(head.getHeadName());
		}

	}

	/**
	 * Caches one row's child views. Heading rows fill only groupName; room rows fill only avatar,
	 * name and note.
	 */
	class ViewHolder {
		MyCircleImageView avatar;
		TextView name;
		TextView note;
		TextView groupName;

		public ViewHolder(View itemView) {
			itemView.setTag(this);
		}
	}
}
