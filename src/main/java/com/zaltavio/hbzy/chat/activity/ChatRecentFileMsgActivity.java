/*
 * Lets the user pick one recent file message or open ChatLocalFileActivity, and returns the choice
 * to its caller with RESULT_OK. A picked message comes back as its id under file_msg_id, with type
 * fileMsg. A local file comes back as the child's own result Intent, keeping its Uri, with type
 * localfile added. Single selection works as in the local file list: the item click listener
 * updates the adapter's selectionState and selectedMessage together, and updateSendButton enables
 * send only while a message is selected.
 */
package com.zaltavio.hbzy.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixmelor.android.util.StringUtils;
import com.zaltavio.hbzy.MySecurityInterceptActivity;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.chat.model.Message2;
import com.zaltavio.hbzy.chat.smack.ChatMessage;
import com.zaltavio.hbzy.chat.smack.Content;
import com.zaltavio.hbzy.chat.util.ChatDataUtil;
import com.zaltavio.hbzy.chat.util.ChatUtils;
import com.zaltavio.hbzy.chat.util.FileManager;

import java.util.List;

public class ChatRecentFileMsgActivity extends MySecurityInterceptActivity
		implements View.OnClickListener {

	private Button cancelButton, gotoLocalFileButton, sendButton;
	/**
	 * Null whenever no row is marked; send is enabled only while this is non-null.
	 */
	private ChatMessage selectedMessage;
	private ListView fileListView;
	private RecentFileMsgAdapter fileAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recentfilemsg);
		cancelButton = (Button) findViewById(R.id.btn_cancel);
		gotoLocalFileButton = (Button) findViewById(R.id.btn_goto_localfile);
		sendButton = (Button) findViewById(R.id.fileMsgsend);
		sendButton.setEnabled(false);
		cancelButton.setOnClickListener(this);
		gotoLocalFileButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);

		fileListView = (ListView) findViewById(R.id.listview_filemsg_recent);
		fileAdapter = new RecentFileMsgAdapter(this);
		fileListView.setAdapter(fileAdapter);
		fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				// Tapping the marked row unmarks it. Tapping another row clears every mark and
				// marks that row alone, so at most one message is chosen.
				if (fileAdapter.selectionState.get(position)) {
					fileAdapter.selectionState.put(position, false);
					selectedMessage = null;
				} else {
					fileAdapter.resetSelection();
					fileAdapter.selectionState.put(position, true);
					selectedMessage = fileAdapter.getMessage(position);
				}
				updateSendButton(selectedMessage);
				fileAdapter.notifyDataSetChanged();
			}
		});
	}

	private void updateSendButton(ChatMessage message) {
		if (message != null) {
			sendButton.setEnabled(true);
		} else {
			sendButton.setEnabled(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			finish();
			break;
		case R.id.btn_goto_localfile:
			Intent intent2LocalFile = new Intent(this, ChatLocalFileActivity.class);
			// Request code 16 must match the case in onActivityResult, which forwards the picked
			// local file.
			this.startActivityForResult(intent2LocalFile, 16);
			break;
		case R.id.fileMsgsend:
			// selectedMessage is non-null here because send is enabled only while a row is
			// selected.
			Intent data2CallActivity = new Intent().putExtra("file_msg_id",
					selectedMessage.get_id());
			data2CallActivity.putExtra("type", "fileMsg");
			setResult(RESULT_OK, data2CallActivity);
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// ChatLocalFileActivity finishes with RESULT_OK only after setting a result Intent, so
		// data is non-null on this path. A cancelled pick leaves this activity open.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 16:
				data.putExtra("type", "localfile");
				setResult(RESULT_OK, data);
				finish();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Loads the recent file messages once, in the constructor, from
	 * ChatDataUtil.ConversationStore, and serves them by position. selectionState holds one entry
	 * per message index.
	 */
	private class RecentFileMsgAdapter extends BaseAdapter {

		private ChatDataUtil dataManager;
		private LayoutInflater inflater;
		private Context context;
		private SparseBooleanArray selectionState;
		private List<ChatMessage> messages;

		public RecentFileMsgAdapter(Context context) {
			this.dataManager = ChatDataUtil.ConversationStore;
			this.context = context;
			messages = dataManager.getRecentFileMessages();
			inflater = LayoutInflater.from(context);
			resetSelection();
		}

		/**
		 * Rebuilds the map with false at every message index, for use before a new row is marked.
		 */
		private void resetSelection() {
			selectionState = new SparseBooleanArray();
			for (int i = 0; i < messages.size(); i++)
				selectionState.put(i, false);
		}

		@Override
		public int getCount() {
			return this.messages.size();
		}

		public ChatMessage getMessage(int position) {
			return this.messages.get(position);
		}

		@Override
		public Object getItem(int position) {
			return getMessage(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Uses the view-holder pattern: it inflates and tags a new row only when no recycled view
		 * is supplied.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ChatMessage msg = getMessage(position);
			final RecentFileViewHolder recentfilelist;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_chat_recentfilelist,
						parent, false);
				recentfilelist = createViewHolder(convertView);
				convertView.setTag(recentfilelist);
			} else {
				recentfilelist = (RecentFileViewHolder) convertView.getTag();
			}
			bindView(msg, recentfilelist, position);
			return convertView;
		}

		private RecentFileViewHolder createViewHolder(View v) {
			RecentFileViewHolder holder = new RecentFileViewHolder();
			holder.checkBox = (CheckBox) v.findViewById(R.id.cb_fileMsgCheck);
			holder.iconView = (ImageView) v.findViewById(R.id.iv_filecategory);
			holder.nameView = (TextView) v.findViewById(R.id.fileName);
			holder.timeView = (TextView) v.findViewById(R.id.fileMsgTime);
			holder.sourceView = (TextView) v.findViewById(R.id.fileComeFrom);
			return holder;
		}

		/**
		 * Takes the file name from the message's single content title. If there is no content, it
		 * uses the file name parsed by ChatUtils.parseFileMessage. When neither gives a name, it
		 * returns before setting any of the holder's views.
		 */
		private void bindView(ChatMessage msg, RecentFileViewHolder holder,
							  int position) {

			String fileName = null;
			Content content = msg.getSingleContent();
			if (content != null) {
				fileName = content.title;
			} else {
				Message2 fileMsg = ChatUtils.parseFileMessage(msg);
				if (fileMsg != null) {
					if (StringUtils.hasText(fileMsg.getFileName()))
						fileName = fileMsg.getFileName();
					else
						return;
				}
				else {
					return;
				}
			}
			setFileIcon(fileName, holder);
			holder.nameView.setText(fileName);
			holder.timeView.setText(msg.getMsgTime());
			// The label defaults to APP. For group chats it becomes the group's name, and for
			// one-to-one chats the participant's user name.
			String sourceJID = "APP";
			if (msg.getChatType() == ChatMessage.ChatType.GroupChat.getDes()) {
				sourceJID = this.dataManager.getGroupName(msg.getGroupId());
			} else if (msg.getChatType() == ChatMessage.ChatType.Chat.getDes()) {
				sourceJID = this.dataManager.getUserName(msg.getParticipant());
			}
			// Outgoing messages are labelled sent to the source, and incoming ones are labelled
			// from it.
			if (msg.isFromMe())
				holder.sourceView.setText("发送给 " + sourceJID);
			else
				holder.sourceView.setText("来至 " + sourceJID);
			holder.checkBox.setChecked(selectionState.get(position));
		}

		/**
		 * An empty or null name leaves the icon view unchanged instead of looking up a category.
		 */
		private void setFileIcon(String fileName, RecentFileViewHolder holder) {
			if (StringUtils.hasText(fileName)) {
				int fileType = FileManager.getFileType(fileName);
				int drawableId = ChatUtils.getFileCategoryIcon(fileType);
				holder.iconView.setImageResource(drawableId);
			}
		}

		private class RecentFileViewHolder {
			TextView nameView;
			TextView timeView;
			TextView sourceView;
			ImageView iconView;
			CheckBox checkBox;
		}

	}

}
