/*
 * Describes a data-entry form as a list of column groups plus a list of option nodes, and turns
 * that tree either into XML or into Android views. Each group's children are fields, and a field
 * of type "mixed" has its own child elements, so both walkers go down two or three levels. toXml
 * keeps only nodes whose isHidden() is true and drops any wrapper that ends up with nothing inside
 * it. renderColumns adds a header and a vertical container per group, then fills it with
 * attachment views or with views made by buildColumnView. buildColumnView picks each view's mode
 * from the node's rw and extend values and records writable fields in the caller's ColumnSpec
 * list.
 */
package com.zaltavio.hbzy.deamon;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.ixmelor.android.agents.LocalDataMeta;
import com.ixmelor.android.daemon.DataStorage;
import com.ixmelor.android.util.StringUtils;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.hand.HandNote;
import com.zaltavio.hbzy.oa.OAContentPage;
import com.zaltavio.hbzy.oa.OAIdiom;
import com.zaltavio.hbzy.view.AttachmentView;
import com.zaltavio.hbzy.view.ColumnHeard;
import com.zaltavio.hbzy.view.ColumnViewWriteable;

import java.util.ArrayList;
import java.util.List;

/**
 * @hide 数据栏表单构建器
 */
public class ColumnFormBuilder {
	
	private String formName;
	private String formId;
	/**
	 * Group nodes; each group's children are its fields, and "mixed" fields carry their own
	 * element children.
	 */
	private List<FormNode> columns;
	/**
	 * Only read by isFileAllowed, which looks for an entry of type "getfile".
	 */
	private List<FormNode> options;
	
	public String getFormName () {
		return formName;
	}
	
	public void setFormName (String formName) {
		this.formName = formName;
	}
	
	public String getFormId () {
		return formId;
	}
	
	public void setFormId (String formId) {
		this.formId = formId;
	}
	
	public List<FormNode> getColumns () {
		return columns;
	}
	
	public void setColumns (List<FormNode> columns) {
		this.columns = columns;
	}
	
	public List<FormNode> getOptions () {
		return options;
	}
	
	public void setOptions (List<FormNode> options) {
		this.options = options;
	}
	
	/**
	 * 将isHidden()为true的字段生成xml，没有这样的字段时返回空串
	 */
	public String toXml () {
		// Stays empty unless at least one hidden node is found, so a form with no hidden fields,
		// or with null columns, yields the empty string.
		StringBuffer builder = new StringBuffer();
		StringBuffer fieldBuf = new StringBuffer();
		
		if (null != this.columns) {
			for (FormNode col : this.columns) { // <columns id=... name=...>
				// The group's opening markup is built up front but written only if some hidden
				// node under this group is found.
				String colXml = col.toXml("columns", false);
				List<FormNode> elements = col.getChildren();
				StringBuffer eleBuf = new StringBuffer();
				if (null != elements) {
					for (FormNode item : elements) { // <column>
						if ("mixed".equals(item.getType())) {
							List<FormNode> innerFields = item.getChildren();
							if (null != innerFields) {
								StringBuffer fieldsXml = new StringBuffer();
								// As with the group, this mixed field's markup is kept aside until
								// a hidden inner element proves it is needed.
								String fieldXml = item.toXml("column", false);
								for (FormNode field : innerFields) { // <element>
									if (field.isHidden()) {
										fieldsXml.append(field.toXml("element",
												true));
									}
									
								}
								
								// A mixed field with no hidden inner elements contributes nothing,
								// not even an empty column wrapper.
								if (fieldsXml.length() > 0) {
									eleBuf.append(fieldXml);
									eleBuf.append(fieldsXml);
									// Closing tags are appended here by hand, so a group whose
									// only hidden node is one plain field gives <root>, the group
									// markup, that field's markup, </columns>, </root>.
									eleBuf.append("</column>");
								}
							}
						} else {
							if (item.isHidden()) {
								eleBuf.append(item.toXml("column", true));
							}
						}
					}
				}
				
				// Groups without any hidden content are left out entirely.
				if (eleBuf.length() > 0) {
					fieldBuf.append(colXml);
					fieldBuf.append(eleBuf);
					fieldBuf.append("</columns>");
				}
			}
		}
		
		if (fieldBuf.length() > 0) {
			
			builder.append("<root>");
			builder.append(fieldBuf);
			builder.append("</root>");
		}
		return builder.toString();
	}
	
	/**
	 * 构建列视图。如果是可写的签名或者常用语字段，需要进行事件处理。
	 */
	public ColumnViewWriteable buildColumnView (FormNode element, FormNode docNode, FormNode columns, List<ColumnSpec> specList, final Context context, boolean containsName, OAContentPage page, boolean isSingle ) {		
		// The key joins element id and group id, e.g. element "f1" in group "g2" gives "f1_g2";
		// the view, the signature pad and the phrase picker are all keyed by it.
		String key = element.getId() + "_" + columns.getId();
		final ColumnViewWriteable item = (ColumnViewWriteable) View.inflate(context, R.layout.column_writeable, null);
		
		// Only children of mixed fields are built with containsName set, and only for them the
		// center line is shown.
		if (containsName) {
			item.setCenterLineHide(false);
		}
		final String accessCode = element.getRw();
		final String fieldName = element.getName();
		boolean isAvailable = true;
		// Any "1" in rw marks the field unavailable; that flag becomes the spec's enabled value
		// and the enable argument of every setter below, while the "w" tests still decide which
		// mode is used.
		if (StringUtils.hasText(accessCode)
				&& accessCode.toLowerCase().contains("1")) {
			isAvailable = false;
		}
		
		// The spec is built for every field, but only the writable branches add it to specList.
		ColumnSpec spec = new ColumnSpec(element.getId(), columns.getId(),
				containsName, isAvailable);
		final String exts = element.getExtend();
		final boolean enable = isAvailable;
		// The history link is set only when a parent node is given; this branch does not return,
		// so the field still goes through the mode checks below.
		if ("columndetail".equalsIgnoreCase(exts)) {
			if (null != docNode) {
				item.setHistoryLink(page.getFrom(), this.getFormId(), docNode.getId());
			}
		}
		
		// 数据栏如果包含<签名>,且为可写,则添加图标,
		if ("signature".equalsIgnoreCase(exts) && StringUtils.hasText(accessCode)
				&& accessCode.toLowerCase().contains("w")) {
			// 需要获取图片类型
			String type = element.getType();
			
			// A writable signature of type image/png opens the hand-writing screen, while any
			// other type only fills in the current user when its action fires.
			if ("image/png".equalsIgnoreCase(type)) {
				item.setSignatureField(fieldName,
						element.getText(),
						key,
						"签名",
						page,
						new ColumnViewWriteable.ActionListener() {
							@Override
							public void onAction () {
								HandNote.start(
										context,
										key);
							}
						}, true, enable);
			} else {
				item.setActionField(fieldName,
						element.getText(),
						key,
						"签名",
						page,
						new ColumnViewWriteable.ActionListener() {
							@Override
							public void onAction () {
								item.fillCurrentUser();
							}
						}, false, enable);
			}
			// specList may be null, in which case nothing is recorded.
			if (null != specList) {
				specList.add(spec);
			}
			return item;
		}
		
		// 数据栏如果包含<常用语>,且为可写,则添加图标，用于展示加载的常用语
		if ("phrase".equalsIgnoreCase(exts) && StringUtils.hasText(accessCode)
				&& accessCode.toLowerCase().contains("w")) {
			// Opens the phrase picker with the view's current text so a chosen phrase can be
			// returned under the same key.
			item.setActionField(fieldName, element.getText(), key, "常用语", page,
					new ColumnViewWriteable.ActionListener() {
						@Override
						public void onAction () {
							OAIdiom.start(context, key, item.getText());
						}
					}, true, enable);
			if (null != specList) {
				specList.add(spec);
			}
			return item;
		}
		
		// 普通可写文本
		if (StringUtils.hasText(accessCode)
				&& accessCode.toLowerCase().contains("w")) {
			// Reached only for writable fields whose extend is neither signature nor phrase,
			// because those two cases return above; e.g. rw "w" with extend "phrase" never gets
			// here.
			item.setEditValue(fieldName, element.getText(), key, page, true,
					enable);
			if (null != specList) {
				specList.add(spec);
			}
			return item;
		}

		// 只读图片
		if ("image/png".equalsIgnoreCase(element.getType())) {
			item.setSignatureField(fieldName, element.getText(), key, null,
					page, null, false, enable);
			return item;
		}
		
		// 只读文本，不加入specList
		item.setReadOnlyValue(fieldName, element.getText());
		return item;
	}
	
	/**
	 * 按栏目构建表单视图并添加到root
	 */
	public void renderColumns(final String assistTag, LinearLayout root, final Context context,
			List<ColumnSpec> specList, OAContentPage page ) {
		// columns must be set and every group and mixed field must have a non-null children list,
		// since they are iterated without checks.
		List<FormNode> cols = this.getColumns();
		for (int i = 0; i < cols.size(); i++) {// 每个栏目
			FormNode group = cols.get(i);
			ColumnHeard head = (ColumnHeard) View.inflate(context,
					R.layout.column_heard, null);
			// Tags built from the group id let the header and its container be found later by tag.
			head.setTag(group.getId() + "heard");
			head.setTitle(group.getName());
			// Every header after the first shows its separator line.
			if (i != 0) {
				head.setLineHide(false);
			}
			root.addView(head);// 栏目头
			LinearLayout colLayout = new LinearLayout(context);
			colLayout.setTag(group.getId() + "child");
			root.addView(colLayout, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));// 设置内容部分
			colLayout.setOrientation(LinearLayout.VERTICAL);
			List<FormNode> fields = group.getChildren();
			for (int j = 0; j < fields.size(); j++) {
				FormNode field = fields.get(j);
				String visibled = field.getVisible();
				// A field is skipped only when visible is "false", in any case; a null or empty
				// value counts as visible.
				if (StringUtils.hasText(visibled) && visibled.equalsIgnoreCase("false")) {
				} else {
					if ("mixed".equalsIgnoreCase(field.getType())) {
						List<FormNode> children = field.getChildren();
						ColumnViewWriteable item = null;
						// Cleared when any child, visible or not, is a writable signature or
						// phrase; the result is passed to buildColumnView for each child.
						boolean isOnlyReadShownTo = true;
						List<FormNode> list = new ArrayList<FormNode>();
						List<ColumnViewWriteable> arrays = new ArrayList<ColumnViewWriteable>();
						for (FormNode child : children) {
							if (("signature".equalsIgnoreCase(child.getExtend()) || "phrase".equalsIgnoreCase(child.getExtend()))
									&& StringUtils.hasText(child.getRw())
									&& child.getRw().toLowerCase().contains("w")) {
								isOnlyReadShownTo = false;
								break;
							}
						}
						// Once a writable signature or phrase child has been built, flag stays
						// true, so with children [text, signature(w), text] the first text is not
						// aligned but the signature and the last text are.
						boolean flag = false;
						for (int k = 0; k < children.size(); k++) {
							FormNode child = children.get(k);
							String visible = child.getVisible();
							if (StringUtils.hasText(visible) && visible.equalsIgnoreCase("false")) {
								continue;
							}
							
							// Types starting with "application/" are shown as attachments; the
							// file flag comes from the getfile option.
							if (StringUtils.hasText(child.getType())
									&& child.getType().toLowerCase().startsWith("application/")) {
								AttachmentView view = new AttachmentView(context);
								view.bindAttachment(assistTag, getFormId(), child.getId(), child.getName(),DataStorage.getInstance(
										context, LocalDataMeta.Remind), isFileAllowed());
								colLayout.addView(view);
							} else {
								// The mixed field is passed as docNode, so a columndetail child
								// links its history to the mixed field's id.
								item = buildColumnView(child, field,
										group, specList, context,
										true, page, isOnlyReadShownTo);
								if (("signature".equalsIgnoreCase(child.getExtend()) || "phrase".equalsIgnoreCase(child.getExtend()))
										&& StringUtils.hasText(child.getRw())
										&& child.getRw().toLowerCase().contains("w")) {
									list.add(child);
									arrays.add(item);
									flag = true;
								}
								if (!isOnlyReadShownTo && flag) {
									item.alignContent();
								}
								// Each row shows its separator line; after the loop only the last
								// built row has it hidden.
								item.setLineHide(false);
								colLayout.addView(item);
							}
						}
						
						// item stays null when every child was invisible or an attachment, and
						// then no line is changed.
						if (null != item) {
							item.setLineHide(true);
						}
					} else {
						if (StringUtils.hasText(field.getType())
								&& field.getType().toLowerCase().startsWith("application/")) {
							AttachmentView view = new AttachmentView(context);
							view.bindAttachment(assistTag, getFormId(), field.getId(), field.getName(),DataStorage.getInstance(
									context, LocalDataMeta.Remind), isFileAllowed());
							colLayout.addView(view);
						} else {
							// Plain fields get no docNode, so they never receive a history link.
							ColumnViewWriteable child = buildColumnView(
									field, null, group, specList,
									context, false, page, true);
							fields.size();
							colLayout.addView(child);
						}
					}
				}
			}
		}
	}
	
	/**
	 * 是否允许获取file地址，由类型为getfile的选项决定，默认允许
	 *
	 */
	private boolean isFileAllowed(){
		// The first "getfile" option with non-blank text decides; parseBoolean turns "TRUE" into
		// true but "yes" or "1" into false.
		if (options != null) {
			for (FormNode opt : options) {
				if ("getfile".equals(opt.getType())) {
					String t = opt.getText();
					if (StringUtils.hasText(t)) {
						return Boolean.parseBoolean(t);
					}
				}
			}
		}
		return true;
	}
	
	/**
	 * @hide {描述控件属性}
	 */
	public static class ColumnSpec {
		
		private String columnName; // 字段列的名称
		private String fieldName; // 内容节点的名称
		private boolean hidden = false; // 是否隐藏
		private boolean enabled = true; // 是否可用
		
		/**
		 * buildColumnView fills these with the element id, the group id, its containsName argument
		 * and the availability flag.
		 */
		public ColumnSpec(String columnName, String fieldName, boolean hidden, boolean enabled) {
			this.columnName = columnName;
			this.fieldName = fieldName;
			this.hidden = hidden;
			this.enabled = enabled;
		}
		
		public boolean isEnabled () {
			return enabled;
		}
		
		public String getColumnName () {
			return columnName;
		}
		
		public String getFieldName () {
			return fieldName;
		}
		
		public boolean isHidden () {
			return hidden;
		}
	}
	
	/**
	 * @hide { 实体节点 }
	 */
	public static class FormNode extends XmlElement {
		
		/**
		 * Null for leaf nodes; toXml checks for null but renderColumns does not.
		 */
		private List<FormNode> children;
		
		public FormNode() {
		}
		
		public FormNode(String id, String name, String text, String type,
				String rw, String visible, String extend) {
			// All attributes are kept by the XmlElement base; this class only adds the child list.
			super(id, name, text, type, rw, visible, extend);
		}
		
		public List<FormNode> getChildren () {
			return children;
		}
		
		public void setChildren (List<FormNode> children) {
			this.children = children;
		}
	}
	
}
