/*
 * Reads an employee directory from an SQLCipher database: employees, their phone numbers,
 * organisation units and notices. Each lookup is a raw SQL query whose cursor is mapped, by column
 * position or by column name, into Employee, Unit, PhoneNumberItem or Notice objects. One shared
 * instance is reached through getInstance, and every query runs on the single database handle it
 * takes from RealmProvider. Some readers depend on the select-list order of the queries that feed
 * them: readEmployees pairs with getEmployeeByCode, and readEmployeeSummaries pairs with
 * searchEmployees and getEmployeesByOrgan. In debug mode each query logs its SQL and arguments
 * first, and every query method except queryMailContacts closes its cursor before returning.
 */
package com.zaltavio.hbzy;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.ixmelor.android.AppConfig;
import com.ixmelor.android.agents.RememberedUserAgent;
import com.ixmelor.android.util.Assert;
import com.ixmelor.android.util.StringUtils;
import com.zaltavio.realm.RealmProvider;
import com.zaltavio.hbzy.contact.Employee;
import com.zaltavio.hbzy.contact.Unit;
import com.zaltavio.hbzy.contact.adapter.PhoneNumberItem;
import com.zaltavio.hbzy.notice.Notice;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

import timber.log.Timber;

/**
 * 员工、单位数据访问对象
 */
public class EmployeeDao {
	/**
	 * Shared instance, created lazily by the first getInstance call and returned unchanged by
	 * every later call.
	 */
	private static EmployeeDao instance;
	private static boolean forceRefresh = true;
	/**
	 * Selects the same columns, in the same order, as employeeSimpleQuerySql; this one reads the
	 * t_ tables and the other reads the s_ tables.
	 */
	private String employeeQuerySql = "select e._id , e.cname , e.mobile , e.telephone , e.homephone , e.shortphone , e.tname , e.email , e.officeaddress"
			+ " , e.dpname , e.fname , e.sname , fnum , e.snum , e.favour , e.uid , u.cname UCNAME , u.pname from t_employee e , t_unit u , t_organizational o";
	private String employeeSimpleQuerySql = "select e._id , e.cname , e.mobile , e.telephone , e.homephone , e.shortphone , e.tname , e.email , e.officeaddress"
			+ " , e.dpname , e.fname , e.sname , fnum , e.snum , e.favour , e.uid , u.cname UCNAME , u.pname from s_employee e , s_unit u ";
	// 员工职位信息综合查询 , 组织机构
	private String organEmployeeQuerySql = "SELECT e.UID, e.DPID, e.CNAME, e.MOBILE, e.EMAIL, e.SHORTPHONE, e.OFFICEADDRESS,u.FNAME "
			+ ",u.CNAME UCNAME, GROUP_CONCAT(p.POSITION_NAME) PONAME "
			+ "FROM B_ORGANIZATIONAL o INNER JOIN B_EMPLOYEE e on o.UID = e.UID "
			+ "INNER JOIN B_POSITION p on o.POSITION_ID = p.POSITION_ID  "
			+ "INNER JOIN B_UNIT u on o.DPID = u.DPID "
			+ "WHERE 1 = 1 AND o.STATUS = '1' AND o.ENABLED = 1 AND e.VISIBLE = '1' AND e.ENABLED = 1 AND p.ENABLED = 1 AND u.DPID <> '9901' AND u.ENABLED = 1 ";

	private boolean loaded = false;
	/**
	 * Set once in the constructor; every query method in this class runs against this handle.
	 */
	private SQLiteDatabase database;

	protected EmployeeDao(SQLiteOpenHelper dbHelper) {
		// The handle comes from RealmProvider, so the dbHelper argument does not decide which
		// database is used.
		database= RealmProvider.getDatabase();
	}

	public static EmployeeDao getInstance(SQLiteOpenHelper dbHelper) {
		// A null helper fails here, even when an instance already exists.
		Assert.notNull(dbHelper);
		if (instance == null) {
			// Only the first call builds the DAO; later calls get that same object, whatever
			// helper they pass.
			instance = new EmployeeDao(dbHelper);
		}
		return instance;
	}

	// 判断参数是否是数字类型
	public static boolean isNumeric(String str){
		// matches() has to cover the whole string, so only strings made entirely of ASCII digits
		// pass, and the empty string passes as well because of the star. For example, "0571" gives
		// true and "057a" gives false.
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(str);
		if( !isNum.matches() ){
			return false;
		}
		return true;
	}

	// 模糊查询通讯录的email
	public Cursor queryMailContacts(String pname){
		// 处理pname有"_"时本身接参数也要加逃出符
		if(pname.contains("_")){
			// LIKE treats "_" as a one-character wildcard. Prefixing it with a backslash, which
			// the query declares as its ESCAPE character, makes an underscore in the input match
			// only a literal underscore. pname must not be null.
			pname = pname.replace("_","\\_");
		}

		// AID is aliased to _id, the column name Android cursor adapters require. Only in-use
		// employees with a non-empty email are returned, one row per empCode, ordered by AID and
		// capped at 50 rows.
		String sql="SELECT E.PNAME,E.EMAIL,E.AID _id,f.organAlias FROM t_employee E,t_employee_deptment d,t_deptment f WHERE E.empCode=d.empCode " +
				"and f.organId = d.organId and E.INUSE=1   " +
				"and E.EMAIL IS NOT NULL  AND E.EMAIL <> '' " +
				"and (E.EMAIL like ? ESCAPE '\\'  OR E.PNAME like ? ESCAPE '\\' " +
				" OR E.FNAME like ? ESCAPE '\\' OR E.SNAME like ? ESCAPE '\\' ) " +
				" group by E.empcode ORDER BY E.AID limit 50";
		// The same prefix pattern is bound to all four LIKE placeholders, so "zh" matches any
		// email, PNAME, FNAME or SNAME that starts with "zh".
		String[] pname_array = new String[]{pname+"%",pname+"%",pname+"%",pname+"%"};
		if(AppConfig.isDebug()){
			logSql(sql, pname_array);
		}
		// The cursor is returned open; the caller owns it and must close it.
		return database.rawQuery(sql,pname_array);
	}

	/**
	 * Builds an ORDER BY that puts NULLs of the first column last. For example, "STRUORDER" gives
	 * " order by case when STRUORDER is null then 1 else 0 end  , STRUORDER ". At least one column
	 * is required, because order[0] is read before the loop.
	 */
	private String buildOrderBy(String... order) {
		StringBuffer sb = new StringBuffer(" order by case when ");
		sb.append(order[0]);
		sb.append(" is null then 1 else 0 end ");
		for (int i = 0; i < order.length; i++) {
			sb.append(" , ").append(order[i]);
		}
		return sb.append(" ").toString();
	}

    /**
     * 获取10条通知公告
     */
	public List<Notice> getNoticesByType(String type) {
		List<Notice> result = null;
		Cursor c = null;
		try {
			// Takes the ten most recent rows of the given datatype, newest datatime first.
			String sql = "select * from T_GGTABLE where datatype = ? order by datatime desc LIMIT 10 ";
			String[] selectionArgs = new String[]{type};
			if (AppConfig.isDebug()) {
				logSql(sql, selectionArgs);
			}
			c = database.rawQuery(sql, selectionArgs);
			result = readNotices(c);
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		return result;
	}

	/**
	 * Maps the notice columns by position: column 0 is skipped, and columns 1 to 7 go to column1
	 * through column7. With "select *", this follows the table's own column order. The cursor is
	 * left open for the caller.
	 */
	public List<Notice> readNotices(Cursor cursor) {
		List<Notice> list = new ArrayList<Notice>();
		while (cursor.moveToNext()) {
		Notice item = new Notice();
		item.setColumn1(cursor.getString(1));
		item.setColumn2(cursor.getString(2));
		item.setColumn3(cursor.getString(3));
		item.setColumn4(cursor.getString(4));
		item.setColumn5(cursor.getString(5));
		item.setColumn6(cursor.getString(6));
		item.setColumn7(cursor.getString(7));
		list.add(item);
	}
		return list;
	}

	/**
	 * 获取具体员工
	 * @param empCode
	 * @return
	 */
	public Employee getEmployeeByCode(String empCode) {

		// The select-list order is part of the contract with readEmployees, which reads by index:
		// 0 mobile, 1 pName, 2 email, 3 empCode, 4 address, 6 organAlias, 7 weixinid, 8 wxstate, 9
		// fname, 10 sname, 11 headImg, 12 tel. GROUP BY keeps one row when the employee belongs to
		// several departments.
		String sql = "select e.mobile,e.pName,e.email,e.empCode,e.oaddress address," +
				"t.organId ,t.organAlias," +
				"e.weixinid,e.wxstate,e.fname,e.sname,e.headImg ," +
				"e.oTel tel    from t_employee e,t_deptment t ,t_employee_deptment d  " +
				"where 1=1  and e.inuse=1 and d.inUse=1 and e.empCode=d.empCode  and " +
				"d.organId=t.organId and e.empCode=?  GROUP BY e.empCode";
		String[] selectionArgs = new String[]{empCode};
		Cursor c = null;
		Employee emp = null;
		if (AppConfig.isDebug()) {
			logSql(sql, selectionArgs);
		}
		try {
			c = database.rawQuery(sql, selectionArgs);
			// The phone list is loaded first, but it is attached only when the employee row is
			// found.
			List<PhoneNumberItem> phones = getPhoneList(empCode);
			List<Employee> list = readEmployees(c);
			if (list != null && list.size() > 0) {
				emp = list.get(0);
				emp.setPhonelist(phones);
			} else {
				// A missing or inactive employee yields an empty Employee instead of null, so
				// callers never get null here.
				emp = new Employee();
			}

		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		return emp;
	}

	/**
	 * 获取员工电话列表
	 * @param empCode
	 * @return
	 */
	public List<PhoneNumberItem> getPhoneList(String empCode) {
		Cursor c = null;
		String sql = "SELECT ID,TEL,ISDEFAUL,TELSTATE ,MOBILESTATE " +
				"FROM T_TEL WHERE EMPCODE=? ";
		String[] selectionArgs = new String[]{empCode};
		if (AppConfig.isDebug()) {
			logSql(sql, selectionArgs);
		}
		// Rows go through readPhones, which keeps only numbers whose TELSTATE is 1.
		c = database.rawQuery(sql, selectionArgs);
		List<PhoneNumberItem> result = readPhones(c);
		if (c != null && !c.isClosed()) {
			c.close();
		}
		return result;
	}

	/**
	 * 根据电话号码查找员工
	 * @param phone
	 * @return
	 */
	public List<Employee> searchEmployeesByPhone(String phone, Context context) {
		// The signed-in user's mobile is looked up before the input is checked, so a remembered
		// user must exist even for input that returns null.
		String mobile = RememberedUserAgent.getInstance(context).getUser().getMobile();
		List<Employee> employees = new ArrayList<Employee>();
		// Returns null, not an empty list, for blank input; phone.substring(0,1) below relies on
		// at least one character.
		if (!StringUtils.hasText(phone) || phone.length() == 0) {
			return null;
		}
		String sql = "";
		int len = phone.length();
		String intPhone = phone.substring(0,1);
		// Exactly 11 characters starting with "1" is treated as a mobile number and matched
		// exactly. Any other length-11 input falls through to the landline branch.
		if( len == 11 && "1".equals(intPhone) ){//手机
			sql = "SELECT t.UID,t.DPID,t.CNAME,t.MOBILE,t.EMAIL,t.SHORTPHONE,t.OFFICEADDRESS,t.TELEPHONE,t.SNAME,t.FNAME,t.HOMEPHONE,  t.UCNAME,t.UPNAME, t.UCNAME  FROM " +
					"(SELECT e.UID, o.DPID, e.CNAME, e.MOBILE, e.EMAIL, e.SHORTPHONE, " +
					"    e.OFFICEADDRESS,e.TELEPHONE,  u.CNAME UCNAME,u.PNAME UPNAME," +
					"e.SNAME,e.FNAME,e.HOMEPHONE, " +
					"    o.SORTNO,o.IS_DEFAULT " +
					"  FROM B_ORGANIZATIONAL o INNER JOIN B_EMPLOYEE e on o.UID = e.UID AND e.VISIBLE = '1' " +
					"AND e.ENABLED = 1  " +
					"INNER JOIN B_UNIT u on o.DPID = u.DPID AND u.DPID <> '9901' AND u.ENABLED = 1   " +
					"WHERE 1 = 1  " +
					"AND o.STATUS = '1' AND o.ENABLED = 1   " +
					"AND e.DPID = o.DPID and ";
			sql+=" e.mobile = ? ";

		}else if( len > 7 && len < 14 ){//座机带区号
			int d_len = 7;
			sql = "SELECT t.UID,t.DPID,t.CNAME,t.MOBILE,t.EMAIL,t.SHORTPHONE,t.OFFICEADDRESS,t.TELEPHONE,t.SNAME,t.FNAME,t.HOMEPHONE,  t.UCNAME,t.UPNAME, t.UCNAME  FROM " +
					"(SELECT e.UID, o.DPID, e.CNAME, e.MOBILE, e.EMAIL, e.SHORTPHONE, " +
					"    e.OFFICEADDRESS,e.TELEPHONE,  u.CNAME UCNAME,u.PNAME UPNAME," +
					"e.SNAME,e.FNAME,e.HOMEPHONE, " +
					"    o.SORTNO,o.IS_DEFAULT " +
					"  FROM B_ORGANIZATIONAL o INNER JOIN B_EMPLOYEE e on o.UID = e.UID AND e.VISIBLE = '1' " +
					"AND e.ENABLED = 1  " +
					"INNER JOIN B_UNIT u on o.DPID = u.DPID AND u.DPID <> '9901' AND u.ENABLED = 1   " +
					"WHERE 1 = 1  " +
					"AND o.STATUS = '1' AND o.ENABLED = 1   " +
					"AND e.DPID = o.DPID and ";
			// Only the last seven digits are matched. For example, "01012345678" (length 11)
			// becomes the pattern "%2345678", so any stored number ending in 2345678 matches,
			// whatever its area code.
			sql+="replace(e.telephone,'-','') like ? ";
			// 只按号码末7位模糊匹配
			phone = "%" + phone.substring(len - d_len, len);
		}else if( len < 7 ){//短号
			sql = "SELECT t.UID,t.DPID,t.CNAME,t.MOBILE,t.EMAIL,t.SHORTPHONE,t.OFFICEADDRESS,t.TELEPHONE,t.SNAME,t.FNAME,t.HOMEPHONE,  t.UCNAME,t.UPNAME, t.UCNAME  FROM " +
					"(SELECT e.UID, o.DPID, e.CNAME, e.MOBILE, e.EMAIL, e.SHORTPHONE, " +
					"    e.OFFICEADDRESS,e.TELEPHONE,  u.CNAME UCNAME,u.PNAME UPNAME," +
					"e.SNAME,e.FNAME,e.HOMEPHONE, " +
					"    o.SORTNO,o.IS_DEFAULT " +
					"  FROM B_ORGANIZATIONAL o INNER JOIN B_EMPLOYEE e on o.UID = e.UID AND e.VISIBLE = '1' " +
					"AND e.ENABLED = 1  " +
					"INNER JOIN B_UNIT u on o.DPID = u.DPID AND u.DPID <> '9901' AND u.ENABLED = 1   " +
					"WHERE 1 = 1  " +
					"AND o.STATUS = '1' AND o.ENABLED = 1   " +
					"AND e.DPID = o.DPID and ";
			sql+="e.shortphone = ? ";
			StringUtils.hasText(mobile);

		}else{
			return null;
		}
		// Closes the inner query that each branch began. Inside, default assignments sort before
		// others and then by SORTNO. Outside, GROUP BY t.UID gives one row per person, and the
		// final ORDER BY sorts those rows by IS_DEFAULT and SORTNO.
		sql+= " ORDER BY CASE WHEN o.IS_DEFAULT = 1 THEN 0 ELSE 1 END,o.SORTNO) " +
				"t GROUP BY t.UID  ORDER BY t.IS_DEFAULT,t.SORTNO";
		String[] selectionArgs = new String[]{phone};

		if(AppConfig.isDebug()){
			logSql(sql,selectionArgs);
		}

		Cursor c = database.rawQuery(sql, new String[]{phone});
		// Each match becomes an Employee carrying only name, unit name, unit id and parent name;
		// tName is set to an empty string.
		if(c.getCount() > 0){
			while (c.moveToNext()) {
				Employee emp = new Employee();
				emp.setName(c.getString(c.getColumnIndex("CNAME")));
				emp.setDpName(c.getString(c.getColumnIndex("UCNAME")));
				emp.setDpID(c.getString(c.getColumnIndex("DPID")));
				emp.settName("");
				emp.setpName(c.getString(c.getColumnIndex("UPNAME")));
				employees.add(emp);
			}
		}
		c.close();
		return employees;
	}

	/**
	 * 搜索员工
	 * 
	 * @param criteria
	 * @return
	 */
	public List<Employee> searchEmployees(String criteria,String tel) {
		StringBuilder sql = null;
		String args[] = null;
		// A null or empty criteria leaves sql null, which returns an empty list below.
		if (criteria != null && criteria.length() != 0) {
			// An all-digit criteria searches phone numbers: any T_TEL row containing it matches,
			// and at most 50 results come back.
			if( isNumeric(criteria) )//如果为数字
			{
				sql = new StringBuilder("SELECT A.UID,A.CNAME,A.TELEPHONE,A.MOBILE,A.EMAIL,A.MOBILESTATE,A.DPID,A.EDPID,A.UPNAME,A.UCNAME,A.TELSTATE,A.SNAME ,A.EMPORDER " +
						" FROM   (SELECT E.EMPCODE UID,E.PNAME CNAME,E.TEL TELEPHONE,L.TEL MOBILE,E.EMAIL EMAIL,E.MOBILESTATE ," +
						" D.ORGANID DPID,D.PARENTID EDPID ,D.ORGANALIAS UPNAME,D.ORGANALIAS UCNAME ,T.ISDEFAULT ISDEFAULT,L.TELSTATE, E.SNAME,E.EMP_ORDER EMPORDER " +
						" FROM T_EMPLOYEE_DEPTMENT T " +
						" INNER JOIN T_DEPTMENT D ON T.ORGANID=D.ORGANID  " +
						" INNER JOIN T_EMPLOYEE E ON T.EMPCODE=E.EMPCODE  " +
						" INNER JOIN T_TEL L ON T.EMPCODE=L.EMPCODE " +
						"WHERE 1=1 AND L.TEL LIKE ? " +
						"AND T.INUSE=1 AND D.DEPTTYPECODE=0 AND D.INUSE=1 " +
						" AND E.INUSE=1 )A " +
						"GROUP BY A.UID,A.CNAME,A.MOBILE,A.EMAIL,A.MOBILESTATE,A.TELEPHONE,A.DPID,A.EDPID,A.UPNAME,A.UCNAME,A.TELSTATE,A.SNAME,A.EMPORDER " +
						" ORDER BY A.EMPORDER,A.SNAME asc LIMIT 50");
				args = new String[]{"%" + criteria + "%"};
			}else{
				// This branch fills TELEPHONE from E.OTEL, while the numeric branch uses E.TEL.
				// Both keep the column order that readEmployeeSummaries expects.
				sql = new StringBuilder("SELECT " +
						"A.UID,A.CNAME,A.TELEPHONE,A.MOBILE,A.EMAIL,A.MOBILESTATE,A.DPID,A.EDPID,A.UPNAME,A.UCNAME,A.TELSTATE  ,A.SNAME ,A.EMPORDER " +
						"FROM   (SELECT E.EMPCODE UID,E.PNAME CNAME,E.OTEL TELEPHONE,L.TEL MOBILE,E.EMAIL EMAIL,E.MOBILESTATE ," +
						" D.ORGANID DPID,D.PARENTID EDPID ,D.ORGANALIAS UPNAME,D.ORGANALIAS UCNAME ,T.ISDEFAULT ISDEFAULT,L.TELSTATE , E.SNAME ,E.EMP_ORDER EMPORDER " +
						" FROM T_EMPLOYEE_DEPTMENT T   INNER JOIN T_DEPTMENT D ON T.ORGANID=D.ORGANID " +
						" INNER JOIN T_EMPLOYEE E ON T.EMPCODE=E.EMPCODE  INNER JOIN T_TEL L ON T.EMPCODE=L.EMPCODE  " +
						" WHERE 1=1 AND (E.PNAME LIKE ?  OR E.FNAME LIKE ? OR E.SNAME LIKE ? ) " +
						"  AND T.INUSE=1 AND D.DEPTTYPECODE=0 AND D.INUSE=1 " +
						" AND E.INUSE=1 " +
						" AND L.isdefaul=1)A " +
						"GROUP BY A.UID,A.CNAME,A.MOBILE,A.EMAIL,A.MOBILESTATE,A.TELEPHONE,A.DPID,A.EDPID,A.UPNAME,A.UCNAME,A.TELSTATE,A.SNAME,A.EMPORDER  " +
						"  ORDER BY A.EMPORDER ,A.SNAME asc  ");
				args = new String[] { "%" + criteria + "%", "%" + criteria + "%", "%" + criteria + "%"};
			}
		}
		if (sql == null) {
			return new ArrayList<Employee>();
		}
		if (AppConfig.isDebug()) {
			logSql(sql.toString(), args);
		}
		Cursor cursor = database.rawQuery(sql.toString(), args);
		List<Employee> employees = readEmployeeSummaries(cursor);
		cursor.close();
		return employees;
	}


	/**
	 * Writes the SQL and its arguments to the debug log. Callers invoke it only when
	 * AppConfig.isDebug() is true.
	 */
	private void logSql(String sql, String[] args) {
		Timber.d("sql:" + sql);
		if (args != null && args.length > 0) {
			StringBuilder builder = new StringBuilder();
			for (String arg : args) {
				builder.append(arg).append(", ");
			}
			Timber.d("args: " + builder.toString());
		}
	}

	/**
	 * 读请查询结果
	 * 
	 * @param cursor
	 * @return
	 */
	private List<Employee> readEmployees(Cursor cursor) {
		List<Employee> items = new ArrayList<Employee>();
		while (cursor.moveToNext()) {
			Employee item = new Employee();
			item.setEmail(cursor.getString(2));
			item.setfName(cursor.getString(9));
			item.setfNum("");
			item.setHomePhone("");
			item.setMobile(cursor.getString(0));
			item.setDpName(cursor.getString(6));
			item.setTelePhone(cursor.getString(12));
			item.setShortPhone("");
			item.setName(cursor.getString(1));
			item.setOfficeAddress(cursor.getString(4));
			item.setsName(cursor.getString(10));
			item.setsNum("");
			item.settName("");
			item.setpName("");
			item.setFavour(0);
			item.setUid(cursor.getString(3));
			item.setLocale("");
			item.setWeixinid(cursor.getString(7));
			item.setWxstate(cursor.getInt(8));
			item.setHeadimage(cursor.getString(11));
			items.add(item);
		}
		return items;
	}

	/**
	 * Expects the column order UID, CNAME, TELEPHONE, MOBILE, EMAIL, MOBILESTATE, DPID, EDPID,
	 * UPNAME, UCNAME, TELSTATE, SNAME, EMPORDER, shared by searchEmployees and
	 * getEmployeesByOrgan. Reordering either query's select list breaks this mapping.
	 */
	private List<Employee> readEmployeeSummaries(Cursor cursor) {
		List<Employee> items = new ArrayList<Employee>();
		while (cursor.moveToNext()) {
			Employee item = new Employee();
			item.setUid(cursor.getString(0));
			item.setName(cursor.getString(1));
			// pName takes index 9, UCNAME; index 8, UPNAME, is not read. parentId comes from EDPID
			// at index 7.
			item.setpName(cursor.getString(9));//单位机构
			item.setShortPhone("");
			item.setMobile(cursor.getString(3));
			item.setEmail(cursor.getString(4));
			item.setParentId(cursor.getString(7));
			item.settName("");
			item.setfName("");
			item.setsName("");
			item.setOfficeAddress("");
			item.setHomePhone("");
			item.setTelePhone(cursor.getString(2));
			item.setDpID(cursor.getString(6));
			item.setEmpMobileState(cursor.getString(5));
			items.add(item);
		}
		return items;
	}

	/**
	 * Maps the getPhoneList columns ID, TEL, ISDEFAUL, TELSTATE and MOBILESTATE by index into
	 * type, number, status, level and sort index. Rows whose TELSTATE is not 1 are dropped.
	 */
	private List<PhoneNumberItem> readPhones(Cursor c) {
		List<PhoneNumberItem> result = new ArrayList<PhoneNumberItem>();
		while (c.moveToNext()) {
			PhoneNumberItem pitem = new PhoneNumberItem();
			if(c.getInt(3)==1){//只取对外显示的号码
				pitem.setType(c.getInt(0));
				pitem.setNumber(c.getString(1));
				pitem.setStatus(c.getInt(2));
				pitem.setLevel(c.getInt(3));
				pitem.setSortIndex(c.getInt(4));
				result.add(pitem);
			}
		}
		return result;
	}

	/**
	 * 根据单位 ID 找出所有属于此单位的员工
	 *
	 * @param pUnitId 单位 ID
	 * @return
	 */
	public List<Employee> getEmployeesByOrgan(String pUnitId) {
		List<Employee> employees = new ArrayList<Employee>();
		// The left join on the default phone (ISDEFAUL = 1) keeps employees that have no default
		// number; for them MOBILE and TELSTATE are null. Results are ordered by EMP_ORDER, then
		// SNAME.
		String sql = "SELECT   A.UID,   A.CNAME,  A.TELEPHONE,  TEL2.TEL      AS MOBILE,   A.EMAIL," +
				"  A.MOBILESTATE,  A.DPID,  A.EDPID,  A.UPNAME,  A.UCNAME,  TEL2.TELSTATE AS TELSTATE," +
				"  A.SNAME,  A.EMPORDER  " +
				"FROM   " +
				"(SELECT      E.EMPCODE    UID,     E.PNAME      CNAME,     E.OTEL       TELEPHONE,     " +
				"E.EMAIL      EMAIL,     E.MOBILESTATE,     E.EMP_ORDER  EMPORDER,     E.SNAME      SNAME,     " +
				"D.ORGANID    DPID,     D.PARENTID   EDPID,     D.ORGANALIAS UPNAME,     " +
				"D.ORGANALIAS UCNAME,     T.ISDEFAULT  ISDEFAULT   " +
				"FROM T_EMPLOYEE_DEPTMENT T, T_DEPTMENT D, T_EMPLOYEE E   " +
				"WHERE 1 = 1         " +
				"AND T.ORGANID = ?         " +
						"AND T.INUSE = 1         " +
						"AND T.EMPCODE = E.EMPCODE         " +
						"AND D.ORGANID = T.ORGANID         " +
						"AND T.EMPCODE = E.EMPCODE         " +
						"AND E.INUSE = 1  " +
						") AS A LEFT JOIN T_TEL TEL2 ON TEL2.EMPCODE = A.UID AND TEL2.ISDEFAUL = 1 " +
						"ORDER BY A.EMPORDER, A.SNAME ASC";
		String[] selectionArgs = new String[]{pUnitId};
		if (AppConfig.isDebug()) {
			logSql(sql, selectionArgs);
		}
		Cursor c = database.rawQuery(sql, selectionArgs);
		// This works only because the select list matches the column order readEmployeeSummaries
		// reads.
		employees = readEmployeeSummaries(c);
		if (c != null && !c.isClosed()) {
			c.close();
		}
		return employees;
	}

	/**
	 * 通过人员 UID 查询出其所在的单位
	 *
	 * @param code
	 * @return unit
	 */
	public List<Unit> getUnitsForEmployee(String code) {
		List<Unit> units = new ArrayList<Unit>();
		Cursor c = null;
		// Only active unit links and units with DEPTTYPECODE 0 are returned. FNAME is ORGANALIAS
		// again, so each Unit's name and fName hold the same text.
		String sql = "SELECT D.ORGANID DPID,D.ORGANALIAS CNAME," +
				"D.PARENTID PARENT_DPID,D.ORGANALIAS FNAME FROM T_DEPTMENT D,T_EMPLOYEE_DEPTMENT T " +
				"WHERE T.EMPCODE=? AND T.ORGANID=D.ORGANID AND T.INUSE=1 AND D.INUSE=1 AND D.DEPTTYPECODE=0  ";
		String[] selectionArgs = new String[]{code};
		if (AppConfig.isDebug()) {
			logSql(sql, selectionArgs);
		}
		c = database.rawQuery(sql, selectionArgs);
		while (c.moveToNext()) {
			String uid = c.getString(c.getColumnIndex("CNAME"));
			String dpId = c.getString(c.getColumnIndex("DPID"));
			String fName = c.getString(c.getColumnIndex("FNAME"));
			String parentDpid = c.getString(c.getColumnIndex("PARENT_DPID"));
			Unit item = new Unit(dpId, uid, fName);
			item.setParent_dpid(parentDpid);
			units.add(item);
		}
		if (c != null && !c.isClosed()) {
			c.close();
		}
		return units;
	}

	/**
	 * 通过单位 dpid 获取对应单位名
	 *
	 * @param unitId
	 * @return
	 */
	public String getUnitName(String unitId) {
		String unitName = null;
		// Null or empty ids return null without querying.
		if (TextUtils.isEmpty(unitId)) {
			return unitName;
		}
		Cursor c = null;
		try {
			String sql = "SELECT ORGANALIAS from T_DEPTMENT WHERE ORGANID == ? ";
			String[] selectionArgs = new String[]{unitId};
			if (AppConfig.isDebug()) {
				logSql(sql, selectionArgs);
			}
			c = database.rawQuery(sql, new String[]{unitId});
			// If several rows match, the last one read wins.
			while (c.moveToNext()) {
				unitName = c.getString(c.getColumnIndex("ORGANALIAS"));
			}
		} catch (Throwable e) {
			return unitName;
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();

			}
		}
		return unitName;
	}

	/**
	 * 获取顶级列表
	 * @return
	 */
	public List<?> getTopLevelUnits() {
		List<Unit> units = new ArrayList<Unit>();
		Cursor c = null;
		String where = "inUse=1 AND DEPTTYPECODE=0 ";
		// Top-level units are those whose PARENTID is "1". They are ordered by STRUORDER, with
		// NULL STRUORDER placed last by buildOrderBy.
		String sql = "SELECT ORGANALIAS CNAME,ORGANID DPID FROM T_DEPTMENT WHERE  PARENTID=? AND " + where
				+ buildOrderBy(new String[]{"STRUORDER"});
		String[] selectionArgs = new String[]{"1"};
		if (AppConfig.isDebug()) {
			logSql(sql, selectionArgs);
		}
		c = database.rawQuery(sql, new String[]{"1"});
		try {
			while (c.moveToNext()) {
				String uid = c.getString(c.getColumnIndex("CNAME"));
				String dpId = c.getString(c.getColumnIndex("DPID"));
				Unit item = new Unit(dpId, uid);
				units.add(item);
			}
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		return units;
	}

	/**
	 * 获得下级单位列表
	 * @param organid
	 * @return
	 */
	public List<Unit> getChildUnits(String organid) {
		List<Unit> units = new ArrayList<Unit>();
		Cursor c = null;
		// Unlike getTopLevelUnits, this sorts plainly on STRUORDER, so in SQLite any NULL values
		// come first.
		String where = "PARENTID=? AND INUSE=1 AND DEPTTYPECODE=0";
		String sql = "SELECT ORGANALIAS CNAME,ORGANID DPID, PARENTID PARENT_DPID FROM T_DEPTMENT WHERE 1=1 and "
				+ where + " ORDER BY STRUORDER";
		String[] selectionArgs = new String[]{organid};
		if (AppConfig.isDebug()) {
			logSql(sql, selectionArgs);
		}
		c = database.rawQuery(sql, new String[]{organid});
		while (c.moveToNext()) {
			String uid = c.getString(c.getColumnIndex("CNAME"));
			String dpId = c.getString(c.getColumnIndex("DPID"));
			Unit item = new Unit(dpId, uid);
			units.add(item);
		}
		if (c != null && !c.isClosed()) {
			c.close();
		}
		return units;
	}

	/**
	 * 根据单位ID获取单位信息
	 * @param organid
	 * @return
	 */
	public List<Unit> getUnit(String organid) {
		List<Unit> units = new ArrayList<Unit>();
		Cursor c = null;
		// The result is a list because it is built from a cursor; it is empty when the unit is
		// inactive, missing or has a DEPTTYPECODE other than 0.
		String sql = "SELECT D.ORGANID DPID,D.ORGANALIAS CNAME," +
				"D.PARENTID PARENT_DPID FROM T_DEPTMENT D WHERE D.ORGANID=? AND D.INUSE=1 AND D.DEPTTYPECODE=0  " +
				"ORDER BY D.STRUORDER";
		String[] selectionArgs = new String[]{organid};
		if (AppConfig.isDebug()) {
			logSql(sql, selectionArgs);
		}
		c = database.rawQuery(sql, new String[]{organid});
		while (c.moveToNext()) {
			String uid = c.getString(c.getColumnIndex("CNAME"));
			String dpId = c.getString(c.getColumnIndex("DPID"));
			String parentDpid = c.getString(c.getColumnIndex("PARENT_DPID"));
			Unit item = new Unit(dpId, uid);
			item.setParent_dpid(parentDpid);
			units.add(item);
		}
		if (c != null && !c.isClosed()) {
			c.close();
		}
		return units;
	}

	/**
	 * 获取单位和员工列表,首先展示单位，其次展示员工
	 * @param organid
	 * @return
	 */
	public List<?> getChildUnitsAndEmployees(String organid) {
		// Sets the shared static flag to true on every call; the flag is shared by all instances.
		forceRefresh = true;
		List<Object> result = new ArrayList<Object>();
		List<Employee> employees = this.getEmployeesByOrgan(organid);
		List<Unit> units = this.getChildUnits(organid);
		// Units are added before employees, so callers can tell the types apart by position or
		// with instanceof.
		if (units != null) {
			for (Unit unit : units) {
				result.add(unit);
			}
		}
		if (employees != null) {
			for (Employee employee : employees) {
				result.add(employee);
			}
		}
		return result;
	}

	/**
	 * 拿到某个人的所有单位信息
	 * @param empCode
	 * @return
	 */
	public List<Employee> getEmployeeUnits(String empCode, String type) {
		List<Employee> employees = new ArrayList<Employee>();
		// Only the employee's default, active unit links (isDefault=1) are returned, each as an
		// Employee carrying just the unit id and name.
		String where = "1=1 and t.empCode=? and t.inuse=1 and t.isDefault=1";
		String sql = "SELECT t.organId DPID,d.organAlias UNAME from t_employee_deptment t " +
				"INNER JOIN t_deptment d on t.organId=d.organId and d.inuse=1 where "+where;
		String[] selectionArgs = new String[]{empCode};
		if (AppConfig.isDebug()) {
			logSql(sql, selectionArgs);
		}
		Cursor c = database.rawQuery(sql, new String[]{empCode});
		while (c.moveToNext()) {
			String uname = c.getString(c.getColumnIndex("UNAME"));
			String dpID = c.getString(c.getColumnIndex("DPID"));
			Employee employee = new Employee();
			employee.setDpID(dpID);
			employee.setDpName(uname);
			employee.settName("");
			employees.add(employee);
		}
		if (!c.isClosed()) {
			c.close();
		}
		return employees;
	}
}
