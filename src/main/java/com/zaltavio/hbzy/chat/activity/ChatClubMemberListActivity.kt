/*
 * Shows the members of a chat club as a list grouped by initial letter, opened through start with
 * a list of user ids. initData resolves those ids to employees and turns each into a SortModel
 * keyed by the first letter of its pinyin, and initView then sorts that list, binds it to the
 * SortAdapter and wires the side bar, back button, item clicks and search box. initData must run
 * before initView, because initView sorts SourceDateList and its listeners rely on adapter and
 * characterParser. Each change in the search box rebuilds the shown list from SourceDateList.
 */
package com.zaltavio.hbzy.chat.activity

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import com.zaltavio.hbzy.MySecurityInterceptActivity
import com.zaltavio.hbzy.R
import com.zaltavio.hbzy.chat.view.sortlistiview.CharacterParser
import com.zaltavio.hbzy.chat.view.sortlistiview.ClearEditText
import com.zaltavio.hbzy.chat.view.sortlistiview.PinyinComparator
import com.zaltavio.hbzy.chat.view.sortlistiview.SideBar
import com.zaltavio.hbzy.chat.view.sortlistiview.SortAdapter
import com.zaltavio.hbzy.chat.view.sortlistiview.SortModel
import com.zaltavio.hbzy.home.config.HomeConfigNavigator
import com.zaltavio.hbzy.newcontact.Employee
import com.zaltavio.hbzy.newcontact.EmployeeManager
import org.jetbrains.anko.startActivity
import java.util.Collections
import java.util.Locale

class ChatClubMemberListActivity : MySecurityInterceptActivity() {

    private var adapter: SortAdapter? = null//对汉字进行排序的适配器
    private var characterParser: CharacterParser? = null
    private lateinit var employeeList: List<Employee>
    private var sortListView: ListView? = null
    private var sideBar: SideBar? = null
    private var dialog: TextView? = null
    private var pinyinComparator: PinyinComparator? = null
    private var mClearEditText: ClearEditText? = null//搜索框
    private var btnBack: Button? = null

    /**
     * Holds every resolved member, and filtering never removes entries from it.
     */
    private lateinit var SourceDateList: MutableList<SortModel>//源联系人数据

    companion object {
        //安全 启动
        fun start(context: Context, userIds: List<String>?) {
            // A null or empty id list starts nothing, so the "memberIds" extra that initData reads
            // with !! is present when the activity comes from here.
            if (userIds == null || userIds.isEmpty()) {
                return
            }

            // The ids are copied into an ArrayList under the same key that initData reads back
            // with getStringArrayListExtra.
            context.startActivity<ChatClubMemberListActivity>("memberIds" to ArrayList(userIds))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_clubusers_sortlist)

        initData()
        initView()
    }

    private fun initData() {
        val memberIds = intent.getStringArrayListExtra("memberIds")!!
        // Ids for which findEmployee returns null are dropped, so the list can be shorter than the
        // ids passed in, or even empty.
        employeeList = memberIds.map { id -> EmployeeManager.ContactUtil.findEmployee(id) }.filterNotNull()

        characterParser = CharacterParser.getInstance();
        pinyinComparator = PinyinComparator();

        SourceDateList = filledData(employeeList)
    }

    private fun initView() {

        sideBar = findViewById<View>(R.id.clubmember_sidebar) as SideBar
        dialog = findViewById<View>(R.id.clubmember_letter_front_toast) as TextView
        btnBack = findViewById<View>(R.id.ibtnback) as Button
        btnBack!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                this@ChatClubMemberListActivity.finish()
            }
        })


        sideBar!!.setTextView(dialog)

        sideBar!!.setOnTouchingLetterChangedListener(object : SideBar.OnTouchingLetterChangedListener {
            override fun onTouchingLetterChanged(s: String) {
                //该字母首次出现的位置
                val position = adapter!!.getPositionForSection(s[0].toInt())
                if (position != -1) {
                    sortListView!!.setSelection(position)
                }

            }
        })

        sortListView = this.findViewById<View>(R.id.country_lvcountry) as ListView
        sortListView!!.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The position indexes the adapter's current list, which may be the filtered one.
                val sortModel = adapter!!.getItem(position) as SortModel

                val userId = sortModel.id
                // A member without a user id shows a toast instead of opening details. A null name
                // is passed on as an empty string.
                if (userId.isNullOrEmpty()) {
                    Toast.makeText(this@ChatClubMemberListActivity, "没有在通讯录找到该联系人", Toast.LENGTH_SHORT).show()
                    return
                }

                HomeConfigNavigator.openPersonDetails(this@ChatClubMemberListActivity, userId, sortModel.name ?: "")
            }
        }

        // The list is sorted before the adapter is built, so the first display is already in
        // pinyin order.
        Collections.sort(SourceDateList, pinyinComparator)
        adapter = SortAdapter(this, SourceDateList)
        sortListView!!.adapter = adapter


        mClearEditText = this.findViewById<View>(R.id.clubmember_clearEditText) as ClearEditText
        mClearEditText!!.addTextChangedListener(object : TextWatcher {

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                filterData(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable) {}
        })

    }


    private fun filledData(date: List<Employee>): MutableList<SortModel> {
        val mSortList = ArrayList<SortModel>()
        val count = date.size;


        for (i in 0..count-1) {
            val sortModel = SortModel()
            val employee = date[i]
            // Online employees get type "2" and all others get "1".
            sortModel.type = if(employee.isOnline) "2" else "1"
            sortModel.name = employee.name
            sortModel.id = employee.userId
            sortModel.phone = employee.phone

            //汉字转换成拼音
            val pinyin = characterParser!!.getSelling(date[i].name)
            // The first pinyin character, upper-cased, becomes the section letter. For example,
            // pinyin starting "zhang" gives "Z", while a digit or symbol falls to "#" below.
            var sortString = pinyin.substring(0, 1).toUpperCase(Locale.getDefault())

            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]".toRegex())) {
                sortModel.sortLetters = sortString.toUpperCase(Locale.getDefault())
            } else {
                sortModel.sortLetters = "#"
            }

            mSortList.add(sortModel)
        }
        return mSortList

    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     */
    private fun filterData(filterStr: String) {
        var filterDateList: MutableList<SortModel> = ArrayList()
        // An empty query uses SourceDateList itself rather than a copy, so the sort below reorders
        // the source list in place.
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = SourceDateList
        } else {
            filterDateList.clear()
            for (sortModel in SourceDateList) {
                val name = sortModel.name ?: continue

                // A member matches if the query appears anywhere in the raw name or if the name's
                // pinyin starts with it. For example, "zh" matches a name whose pinyin begins
                // "zhang".
                if (name.indexOf(filterStr)!=-1 || characterParser!!.getSelling(name).startsWith(filterStr)) {
                    filterDateList.add(sortModel)
                }
            }
        }

        // 根据a-z进行排序
        Collections.sort(filterDateList, pinyinComparator)
        // The filtered and re-sorted list is handed to the adapter in place of whatever it showed
        // before.
        adapter!!.updateListView(filterDateList)
    }


}
