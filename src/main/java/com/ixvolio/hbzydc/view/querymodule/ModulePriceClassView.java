/*
 * Builds a filter panel whose multi-choice rows (price class, package type, girth, cigarette type,
 * bead-blasting, traditional price band), tar and price options and range inputs become a server
 * parameter string and a readable summary. onFinishInflate looks up the child views and wires each
 * of the six multi-choice views, both single-choice views and both range inputs to
 * onSelectionChanged. onSelectionChanged validates, then rebuilds resultToServer and the summary
 * text. restoreState fills the widgets from a saved DefaultValue or from cached filter strings.
 * saveDefaultValue snapshots them back into EntranceData.filterDefaultValue, so restoreState must
 * run after inflation and before reset.
 */
package com.ixvolio.hbzydc.view.querymodule;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixmelor.android.util.StringUtils;
import com.ixvolio.hbzydc.R;
import com.ixvolio.hbzydc.activity.DisplayCodes;
import com.ixvolio.hbzydc.data.EntranceData;
import com.ixvolio.hbzydc.view.MultiCheckedAutofeedView;
import com.ixvolio.hbzydc.view.SingleCheckedAutolinefeedView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

import timber.log.Timber;

/**
 * 价类设置模块。方法说明：
 * {@link #restoreState(Map,DefaultValue) } 根据缓存的筛选条件或已保存的设置恢复自身信息。
 * {@link #saveDefaultValue()} 保存用户设置。 {@link #reset() } 恢复到已保存的状态。
 * {@link #isValid() } 决定此模块是否作为有效筛选条件（检查焦油量及价格区间、价类、包装类型、烟支、香烟类型是否设置正确）。
 */
public class ModulePriceClassView extends AbstractModule implements View.OnClickListener {

	/** 价类筛选框 */
	private MultiCheckedAutofeedView priceClassView;
	/** 包装类型筛选框 */
	private MultiCheckedAutofeedView packageTypeView;
	/** 烟支筛选框 */
	private MultiCheckedAutofeedView girthView;
	/** 爆珠烟筛选框 */
	private MultiCheckedAutofeedView beadBlastingView;
	/**传统雪茄烟价格区筛选框 */
	private MultiCheckedAutofeedView traditionalPriceView;

	/**
	 * Single-choice rows for tar and price; the checked id decides whether the matching
	 * CustomSelection range is shown and whether a jiaoyou or tprice segment is sent.
	 */
	private SingleCheckedAutolinefeedView oilView, priceView;

	/** 焦油量、价格设置区间 */
	private CustomSelection oilSelection, priceSelection;

	/** 条件简单描述框 */
	private TextView summaryText;

	/**
	 * Scrolled to its bottom by isValid when the selection is rejected.
	 */
	private ScrollView scrollView;

	/** 此变量用于第一次显示页面是强制重绘流式容器 */
	private boolean posted;

	/** 读取筛选条件缓存用 */
	private Map<String, String> filterValues;
	
	/** 香烟类型筛选框 */
	private MultiCheckedAutofeedView cigarView;
	
	
	/** 爆珠烟类型标签 */
	private String [] beadBlastingLabels = new String [] {
		"含爆珠烟类型", "不含爆珠烟类型",
		};

	/**
	 * All child views are looked up only in onFinishInflate, so the view fields stay null until
	 * inflation finishes and every other method assumes it has.
	 */
	public ModulePriceClassView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ModulePriceClassView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ModulePriceClassView(Context context) {
		super(context);
	}

	@Override
	public void onClick(View v) {
		// Quick-select buttons act only on the price class row, selecting fixed child positions
		// such as 1 and 2 for select_23, or toggling every box.
		int id = v.getId();
		if (id == R.id.select_1) {
			priceClassView.setCheckedPositions(new int[] { 0 });
		} else if (id == R.id.select_123) {
			priceClassView.setCheckedPositions(new int[] { 0, 1, 2 });
		}else if (id == R.id.select_23) {
			priceClassView.setCheckedPositions(new int[] { 1, 2 });
		} else if (id == R.id.select_all) {
			priceClassView.setAllChecked(true);
		} else if (id == R.id.unselect_all) {
			priceClassView.setAllChecked(false);
		}
	}

	@Override
	public void reset() {
		// After the first restoreState the defaultValue field is never null, since
		// saveDefaultValue creates one, so reset always takes the snapshot branch and returns to
		// the last saved state rather than re-parsing filterValues.
		restoreState(filterValues, defaultValue);
	}

	/**
	 * Empty; widget state comes only from restoreState.
	 */
	@Override
	public void init(Calendar calendar, DefaultValue lastValue) {
	}

	/**
	 * Snapshot values win over cached filter strings: a non-null defaultValue is applied and the
	 * method returns without parsing filterValues or calling saveDefaultValue.
	 */
	public void restoreState(Map<String, String> filterValues, DefaultValue defaultValue) {
		this.filterValues = filterValues;
		this.defaultValue = defaultValue;
		if (defaultValue != null) {
			boolean checked = false;
			// Each row follows the same pattern: clear all boxes, check the saved child indices,
			// and fall back to checking every box when the saved list is empty. For example,
			// indices [0,2] check only children 0 and 2, while [] checks all. Each saved index
			// must be below the child count, since getChildAt returns null otherwise and the cast
			// call then throws.
			packageTypeView.setAllChecked(false);
			for (Integer integer : defaultValue.packageTypeIndexs) {
				((CheckBox) packageTypeView.getChildAt(integer)).setChecked(true);
				checked = true;
			}
			if (!checked) {
				packageTypeView.setAllChecked(true);
			}

			checked = false;
			girthView.setAllChecked(false);
			for (Integer integer : defaultValue.girthIndexs) {
				((CheckBox) girthView.getChildAt(integer)).setChecked(true);
				checked = true;
			}
			if (!checked) {
				girthView.setAllChecked(true);
			}
			
			checked = false;
			cigarView.setAllChecked(false);
			for (Integer integer : defaultValue.cigarCheckedIndexs) {
				((CheckBox) cigarView.getChildAt(integer)).setChecked(true);
				checked = true;
			}
			if (!checked) {
				cigarView.setAllChecked(true);
			}
			
			
			checked = false;
			priceClassView.setAllChecked(false);
			for (Integer integer : defaultValue.jialeiCheckedIndexs) {
				((CheckBox) priceClassView.getChildAt(integer)).setChecked(true);
				checked = true;
			}
			if (!checked) {
				priceClassView.setAllChecked(true);
			}
			
			checked = false;
			beadBlastingView.setAllChecked(false);
			for (Integer integer : defaultValue.baoZhuYanIndexes) {
				((CheckBox) beadBlastingView.getChildAt(integer)).setChecked(true);
				checked = true;
			}
			if (!checked) {
				beadBlastingView.setAllChecked(true);
			}
			
			checked = false;
			traditionalPriceView.setAllChecked(false);
			for (Integer integer : defaultValue.chuanTongXueJiaYanJiaQuIndexes) {
				((CheckBox) traditionalPriceView.getChildAt(integer)).setChecked(true);
				checked = true;
			}
			if (!checked) {
				traditionalPriceView.setAllChecked(true);
			}
			
			// Radio ids are restored directly from the snapshot, which also fires the visibility
			// logic of the listeners wired in onFinishInflate if check reports changes.
			oilView.check(defaultValue.checkId);
			priceView.check(defaultValue.checkId2);

			// A snapshot whose tar bounds are both zero or negative falls back to the default tar
			// range of 1 to 12. The price range is restored as stored, even when zero.
			if (defaultValue.from1 > 0 || defaultValue.to1 > 0)
				oilSelection.setRange(defaultValue.from1, defaultValue.to1);
			else
				oilSelection.setRange(1, 12);
			priceSelection.setRange(defaultValue.from2, defaultValue.to2);

			return;
		}
		// Default tar range, set first so that a custom jiaoyou value parsed below can override
		// it.
		oilSelection.setRange(1, 12);
		if (filterValues != null) {
			String jialei = filterValues.get("Jialei");
			String jiaoyou = filterValues.get("jiaoyou");
			String cigaretteType = filterValues.get("cigaretteType");
			String tprice = filterValues.get("tprice");	
			String paike = filterValues.get("packType");
			String girth = filterValues.get("girth");
			String beadBlasting = filterValues.get("beadBlasting");
			String traditionalPrice = filterValues.get("traditionalPrice");

			// Comma-separated codes are mapped to child positions by DisplayCodes.monthToIndex. An
			// empty or missing value means no restriction, so every box is checked.
			if (StringUtils.hasText(jialei)) {
				String[] jialeis = jialei.split(",");
				priceClassView.setAllChecked(false);
				for (String jialeiItem : jialeis) {
					((CheckBox) priceClassView.getChildAt(DisplayCodes.monthToIndex(jialeiItem))).setChecked(true);
				}
			} else {
				priceClassView.setAllChecked(true);
			}

			if (StringUtils.hasText(jiaoyou)) {
				// The three fixed strings select options 1 to 3. Any other two-part value such as
				// "5,10" selects option 4 with a custom range of 5 to 10. A value with another
				// number of parts leaves the tar row untouched, and a non-numeric part makes
				// Integer.parseInt throw NumberFormatException.
				if ("0,6".equals(jiaoyou)) {
					oilView.setChecked(1);
				} else if ("7,8".equals(jiaoyou)) {
					oilView.setChecked(2);
				} else if ("9,30".equals(jiaoyou)) {
					oilView.setChecked(3);
				} else {
					String[] temp = jiaoyou.split(",");
					if (temp.length == 2) {
						oilView.setChecked(4);
						oilSelection.setRange(Integer.parseInt(temp[0]), Integer.parseInt(temp[1]));
					}
				}
			}

			// Any two-part price value switches the price row to option 1 and loads it as the
			// custom range. Otherwise the price row keeps its current state.
			if (StringUtils.hasText(tprice)) {
				String[] temp = tprice.split(",");
				if (temp.length == 2) {
					priceView.setChecked(1);
					priceSelection.setRange(Integer.parseInt(temp[0]), Integer.parseInt(temp[1]));
				}
			}
			
			if(StringUtils.hasText(paike)){
				String[] temp = paike.split(",");
				packageTypeView.setAllChecked(false);
				for (String jialeiItem : temp) {
					// Package codes map to positions through DisplayCodes.monthGroupIndex; girth
					// codes below use DisplayCodes.tarLevelIndex.
					int index = DisplayCodes.monthGroupIndex(jialeiItem);
					((CheckBox) packageTypeView.getChildAt(index)).setChecked(true);
				}
			}else{
				packageTypeView.setAllChecked(true);
			}
			
			if(StringUtils.hasText(girth)){
				String[] temp = girth.split(",");
				girthView.setAllChecked(false);
				for (String jialeiItem : temp) {
					int index = DisplayCodes.tarLevelIndex(jialeiItem);
					((CheckBox) girthView.getChildAt(index)).setChecked(true);
				}
			}else{
				girthView.setAllChecked(true);
			}
			
			if (StringUtils.hasText(cigaretteType)) {
				cigarView.setAllChecked(false);
				// Matching is by substring, so "0,1" checks both boxes and "1" checks only the
				// second.
				if (cigaretteType.contains("0")) {
					((CheckBox) cigarView.getChildAt(0)).setChecked(true);
				}
				if (cigaretteType.contains("1")) {
					((CheckBox) cigarView.getChildAt(1)).setChecked(true);
				}
			} else {
				cigarView.setAllChecked(true);
			}
			
			if (StringUtils.hasText(beadBlasting)) {
				beadBlastingView.setAllChecked(false);
				// The digit order is reversed relative to the child order: "1" checks the first
				// box and "0" the second, matching the labels in beadBlastingLabels.
				if (beadBlasting.contains("1")) {
					((CheckBox) beadBlastingView.getChildAt(0)).setChecked(true);
				} 
				if (beadBlasting.contains("0")) {
					((CheckBox) beadBlastingView.getChildAt(1)).setChecked(true);
				}
			} else {
				beadBlastingView.setAllChecked(true);
			}
			
			if (StringUtils.hasText(traditionalPrice)) {
				traditionalPriceView.setAllChecked(false);
				// Digits 1, 2 and 3 check children 0, 1 and 2 respectively.
				if (traditionalPrice.contains("1")) {
					((CheckBox) traditionalPriceView.getChildAt(0)).setChecked(true);
				}
				if (traditionalPrice.contains("2")) {
					((CheckBox) traditionalPriceView.getChildAt(1)).setChecked(true);
				}
				if (traditionalPrice.contains("3")) {
					((CheckBox) traditionalPriceView.getChildAt(2)).setChecked(true);
				}
			} else {
				traditionalPriceView.setAllChecked(true);
			}
		}

		// Captures the state just restored as the snapshot that later reset calls return to. When
		// defaultValue was null, this also creates it.
		saveDefaultValue();
	}

	@Override
	public boolean isValid() {
		// Checks the same conditions as checkSelections but writes no warning text. The
		// bead-blasting and traditional price rows are not tested here.
		if (oilSelection.isRangeValid() && priceSelection.isRangeValid() && priceClassView.hasCheckedChild() && packageTypeView.hasCheckedChild()
				&& girthView.hasCheckedChild() && cigarView.hasCheckedChild()) {
			return true;
		}
		scrollView.fullScroll(ScrollView.FOCUS_DOWN);
		return false;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Looks up the child views and the quick-select buttons, then registers the listeners that
		// keep the parameter string and summary current.
		scrollView = (ScrollView) findViewById(R.id.scroll_view);
		findViewById(R.id.select_all).setOnClickListener(this);
		findViewById(R.id.unselect_all).setOnClickListener(this);
		findViewById(R.id.select_1).setOnClickListener(this);
		findViewById(R.id.select_23).setOnClickListener(this);
		findViewById(R.id.select_123).setOnClickListener(this);
		priceSelection = (CustomSelection) findViewById(R.id.price_selection);
		oilSelection = (CustomSelection) findViewById(R.id.oil_selection);
		// Only the price range gets TYPE_PRICE. The tar range keeps the CustomSelection default
		// type.
		priceSelection.setCustomSelectionType(CustomSelection.TYPE_PRICE);
		priceSelection.setOnTextChangeListener(textChangeListener);
		oilSelection.setOnTextChangeListener(textChangeListener);
		oilView = (SingleCheckedAutolinefeedView) findViewById(R.id.oil);
		priceClassView = (MultiCheckedAutofeedView) findViewById(R.id.price_class);
		packageTypeView = (MultiCheckedAutofeedView) findViewById(R.id.package_type);
		beadBlastingView = (MultiCheckedAutofeedView) findViewById(R.id.baoZhuYan);
		traditionalPriceView = (MultiCheckedAutofeedView) findViewById(R.id.chuanTongXueJiaYanQu);
		girthView = (MultiCheckedAutofeedView) findViewById(R.id.girth);
		priceView = (SingleCheckedAutolinefeedView) findViewById(R.id.price);
		summaryText = (TextView) findViewById(R.id.textview);
		cigarView = (MultiCheckedAutofeedView) findViewById(R.id.cigar);
		
		beadBlastingView.setListener(new MultiCheckedAutofeedView.CheckedChangeListener (){

			@Override
			public void onCheckedChanged2() {
				onSelectionChanged();
			}
		});
		
		traditionalPriceView.setListener(new MultiCheckedAutofeedView.CheckedChangeListener (){


			@Override
			public void onCheckedChanged2() {
				onSelectionChanged();
			}
		});
		
		priceClassView.setListener(new MultiCheckedAutofeedView.CheckedChangeListener (){

			

			@Override
			public void onCheckedChanged2() {
				onSelectionChanged();
			}
		});
		
		packageTypeView.setListener(new MultiCheckedAutofeedView.CheckedChangeListener (){

			

			@Override
			public void onCheckedChanged2() {
				onSelectionChanged();
			}
		});
		
		girthView.setListener(new MultiCheckedAutofeedView.CheckedChangeListener (){

			

			@Override
			public void onCheckedChanged2() {
				onSelectionChanged();
			}
		});
		
		cigarView.setListener(new MultiCheckedAutofeedView.CheckedChangeListener (){
			
			
			
			@Override
			public void onCheckedChanged2() {
				onSelectionChanged();
			}
		});

		oilView.setOnCheckedChangeListener(new SingleCheckedAutolinefeedView.CheckedIdListener() {

			@Override
			public void onCheckedIdChanged(SingleCheckedAutolinefeedView wrapper, int checkedId) {
				// The custom tar range is visible only while option cb05 is checked.
				// buildFilterParams reads the range only in that case.
				if (checkedId == R.id.cb05) {
					oilSelection.setVisibility(View.VISIBLE);
				} else {
					oilSelection.setVisibility(View.GONE);
				}
				onSelectionChanged();
			}
		});

		priceView.setOnCheckedChangeListener(new SingleCheckedAutolinefeedView.CheckedIdListener() {

			@Override
			public void onCheckedIdChanged(SingleCheckedAutolinefeedView wrapper, int checkedId) {
				// The custom price range is shown only for price_cb02, the only option that adds a
				// tprice segment.
				if (checkedId == R.id.price_cb02) {
					priceSelection.setVisibility(View.VISIBLE);
				} else {
					priceSelection.setVisibility(View.GONE);
				}
				onSelectionChanged();
			}
		});

	}

	/**
	 * Routes edits in either range input to onSelectionChanged, so an invalid range shows a
	 * warning as it is typed.
	 */
	CustomSelection.ValidityListener textChangeListener = new CustomSelection.ValidityListener() {

		@Override
		public void isValid() {
			onSelectionChanged();
		}
	};

	/**
	 * onSelectionChanged 选择变化响应事件处理
	 */
	private void onSelectionChanged() {
		// On a failed check only the warning is shown, and resultToServer and resultToShow keep
		// the values from the last valid selection.
		if (!checkSelections()) {
			return;
		}
		buildFilterParams();
		updateSummary();
	}

	/**
	 * 检查各个筛选控件是否有效。
	 */
	private boolean checkSelections() {
		// The checks run in a fixed order, and the first failure decides which single warning
		// replaces the summary text.
		if (!priceClassView.hasCheckedChild()) {
			summaryText.setText("警告：至少选择一个价类");
			return false;
		}
		if (!oilSelection.isRangeValid()) {
			summaryText.setText("警告：" + oilSelection.getValueToShow());
			return false;
		}
		if (!priceSelection.isRangeValid()) {
			summaryText.setText("警告：" + priceSelection.getValueToShow());
			return false;
		}
		
		if (!packageTypeView.hasCheckedChild()) {
			summaryText.setText("警告：至少选择一种包装类型");
			return false;
		}
		
		if (!girthView.hasCheckedChild()) {
			summaryText.setText("警告：至少选择一种烟支");
			return false;
		}
		
		if (!cigarView.hasCheckedChild()) {
			summaryText.setText("警告：至少选择一种香烟类型");
			return false;
		}
		
		return true;
	}

	/**
	 * 构建提交给服务器的筛选条件参数。
	 */
	private void buildFilterParams() {
		// Produces segments separated by "|": Jialei, packType, beadBlasting, traditionalPrice and
		// girth, then an optional jiaoyou, then cigaretteType, then an optional tprice. Each value
		// is the comma-joined content descriptions of the checked boxes.
		final StringBuffer temp2 = new StringBuffer();
		temp2.append("Jialei=");
		int length = priceClassView.getChildCount();
		boolean allUnChecked2 = true;
		for (int i = 0; i < length; i++) {
			CheckBox c = (CheckBox) priceClassView.getChildAt(i);
			if (c.isChecked()) {
				allUnChecked2 = false;
				temp2.append(c.getContentDescription());
				temp2.append(",");
			}
		}
		// Jialei is never emptied: it lists every checked description even when all are checked.
		if (!allUnChecked2) {
			if (temp2.lastIndexOf(",") != -1) {
				temp2.deleteCharAt(temp2.lastIndexOf(","));
			}
		}
		
		temp2.append("|packType=");
		boolean allUnChecked = true;
		int length2 = packageTypeView.getChildCount();
		int checkedCount = 0;
		for (int i = 0; i < length2; i++) {
			CheckBox c = (CheckBox) packageTypeView.getChildAt(i);
			if (c.isChecked()) {
				allUnChecked = false;
				checkedCount++;
				temp2.append(c.getContentDescription());
				temp2.append(",");
			}
		}
		// The flag guard keeps lastIndexOf(",") from stripping a comma out of an earlier segment
		// when this row has nothing checked.
		if (!allUnChecked) {
			if (temp2.lastIndexOf(",") != -1) {
				temp2.deleteCharAt(temp2.lastIndexOf(","));
			}
		}
		// With all boxes checked the value is cut back to just after this segment's "=", leaving
		// "|packType=" to mean no restriction. This relies on the appended descriptions containing
		// no "=".
		if (checkedCount == length2) {// 全部选中时清空该条件的值
			temp2.delete(temp2.lastIndexOf("=") + 1, temp2.length());
		}
		
		temp2.append("|beadBlasting=");
		boolean beadBlastingAllUnChecked = true;
		int beadBlastingLength = beadBlastingView.getChildCount();
		int beadBlastingCheckedCount = 0;
		for (int i = 0; i < beadBlastingLength; i++) {
			CheckBox c = (CheckBox) beadBlastingView.getChildAt(i);
			if (c.isChecked()) {
				beadBlastingAllUnChecked = false;
				beadBlastingCheckedCount++;
				temp2.append(c.getContentDescription());
				temp2.append(",");
			}
		}
		if (!beadBlastingAllUnChecked) {
			if (temp2.lastIndexOf(",") != -1) {
				temp2.deleteCharAt(temp2.lastIndexOf(","));
			}
		}
		if (beadBlastingCheckedCount == beadBlastingLength) {// 全部选中时清空该条件的值
			temp2.delete(temp2.lastIndexOf("=") + 1, temp2.length());
		}
		
		temp2.append("|traditionalPrice=");
		boolean traditionalPriceAllChecked = true;
		int traditionalPriceLength = traditionalPriceView.getChildCount();
		int traditionalPriceCheckedCount = 0;
		for (int i = 0; i < traditionalPriceLength; i++) {
			CheckBox c = (CheckBox) traditionalPriceView.getChildAt(i);
			if (c.isChecked()) {	
				traditionalPriceAllChecked = false;
				traditionalPriceCheckedCount++;
				temp2.append(c.getContentDescription());
				temp2.append(",");
			}
		}
		if (!traditionalPriceAllChecked) {
			if (temp2.lastIndexOf(",") != -1) {
				temp2.deleteCharAt(temp2.lastIndexOf(","));
			}
		}
		if (traditionalPriceCheckedCount == traditionalPriceLength) {// 全部选中时清空该条件的值
			temp2.delete(temp2.lastIndexOf("=") + 1, temp2.length());
		}
		

		temp2.append("|girth=");
		boolean girthAllChecked = true;
		int length3 = girthView.getChildCount();
		int checkedCount2 = 0;
		for (int i = 0; i < length3; i++) {
			CheckBox c = (CheckBox) girthView.getChildAt(i);
			if (c.isChecked()) {
				girthAllChecked = false;
				checkedCount2++;
				temp2.append(c.getContentDescription());
				temp2.append(",");
			}
		}
		if (!girthAllChecked) {
			if (temp2.lastIndexOf(",") != -1) {
				temp2.deleteCharAt(temp2.lastIndexOf(","));
			}
		}
		if (checkedCount2 == length3) {// 全部选中时清空该条件的值
			temp2.delete(temp2.lastIndexOf("=") + 1, temp2.length());
		}

		// Option cb01 omits the jiaoyou segment entirely. cb05 sends the custom range, and any
		// other option sends the checked radio's content description, or an empty value if that
		// radio is not found.
		int id = oilView.getCheckedId();
		if (id != R.id.cb01) {
			if (id == R.id.cb05) {
				temp2.append("|jiaoyou=");
				temp2.append(oilSelection.getValueToServer());
			} else {
				temp2.append("|jiaoyou=");
				RadioButton rb = (RadioButton) oilView.findViewById(oilView.getCheckedId());
				if (rb != null) {
					temp2.append(rb.getContentDescription());
				}
			}
		}
		
		
		temp2.append("|cigaretteType=");
		boolean cigarAllChecked = true;
		int length5 = cigarView.getChildCount();
		int checkedCount3 = 0;
		for (int i = 0; i < length5; i++) {
			CheckBox c = (CheckBox) cigarView.getChildAt(i);
			if (c.isChecked()) {
				cigarAllChecked = false;
				checkedCount3++;
				temp2.append(c.getContentDescription());
				temp2.append(",");
			}
		}
		if (!cigarAllChecked) {
			if (temp2.lastIndexOf(",") != -1) {
				temp2.deleteCharAt(temp2.lastIndexOf(","));
			}
		}
		// Unlike the other rows, a fully checked cigarette type row sends the explicit value "0,1"
		// instead of an empty one.
		if (checkedCount3 == length5) {// 全部选中时传 0,1
			temp2.delete(temp2.lastIndexOf("=") + 1, temp2.length());
			temp2.append("0,1");
		}
		
		
		
		
		if (priceView.getCheckedId() == R.id.price_cb02) {
			temp2.append("|tprice=");
			temp2.append(priceSelection.getValueToServer());
		}
		// Stored in the inherited resultToServer and later copied into the snapshot by
		// saveDefaultValue.
		resultToServer = temp2.toString();
		Timber.d("filter params: " + resultToServer);
	}

	/**
	 * 根据筛选条件更新概要信息，以向用户展示。
	 */
	private void updateSummary() {
		// Builds one fragment per row and concatenates them without separators, in this order:
		// price range, tar, package, girth, cigarette type, bead-blasting, traditional price. A
		// fully checked row contributes an empty fragment.
		int alenght = priceClassView.getChildCount();
		StringBuffer temp = new StringBuffer();
		int checkedCount = 0;
		for (int i = 0; i < alenght; i++) {
			CheckBox c = (CheckBox) priceClassView.getChildAt(i);
			if (c.isChecked()) {
				checkedCount++;
				// Price classes are named by DisplayCodes.indexToChinese of their position, and
				// the joined list is followed by "类".
				temp.append(DisplayCodes.indexToChinese(i));
				temp.append(",");
			}
		}
		if (temp.lastIndexOf(",") != -1) {
			temp.deleteCharAt(temp.lastIndexOf(","));
		}
		temp.append("类");

		String temp2 = "";
		if (priceView.getCheckedId() == R.id.price_cb02) {
			temp2 = priceSelection.getValueToShow();
		}
		// 焦油量概要项
		String temp4 = "";
		int id = oilView.getCheckedId();
		if (id != R.id.cb01) {
			if (id == R.id.cb05) {
				temp4 = oilSelection.getValueToShow();
			} else {
				RadioButton rb = (RadioButton) oilView.findViewById(oilView.getCheckedId());
				if (rb != null) {
					temp4 = rb.getText().toString();
				}
			}
		}

		StringBuffer temp5 = new StringBuffer();
		int ilength = cigarView.getChildCount();
		int cigarCheckedCount = 0;
		for (int i = 0; i < ilength; i++) {
			CheckBox c = (CheckBox) cigarView.getChildAt(i);
			if (c.isChecked()) {
				cigarCheckedCount++;
				temp5.append(c.getText());
				temp5.append(",");
			}
		}
		if (temp5.lastIndexOf(",") != -1) {
			temp5.deleteCharAt(temp5.lastIndexOf(","));
		}
		if (cigarCheckedCount == ilength) {
			temp5.delete(0, temp5.length());
		}
		
		
		StringBuffer temp6 = new StringBuffer();
		int length5 = packageTypeView.getChildCount();
		int paikeCheckedCount = 0;
		for (int i = 0; i < length5; i++) {
			CheckBox c = (CheckBox) packageTypeView.getChildAt(i);
			if (c.isChecked()) {
				paikeCheckedCount++;
				temp6.append(DisplayCodes.packTypeLabel(i));
				temp6.append(",");
			}
		}
		// The "包装" suffix is added only when at least one package box is checked, and the whole
		// fragment is then dropped again if all are checked.
		if (temp6.lastIndexOf(",") != -1) {
			temp6.deleteCharAt(temp6.lastIndexOf(","));
			temp6.append("包装");
		}
		if (paikeCheckedCount == length5) {
			temp6.delete(0, temp6.length());
		}

		
		
		StringBuffer temp8 = new StringBuffer();
		int length7 = girthView.getChildCount();
		int girthCheckedCount = 0;
		for (int i = 0; i < length7; i++) {
			CheckBox c = (CheckBox) girthView.getChildAt(i);
			if (c.isChecked()) {
				girthCheckedCount++;
				temp8.append(c.getText());
				temp8.append(",");
			}
		}
		if (temp8.lastIndexOf(",") != -1) {
			temp8.deleteCharAt(temp8.lastIndexOf(","));
		}
		if (girthCheckedCount == length7) {
			temp8.delete(0, temp8.length());
		}
		
		
		
		
		StringBuffer temp9 = new StringBuffer();
		int length8 = beadBlastingView.getChildCount();
		int beadBlastingCheckedCount = 0;
		for (int i = 0; i < length8; i++) {
			CheckBox c = (CheckBox) beadBlastingView.getChildAt(i);
			if (c.isChecked()) {
				beadBlastingCheckedCount++;
				// Bead-blasting uses the fixed labels array indexed by child position rather than
				// the checkbox text, so the array must have an entry for every child.
				temp9.append(beadBlastingLabels[i]);
				temp9.append(",");
			}
		}
		if (temp9.lastIndexOf(",") != -1) {
			temp9.deleteCharAt(temp9.lastIndexOf(","));
		}
		if (beadBlastingCheckedCount == length8) {
			temp9.delete(0, temp9.length());
		}
		
		
		StringBuffer temp10 = new StringBuffer();
		int length9 = traditionalPriceView.getChildCount();
		int traditionalCheckedCount = 0;
		for (int i = 0; i < length9; i++) {
			CheckBox c = (CheckBox) traditionalPriceView.getChildAt(i);
			if (c.isChecked()) {	
				traditionalCheckedCount++;
				temp10.append(c.getText());
				temp10.append(",");
			}
		}
		if (temp10.lastIndexOf(",") != -1) {
			temp10.deleteCharAt(temp10.lastIndexOf(","));
		}
		if (traditionalCheckedCount == length9) {
			temp10.delete(0, temp10.length());
		}
		String temp11 = "";
		// The traditional price fragment is wrapped as "传统(…)雪茄烟类型" only when some but not all of
		// its boxes are checked.
		if (!temp10.toString().equals("")) {
			temp11 =  "传统"+ "("+ temp10.toString() + ")"+ "雪茄烟类型";
		}
		
		// 价类全选时不单独显示价类，除非没有其他条件
		if (checkedCount == alenght) {
			resultToShow = temp.toString();
			// When every price class is checked, the class list is shown only if no other fragment
			// is non-empty. For example, all classes plus two of three package types shows just
			// the package fragment.
			if (StringUtils.hasText(temp6.toString()) || StringUtils.hasText(temp8.toString()) || StringUtils.hasText(temp4) || StringUtils.hasText(temp2)
					|| StringUtils.hasText(temp9.toString()) || StringUtils.hasText(temp10.toString())|| StringUtils.hasText(temp5.toString())) {
				resultToShow = temp2 + temp4+ temp6.toString() + temp8.toString() + temp5.toString() + temp9.toString()+temp11;
			}
		} else {
			resultToShow = temp.toString() + temp2 + temp4 + temp6.toString()  + temp8.toString() + temp5.toString()
			 + temp9.toString()+temp11;
		}
		summaryText.setText("已选择：" + resultToShow);
	}

	/*
	 * 为了第一次显示时让流式容器计算控件位置，并在延时10毫秒后隐藏占位视图。
	 */
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		// Runs once per view instance: the posted flag blocks repeats. The post defers the layout
		// pass until the view is attached and visible, and the blank placeholder is hidden 10 ms
		// later.
		if (visibility == View.VISIBLE && changedView instanceof ModulePriceClassView && !posted) {
			priceClassView.post(new Runnable() {
				@Override
				public void run() {
					priceClassView.requestLayout();
				}
			});
			posted = true;
			priceClassView.postDelayed(new Runnable() {
				@Override
				public void run() {
					findViewById(R.id.blank_view).setVisibility(View.GONE);
				}
			}, 10);
		}
		super.onVisibilityChanged(changedView, visibility);
	}

	@Override
	public void saveDefaultValue() {
		// A fresh DefaultValue gets empty lists, so the clear and add calls below can rely on
		// them.
		if (defaultValue == null) {
			defaultValue = new DefaultValue();
			defaultValue.jialeiCheckedIndexs = new ArrayList<Integer>();
			defaultValue.packageTypeIndexs = new ArrayList<Integer>();
			defaultValue.girthIndexs = new ArrayList<Integer>();
			

			defaultValue.cigarCheckedIndexs = new ArrayList<Integer>();
			defaultValue.baoZhuYanIndexes = new ArrayList <Integer>();
			defaultValue.chuanTongXueJiaYanJiaQuIndexes = new ArrayList <Integer> ();

		}
		defaultValue.checkId = oilView.getCheckedId();
	
		// The lists are cleared and refilled in place, so the same DefaultValue object that
		// restoreState received is updated.
		defaultValue.jialeiCheckedIndexs.clear();
		defaultValue.packageTypeIndexs.clear();
		defaultValue.girthIndexs.clear();
		defaultValue.baoZhuYanIndexes.clear();
		defaultValue.chuanTongXueJiaYanJiaQuIndexes.clear();
		defaultValue.cigarCheckedIndexs.clear();
		
		defaultValue.checkId2 = priceView.getCheckedId();
		// Ranges are stored even when their custom input is hidden. restoreState reapplies them
		// unconditionally, except that zero tar bounds fall back to 1 to 12.
		defaultValue.from1 = oilSelection.getFrom();
		defaultValue.to1 = oilSelection.getTo();
		defaultValue.from2 = priceSelection.getFrom();
		defaultValue.to2 = priceSelection.getTo();

		int length = priceClassView.getChildCount();
		for (int i = 0; i < length; i++) {
			CheckBox c = (CheckBox) priceClassView.getChildAt(i);
			if (c.isChecked()) {
				defaultValue.jialeiCheckedIndexs.add(i);
			}
		}

		int length3 = packageTypeView.getChildCount();
		for (int i = 0; i < length3; i++) {
			CheckBox c = (CheckBox) packageTypeView.getChildAt(i);
			if (c.isChecked()) {
				defaultValue.packageTypeIndexs.add(i);
			}
		}
		
		
		int length2 = girthView.getChildCount();
		for (int i = 0; i < length2; i++) {
			CheckBox c = (CheckBox) girthView.getChildAt(i);
			if (c.isChecked()) {
				defaultValue.girthIndexs.add(i);
			}
		}
		
		
		int length4 = cigarView.getChildCount();
		for (int i = 0; i < length4; i++) {
			CheckBox c = (CheckBox) cigarView.getChildAt(i);
			if (c.isChecked()) {
				defaultValue.cigarCheckedIndexs.add(i);
			}
		}
		
		int length5 = beadBlastingView.getChildCount();
		for (int i = 0; i < length5; i++) {
			CheckBox c = (CheckBox) beadBlastingView.getChildAt(i);
			if (c.isChecked()) {
				defaultValue.baoZhuYanIndexes.add(i);
			}
		}
		
		int length6 = traditionalPriceView.getChildCount();
		for (int i = 0; i < length6; i++) {
			CheckBox c = (CheckBox) traditionalPriceView.getChildAt(i);
			if (c.isChecked()) {
				defaultValue.chuanTongXueJiaYanJiaQuIndexes.add(i);
			}
		}
		
		// These hold whatever the last successful onSelectionChanged built, which may predate the
		// widget state captured above.
		defaultValue.toShow = resultToShow;
		defaultValue.toServer = resultToServer;

		// Registers the snapshot under the key "tpriceclass" in the shared filterDefaultValue
		// store.
		EntranceData.filterDefaultValue.put("tpriceclass", defaultValue);
	}
}
