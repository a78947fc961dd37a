/*
 * Shows a document's image attachment as a centred, cropped thumbnail with a caption, downloading
 * the file first when storage does not hold it. bind must run after inflation, since it fills the
 * views that onFinishInflate looks up. It also creates the loader whose callback either draws the
 * thumbnail or arms a tap-to-retry handler. The storage key, folder plus file name, is built once
 * in bind and reused by the callback, the tap handlers and openFile. On detach the shown bitmap is
 * recycled and any download for this document and folder is cancelled.
 */
package com.zaltavio.hbzy.newCms.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixmelor.android.agents.LocalDataMeta;
import com.ixmelor.android.daemon.DataStorage;
import com.ixmelor.android.util.ImageUtils2;
import com.zaltavio.hbzy.AppCacheManager;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.newCms.datasService.DataDetailsClient;
import com.zaltavio.hbzy.newCms.datasService.TaskListener;
import com.zaltavio.hbzy.newCms.datasService.TaskResult;
import com.zaltavio.hbzy.newCms.document.DocumentItem;

import java.io.File;

public class AttachmentImageView extends LinearLayout {
	private DataDetailsClient imageLoader;
	private ImageView imageView;
	private String documentId;
	private String folder;
	private TextView descriptionView;
	private DataStorage dataStorage;
	private String filePath;
	private Context context;
	/**
	 * Set true when a download fails and false when one completes; both tap handlers branch on it.
	 */
	private boolean downloaded = false;
	private DocumentItem item;
	
	public AttachmentImageView(Context context) {
		super(context);
		this.context = context;
	}

	public AttachmentImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	/**
	 * Each call replaces the previous loader, so a retry runs on a new loader whose callback keeps
	 * the same meta.
	 */
	private void setupLoader(final Context context, final LocalDataMeta meta) {
		imageLoader = new DataDetailsClient(meta, new TaskListener() {
			@Override
			public void onResult(TaskResult result) {
				switch (result.getResultCode()) {
				case TaskResult.COMPLETE_GET_ATTACHMENT_TASK: // download finished
					downloaded = false;
					imageView.setBackgroundResource(R.drawable.image_frame);
					showThumbnail(documentId, filePath);
					break;
				case TaskResult.ERROR_GET_ATTACHMENT_TASK: // download failed
					downloaded = true;
					imageView.setBackgroundColor(Color.WHITE);
					imageView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (downloaded) {
								setupLoader(AttachmentImageView.this.context, meta);
								imageLoader.queueDownload(documentId, folder, item.value, item.label);
							}
						}
					});
					break;
				default:
					break;
				}
			}
		}, context);
	}

	public void bind(final String docId, DocumentItem item, DataStorage dataStorage, final LocalDataMeta meta) {
		setupLoader(context, meta);
		
		this.dataStorage = dataStorage;
		this.documentId = docId;
		String fn = item.value;
		this.folder = item.title;
		this.item = item;
		String d = item.extra;
		// A missing caption and the literal text "null" both end up as an empty caption.
		if ("null".equals(d) || d == null) {
			d = "";
		}
		
		descriptionView.setText(d);

		// Folder and file name are joined with no separator added; this key is what storage is
		// asked about and what showThumbnail reads.
		filePath = folder + fn;
		if (this.dataStorage.attachmentExists(docId, filePath)) {
			this.showThumbnail(docId, filePath);
		} else {
			imageLoader.queueDownload(docId, folder, fn, item.label);
		}
		
		imageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps do nothing until the file is present; after a failed download a tap only
				// rebuilds the loader instead of opening the file.
				if (AttachmentImageView.this.dataStorage.attachmentExists(docId, filePath)) {
					if (downloaded) {
						setupLoader(context, meta);
					} else {
						openFile();
					}
				} 
			}
		});
	}

	private void openFile() {
		File file = dataStorage.getAttachmentFile(this.documentId, filePath);
		AppCacheManager.openWithMimeType(getContext(), file, "image/*");
	}
	
	private void showThumbnail(String docId, String filePath) {
		int horizontalPadding = (int)(getResources().getDisplayMetrics().density * 32);
		//设置正确的缩放
		int w = getResources().getDisplayMetrics().widthPixels - horizontalPadding;
		// Target box is the screen width less 32dp, at a 3:2 ratio; e.g. 1080px wide at density 2
		// gives w = 1080 - 64 = 1016 and h = 1016 / 3 * 2 = 676 with integer division.
		int h = w / 3 * 2;

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(dataStorage.getAttachmentPath(docId, filePath), options); 

		int bitmapWidth = options.outWidth;
		int bitmapHeight = options.outHeight;

		int widthRatio = bitmapWidth / w;
		int heightRatio = bitmapHeight / h;
		
		// Subsample only when both sides are at least twice the target size
		if (widthRatio > 1 && heightRatio > 1) {
			options.inSampleSize = (widthRatio > heightRatio) ? widthRatio : heightRatio;
		}

		options.inJustDecodeBounds = false;
		Bitmap bm = BitmapFactory.decodeFile(dataStorage.getAttachmentPath(docId, filePath), options); 
		if (bm == null) {
			return;
		}
		Bitmap tmp = bm;
		
		//等比例缩放，居中显示
		bitmapWidth = bm.getWidth();
		bitmapHeight = bm.getHeight();
		
		Matrix matrix = new Matrix();
			    
		// 计算缩放比例 
		float scaleWidth = ((float) w / bitmapWidth); 
		float scaleHeight = ((float) h / bitmapHeight); 
		// The larger factor makes the image cover the whole box, and the overflow is cropped
		// below; for a 1000x750 decode, 1016/1000 beats 676/750, so the scaled image is about
		// 1016x762.
		scaleWidth = scaleWidth > scaleHeight ? scaleWidth : scaleHeight;
		// 取得想要缩放的matrix参数 
		matrix.postScale(scaleWidth, scaleWidth); 
			        
		// 得到新的图片 并定好位置，居中
	    bm = Bitmap.createBitmap(bm, 0, 0, bitmapWidth, bitmapHeight, matrix, true); 
	    
	    bitmapWidth = bm.getWidth();
	    bitmapHeight = bm.getHeight();
	    // Clamps the box to the scaled bitmap so the centred crop cannot run past its edges; in
	    // the example above the crop starts about 43px down.
	    w = w > bitmapWidth ? bitmapWidth : w;
	    h = h > bitmapHeight ? bitmapHeight : h;
	    Bitmap cropped = Bitmap.createBitmap(bm, (bitmapWidth-w)/2, (bitmapHeight-h)/2, w, h);
		imageView.setImageBitmap(cropped);
		// createBitmap can hand back its source, so each intermediate bitmap is recycled only when
		// it is not the one now shown.
		if (bm != cropped && !bm.isRecycled()) {
			bm.recycle();
		}
		if (tmp != cropped && !tmp.isRecycled()) {
			tmp.recycle();
		}
	}
	

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		imageView = (ImageView) findViewById(R.id.imgAttachment);
		descriptionView = (TextView) findViewById(R.id.description);
	}

	@Override
	protected void onDetachedFromWindow() {
		ImageUtils2.recycleView(imageView);
		imageLoader.cancelAttachment(documentId, folder);
		super.onDetachedFromWindow();
	}
}
