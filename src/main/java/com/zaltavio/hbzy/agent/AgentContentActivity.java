/*
 * Lists an agent item's attachments and downloads or opens them. onCreate builds the list from the
 * intent's details model: when type is "1" it is a single entry made from the content file fields,
 * and when type is "2" it is the model's file list. The list and the handler are then given to the
 * adapter. Downloads run on a worker thread into agentDir and report back as handler messages,
 * each carrying a row index under "fjposition". On the main thread, the handler changes each row's
 * file state, refreshes the adapter and opens or re-downloads files.
 */
package com.zaltavio.hbzy.agent;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.ixmelor.android.HttpUtils;
import com.ixmelor.android.AppConfig;
import com.ixmelor.android.agents.RememberedUserAgent;
import com.ixmelor.android.agents.User;
import com.ixmelor.android.util.FileUtils2;
import com.zaltavio.hbzy.MySecurityInterceptActivity;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.agent.adapter.AgentFileAdapter;
import com.zaltavio.hbzy.agent.model.AgentDetailsModel;
import com.zaltavio.hbzy.agent.model.AgentFile;
import com.zaltavio.hbzy.chat.util.FileManager;
import com.zaltavio.hbzy.contact.ListViewForScrollView;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AgentContentActivity extends MySecurityInterceptActivity
		implements View.OnClickListener {

	private ListViewForScrollView fileList;
	private AgentFileAdapter adapter;
	private View divider1, divider2;
	private AgentDetailsModel details;
	private String type;
	private AgentFile fjlist;
	private List<AgentFile> list = new ArrayList<AgentFile>();
	private String basePath;
	private String agentDir;
	private User user;
	/**
	 * Index of the latest download. deleteLocalFile reports this index, not one passed in.
	 */
	private int position;
	private int openfileorload = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.agent_content_details);

		divider1 = findViewById(R.id.divider1);
		divider2 = findViewById(R.id.divider2);
		fileList = (ListViewForScrollView) findViewById(R.id.contentfilelist);

		user = RememberedUserAgent.getInstance(getApplicationContext())
				.getUser();

		details = (AgentDetailsModel) getIntent().getSerializableExtra(
				"agentlist");
		type = getIntent().getStringExtra("type");

		basePath = FileUtils2.getRootDir().getPath();
		agentDir = basePath + "hbzyagent";

		if (type.equals("1")) { // 单一附件
			String oneAgentFile = details.getContentFileName();
			// A name that is null, empty or the literal text "null" counts as no attachment.
			if (oneAgentFile != null && !oneAgentFile.equals("null")
					&& !oneAgentFile.equals("")) { // 单一附件存在
				fjlist = new AgentFile();
				fjlist.setFileUrl(details.getContentFileUrl());
				fjlist.setFilename(details.getContentFileName());
				File file = resolveAgentFile(details.getContentFileName());
				// Any earlier local copy is deleted, so a single attachment is fetched again each
				// time. deleteLocalFile posts a reset for position, which is still 0 here. The
				// handler runs that reset after onCreate returns, by which time this entry sits at
				// index 0.
				if (file != null && file.exists()) {
					deleteLocalFile(file);
					fjlist.setFilestate("0");
				} else {
					fjlist.setFilestate("0");
				}
				list.add(fjlist);
			}

		} else if (type.equals("2")) { // 多个附件
			if (details.getAgentFileList() != null) {
				list = details.getAgentFileList();
			}
		}

		if (list.isEmpty()) { // 结束判断文件内容

			setFileListVisible(false);
		} else {
			setFileListVisible(true);
		}

		adapter = new AgentFileAdapter(AgentContentActivity.this, list, handler);

		fileList.setAdapter(adapter);

	}

	/**
	 * Returns the canonical file for a name inside agentDir. It returns null for a null name, an
	 * IOException, or a name that resolves outside agentDir; for example, "a.pdf" gives
	 * agentDir/a.pdf while "../a.pdf" gives null.
	 */
	private File resolveAgentFile(String filename) {
		if (filename == null) {
			return null;
		}
		try {
			File dir = new File(agentDir).getCanonicalFile();
			File file = new File(dir, filename).getCanonicalFile();
			// The appended separator stops agentDir itself, or a sibling such as hbzyagent2/f,
			// from passing the prefix test.
			if (file.getPath().startsWith(dir.getPath() + File.separator)) {
				return file;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	private void setFileListVisible(Boolean visible) {
		if (visible) {
			divider1.setVisibility(View.VISIBLE);
			divider2.setVisibility(View.VISIBLE);
			fileList.setVisibility(View.VISIBLE);
		} else {
			divider1.setVisibility(View.GONE);
			divider2.setVisibility(View.GONE);
			fileList.setVisibility(View.GONE);
		}
	}

	// 下载附件
	private void downloadFile(final int index) {
		position = index;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String filename = list.get(index).getFilename();
					// A rejected name resets the row through message 4 instead of downloading.
					if (resolveAgentFile(filename) == null) {
						notifyDeleted(index);
						return;
					}
					// The file URL is fully URL-encoded as UTF-8, while the file name only has its
					// spaces turned into %20.
					String enableUrl = URLEncoder.encode(list.get(index)
							.getFileUrl(), "UTF-8");
					String contentFileUrl = AppConfig.getServerUrl()
							+ "remote/user/pic/urlDowload?fileName="
							+ filename.replaceAll(" ", "%20") + "&fileUrl="
							+ enableUrl + "&empCode=" + user.getUid()
							+ "&token=" + user.getUsertoken();
					HashMap<String, String> map = new HashMap<String, String>();
					// Asking for identity encoding keeps the server from compressing the body, so
					// the bytes saved are the file itself.
					map.put("Accept-Encoding", "identity");
					boolean b = HttpUtils.downloadFileToDir(contentFileUrl,
							map, agentDir, filename);
					// Success posts message 6 to open the file, and failure posts message 4 to
					// reset the row. An exception posts nothing, which leaves the row in the state
					// the handler set earlier.
					if (b) {
						notifyOpenFile(index);
					} else {
						notifyDeleted(index);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();

	}

	// 消息提醒，打开附件
	private void notifyOpenFile(int index) {
		Message message = new Message();
		Bundle bundle = new Bundle();
		bundle.putInt("fjposition", index);
		message.setData(bundle);
		message.what = 6;
		handler.sendMessage(message);

	}

	// 消息提醒，不打开附件
	private void notifyDeleted(int index) {
		Message message = new Message();
		Bundle bundle = new Bundle();
		bundle.putInt("fjposition", index);
		message.setData(bundle);
		message.what = 4;
		handler.sendMessage(message);
	}

	// 显示删除提示
	private void confirmDelete(final int index) {
		// Only the positive button deletes; the negative one just closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(
				AgentContentActivity.this);
		builder.setMessage(R.string.deletetext);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteFile(index);

			}
		});
		builder.setNegativeButton("取消", null);
		builder.show();

	}

	private void deleteLocalFile(File file) {
		if (file.isFile()) {
			file.delete();
		}
		Message message = new Message();
		Bundle bundle = new Bundle();
		bundle.putInt("fjposition", position);
		message.setData(bundle);
		message.what = 4;
		handler.sendMessage(message);
	}

	// 删除已下载文件
	private void deleteFile(final int index) {

		// Only a regular file is removed, but message 4 is posted either way, so the row is reset
		// even when nothing was deleted.
		File file = resolveAgentFile(list.get(index).getFilename());
		if (file != null && file.isFile()) {
			file.delete();
		}
		Message message = new Message();
		Bundle bundle = new Bundle();
		bundle.putInt("fjposition", index);
		message.setData(bundle);
		message.what = 4;
		handler.sendMessage(message);
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * This handler is created with the no-argument constructor during construction, so it runs on
	 * the main thread's looper and worker messages are handled there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case 1: // 删除本地文件(长按删除 提示框)
					confirmDelete(msg.getData().getInt("fjposition"));
					break;
				// The state set just after starting the thread takes effect before the thread's
				// reply arrives, because that reply is queued behind this message.
				case 2: // 下载文件
					downloadFile(msg.getData().getInt("fjposition"));
					list.get(msg.getData().getInt("fjposition")).setFilestate(
							"2");
					adapter.notifyDataSetChanged();
					break;
				case 3: // 打开文件
					int indexOpen = msg.getData().getInt("fjposition");
					// For multiple-file rows, a local copy is opened if one exists; otherwise the
					// file is downloaded and the row is marked "1".
					if (type.equals("2")) {
						// 若对应本地文件存在则打开，不存在则重新下载
						File file = resolveAgentFile(list.get(indexOpen)
								.getFilename());
						if (file != null && file.exists()) {
							FileManager.openFileByPath(
									AgentContentActivity.this, agentDir + "/"
											+ list.get(indexOpen).getFilename());
						} else {
							downloadFile(indexOpen);
							list.get(indexOpen).setFilestate("1");
							adapter.notifyDataSetChanged();
						}

					} else if (type.equals("1")) {
						// 去下载打开
						downloadFile(indexOpen);
						list.get(indexOpen).setFilestate("1");
						adapter.notifyDataSetChanged();

					}

					break;
				case 4: // 重置附件状态
					int index = msg.getData().getInt("fjposition");
					// State "0" is restored here for deletes and for failed or rejected downloads
					// alike.
					list.get(index).setFilestate("0");
					adapter.notifyDataSetChanged();
					if (type.equals(2)) {
						Toast.makeText(AgentContentActivity.this, "删除成功！",
								Toast.LENGTH_SHORT).show();
					}
					break;
				case 6: // 打开附件
					int indexOpen6 = msg.getData().getInt("fjposition");
					// A single attachment is opened and its row reset to "0". Other rows are
					// marked "1" before opening.
					if (type.equals("1") ) {
						FileManager.openFileByPath(
								AgentContentActivity.this, agentDir + "/"
										+ list.get(indexOpen6).getFilename());
						list.get(indexOpen6).setFilestate("0");
						adapter.notifyDataSetChanged();
					} else {
						list.get(indexOpen6).setFilestate("1");
						adapter.notifyDataSetChanged();
						FileManager.openFileByPath(
								AgentContentActivity.this, agentDir + "/"
										+ list.get(indexOpen6).getFilename());

					}
					break;
				}

			}
		}
	};
}
