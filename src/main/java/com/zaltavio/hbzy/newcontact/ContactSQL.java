/*
 * Holds the fixed SQL text for the contact directory, which reads the department table T_DEPTMENT,
 * the employee table T_EMPLOYEE, the employee-department link table T_EMPLOYEE_DEPTMENT and the
 * phone table t_tel, and hands statements out through final getters. Every department query
 * aliases its columns to organizationId, parentId and organizationName. Every employee query
 * returns the same thirteen columns from EMPCODE to EMP_ORDER, so a row mapper written for either
 * shape fits every statement of that shape. Callers bind the ? placeholders in the order they
 * appear, and one statement also carries a %s slot that String.format must fill before binding.
 */
package com.zaltavio.hbzy.newcontact;

/**
 * The class is abstract but has no abstract methods, so only subclass instances exist. Every field
 * is final and set when the object is built, so every instance holds the same strings, and the
 * final getters cannot be overridden.
 */
public abstract class ContactSQL {

    /**
     * Looks up one active department by ORGANID. The %s after the inUse test is a format slot, so
     * the text must pass through String.format before it is prepared, for example
     * String.format(sql, " AND DEPTTYPECODE=0") to narrow the match. Left unformatted, the literal
     * %s would be sent as SQL.
     */
    private final String currentDepartmentSql = "\n" +
            "    SELECT\n" +
            "      ORGANID    organizationId,\n" +
            "      PARENTID   parentId,\n" +
            "      ORGANALIAS organizationName\n" +
            "    FROM T_DEPTMENT\n" +
            "    WHERE ORGANID = ? AND inUse = 1 %s\n" +
            "    ";

    /**
     * Lists the active direct children of the department bound to the single ?, keeps only rows
     * with DEPTTYPECODE=0 and orders them by STRUORDER so siblings come back in structure order.
     * The WHERE 1=1 prefix does not change the result.
     */
    private final String childDepartmentSql = "\n" +
            "    SELECT\n" +
            "      ORGANID organizationId ,\n" +
            "      PARENTID parentId,\n" +
            "      ORGANALIAS organizationName\n" +
            "    FROM T_DEPTMENT\n" +
            "    WHERE 1=1 and PARENTID=? AND INUSE=1 AND DEPTTYPECODE=0\n" +
            "    ORDER BY STRUORDER\n" +
            "    ";

    /**
     * Matches ORGANID itself rather than PARENTID and has no DEPTTYPECODE filter, so it returns
     * the active department whatever its type code. ORDER BY only matters if more than one row
     * shares that ORGANID.
     */
    private final String organizationSql = "\n" +
            "     SELECT\n" +
            "         ORGANID organizationId ,\n" +
            "         PARENTID parentId,\n" +
            "         ORGANALIAS organizationName\n" +
            "     FROM T_DEPTMENT\n" +
            "     WHERE ORGANID=? AND INUSE=1\n" +
            "     ORDER BY STRUORDER\n" +
            "    ";

    /**
     * Joins link rows to departments to find every department an employee code belongs to. Both
     * the link row and the department must have INUSE=1, and the department must have
     * DEPTTYPECODE=0, so an employee in two such departments yields two rows.
     */
    private final String departmentByEmployeeSql = "\n" +
            "     SELECT\n" +
            "         D.ORGANID organizationId,\n" +
            "         D.PARENTID parentId,\n" +
            "         D.ORGANALIAS organizationName\n" +
            "     FROM T_DEPTMENT D,T_EMPLOYEE_DEPTMENT T\n" +
            "     WHERE T.EMPCODE=? AND T.ORGANID=D.ORGANID AND T.INUSE=1 AND D.INUSE=1 AND D.DEPTTYPECODE=0\n" +
            "    ";

    /**
     * The inner query joins link, department and employee rows for one ORGANID and keeps active
     * employees whose link rows are active. The join to D only requires the department row to
     * exist, not to be active. The outer select sorts by EMP_ORDER, then SNAME.
     */
    private final String departmentPersonsSql = "\n" +
            "   SELECT\n" +
            "          A.EMPCODE , A.HEADIMG,A.PNAME ,A.SNAME,A.FNAME,A.SCODE,A.EMAIL,\n" +
            "          A.OTEL,A.MOBILE,A.ADDRESS,A.OADDRESS,A.MOBILESTATE,A.EMP_ORDER\n" +
            "   FROM\n" +
            "      (\n" +
            "      SELECT\n" +
            "       E.EMPCODE ,E.HEADIMG,E.PNAME ,E.SNAME,E.FNAME,E.SCODE,\n" +
            "       E.EMAIL,E.OTEL,E.MOBILE,E.ADDRESS,E.OADDRESS,E.MOBILESTATE,E.EMP_ORDER\n" +
            "       FROM\n" +
            "        T_EMPLOYEE_DEPTMENT T, T_DEPTMENT D, T_EMPLOYEE E\n" +
            "       WHERE 1 = 1\n" +
            "         AND T.ORGANID =?\n" +
            "         AND T.EMPCODE = E.EMPCODE\n" +
            "         AND D.ORGANID = T.ORGANID\n" +
            "         AND T.EMPCODE = E.EMPCODE\n" +
            "         AND E.INUSE = 1\n" +
            "         AND T.INUSE = 1\n" +
            "      ) AS A\n" +
            "      ORDER BY\n" +
            "      A.EMP_ORDER, A.SNAME  ASC\n" +
            "    ";

    /**
     * @effect查询部门员工
     */
    private final String departmentPersons2Sql = "\n" +
            "\n" +
            "    SELECT t1.*  FROM(\n" +
            "    SELECT distinct  A.EMPCODE ,A.HEADIMG,A.PNAME ,A.SNAME,A.FNAME,A.SCODE,A.EMAIL,\n" +
            "    A.OTEL,A.MOBILE,A.ADDRESS,A.OADDRESS,A.MOBILESTATE ,A.EMP_ORDER\n" +
            "    FROM t_employee A, t_deptment b, t_employee_deptment c,\n" +
            "    t_deptment d WHERE c.organId=?\n" +
            "    AND c.inuse=1 AND c.empCode=A.empCode AND b.organId=c.organId AND c.empCode=A.empCode\n" +
            "    AND A.inUse=1 AND d.organid=b.parentid\n" +
            "\n" +
            "    ) AS t1 LEFT JOIN t_tel t2 ON t1.empCode=t2.empCode AND t2.isdefaul=1 ORDER BY t1.EMP_ORDER, t1.SNAME ASC\n" +
            " ";

    // 根据员工的userId返回该员工的所有信息

    private final String employeeByUserIdSql = "\n" +
            "SELECT\n" +
            "  T.EMPCODE,T.HEADIMG,T.PNAME ,T.SNAME,T.FNAME,T.SCODE,T.EMAIL,\n" +
            "  T.OTEL, T.MOBILE,T.ADDRESS, T.OADDRESS,T.MOBILESTATE,T.EMP_ORDER\n" +
            " FROM\n" +
            "  T_EMPLOYEE T\n" +
            "  WHERE T.EMPCODE=? AND T.INUSE=1\n" +
            "   ";

    /**
     * @effect根据姓名查询
     */
    private final String searchByNameSql = "\n" +
            "    SELECT   A.EMPCODE ,A.HEADIMG,A.PNAME ,A.SNAME,A.FNAME,A.SCODE,A.EMAIL,\n" +
            "    A.OTEL,A.MOBILE,A.ADDRESS,A.OADDRESS,A.MOBILESTATE ,A.EMP_ORDER\n" +
            "    from t_employee A,\n" +
            "    t_deptment b,\n" +
            "    t_employee_deptment c,\n" +
            "    t_employee_deptment d,\n" +
            "    t_tel e,\n" +
            "    t_deptment f\n" +
            "    where c.organId=b.organId\n" +
            "      and c.empCode=a.empCode\n" +
            "      and b.organId=c.organId\n" +
            "      and b.organId=d.organId\n" +
            "      and d.empCode=a.empCode\n" +
            "      and e.empCode=a.empCode\n" +
            "      and a.inUse=1\n" +
            "      and b.inUse=1\n" +
            "      and c.inUse=1\n" +
            "      and b.deptTypeCode = 0\n" +
            "      and e.telState=1\n" +
            "      and f.organid=b.parentid\n" +
            "      and (A.PNAME LIKE ?  OR A.FNAME LIKE ? OR A.SNAME LIKE ?)\n" +
            "       order by A.EMP_ORDER, A.SNAME\n" +
            "       asc limit 50\n" +
            "    ";

    /**
     * @effect根据电话号码查询，查询条件为手机号码
     */
    private final String searchByMobileSql = "\n" +
            "    SELECT   A.EMPCODE ,A.HEADIMG,A.PNAME ,A.SNAME,A.FNAME,A.SCODE,A.EMAIL,\n" +
            "    A.OTEL,A.MOBILE,A.ADDRESS,A.OADDRESS,A.MOBILESTATE ,A.EMP_ORDER\n" +
            "    from t_employee A,\n" +
            "    t_deptment b,\n" +
            "    t_employee_deptment c,\n" +
            "    t_employee_deptment d,\n" +
            "    t_tel e,\n" +
            "    t_deptment f\n" +
            "    where c.organId=b.organId\n" +
            "      and c.empCode=a.empCode\n" +
            "      and b.organId=c.organId\n" +
            "      and b.organId=d.organId\n" +
            "      and d.empCode=a.empCode\n" +
            "      and e.empCode=a.empCode\n" +
            "      and a.inUse=1\n" +
            "      and b.inUse=1\n" +
            "      and c.inUse=1\n" +
            "      and b.deptTypeCode = 0\n" +
            "      and e.telState=1\n" +
            "      and f.organid=b.parentid\n" +
            "      and (A.MOBILE LIKE ?)\n" +
            "       order by A.EMP_ORDER, A.SNAME\n" +
            "       asc limit 50\n";


    /**
     * Returns only the PNAME column for an exact EMAIL match. There is no INUSE test, so inactive
     * employees match too, and a shared address returns one row for each employee.
     */
    private final String displayNameByEmailSql = "SELECT PNAME FROM T_EMPLOYEE WHERE EMAIL = ? ";

    /**
     * @effect根据Email获取Employee
     */
    private final String employeeByEmailAddressSql = "\n" +
            "SELECT\n" +
            "  T.EMPCODE,T.HEADIMG,T.PNAME ,T.SNAME,T.FNAME,T.SCODE,T.EMAIL,\n" +
            "  T.OTEL, T.MOBILE,T.ADDRESS, T.OADDRESS,T.MOBILESTATE,T.EMP_ORDER\n" +
            " FROM\n" +
            "  T_EMPLOYEE T\n" +
            "  WHERE T.EMAIL=? AND T.INUSE=1\n" +
            "   ";
    /**
     * @effect查询顶级组织机构
     */
    private final String topOrgByParentIdIsNullSql = "\n" +
            "   SELECT ORGANID organizationId,\n" +
            "          PARENTID parentId,\n" +
            "          ORGANALIAS organizationName\n" +
            "   FROM\n" +
            "          T_DEPTMENT\n" +
            "   WHERE PARENTID=\"\" AND INUSE=1;\n" +
            "    ";


    /**
     * Parameters bind in this order: the new WXSTATE value first, then EMPCODE. WXSTATE=1 is the
     * value the favorite queries below treat as marked.
     */
    private final String updateFavoriteStatusSql = "UPDATE T_EMPLOYEE SET WXSTATE=? WHERE EMPCODE=?;";

    /**
     * Takes no parameters. Returns every active employee with WXSTATE=1 in the thirteen-column
     * employee shape, sorted by EMP_ORDER, then SNAME.
     */
    private final String myFavoriteContactsSql = "\n" +
            "        SELECT DISTINCT\n" +
            "          A.EMPCODE,\n" +
            "          A.HEADIMG,\n" +
            "          A.PNAME,\n" +
            "          A.SNAME,\n" +
            "          A.FNAME,\n" +
            "          A.SCODE,\n" +
            "          A.EMAIL,\n" +
            "          A.OTEL,\n" +
            "          A.MOBILE,\n" +
            "          A.ADDRESS,\n" +
            "          A.OADDRESS,\n" +
            "          A.MOBILESTATE,\n" +
            "          A.EMP_ORDER\n" +
            "        FROM t_employee A\n" +
            "        WHERE\n" +
            "          A.inUse = 1 AND A.WXSTATE = 1\n" +
            "        ORDER BY A.EMP_ORDER, A.SNAME ASC;\n" +
            "        ";

    /**
     * Yields one EMPCODE row when the bound employee has WXSTATE=1 and no row otherwise, so
     * callers test whether the result is empty rather than read a value. INUSE is not checked.
     */
    private final String ifMarkedAsFavoriteSql = "\n" +
            "        SELECT EMPCODE\n" +
            "FROM T_EMPLOYEE\n" +
            "WHERE EMPCODE=? AND WXSTATE = 1;\n" +
            "        ";

    /**
     * Has no WHERE clause, so it sets WXSTATE to 0 on every employee row and clears all favorites
     * at once.
     */
    private final String resetFavoriteStatusSql = "UPDATE T_EMPLOYEE SET WXSTATE=0;";

    public final String getCurrentDepartmentSql() {
        return currentDepartmentSql;
    }

    public final String getChildDepartmentSql() {
        return childDepartmentSql;
    }

    public final String getOrganizationSql() {
        return organizationSql;
    }

    public final String getDepartmentByEmployeeSql() {
        return departmentByEmployeeSql;
    }

    /**
     * Employees of the department bound to ?, with DISTINCT applied. The join of d on
     * d.organid=b.parentid requires the department's parent row to exist. The LEFT JOIN to default
     * t_tel rows (isdefaul=1) keeps employees who have no phone row, and only t1 columns are
     * selected.
     */
    public final String getDepartmentPersons2Sql() {
        return departmentPersons2Sql;
    }

    /**
     * Uses the user id as EMPCODE and returns that employee's thirteen columns, or no row when
     * INUSE is not 1.
     */
    public final String getEmployeeByUserIdSql() {
        return employeeByUserIdSql;
    }

    /**
     * Binds three ? with the same pattern, tried against PNAME, FNAME and SNAME; any % wildcards
     * must already be in the bound value. A row also needs an active type-0 department with a
     * parent row, an active link row and a t_tel row with telState=1. At most 50 rows come back,
     * after sorting by EMP_ORDER, then SNAME.
     */
    public final String getSearchByNameSql() {
        return searchByNameSql;
    }

    /**
     * Same joins, filters and 50-row cap as the name search, with a single ? matched against
     * MOBILE by LIKE. A bound pattern such as "%1234%" therefore finds partial numbers.
     */
    public final String getSearchByMobileSql() {
        return searchByMobileSql;
    }

    public final String getDisplayNameByEmailSql() {
        return displayNameByEmailSql;
    }

    /**
     * Exact EMAIL match limited to INUSE=1, returning the full thirteen-column employee row.
     */
    public final String getEmployeeByEmailAddressSql() {
        return employeeByEmailAddressSql;
    }

    /**
     * Selects active departments by a fixed PARENTID literal written into the text, not a bound
     * value, and returns them in the three-column department shape.
     */
    public final String getTopOrgByParentIdIsNullSql() {
        return topOrgByParentIdIsNullSql;
    }

    public final String getUpdateFavoriteStatusSql() {
        return updateFavoriteStatusSql;
    }

    public final String getMyFavoriteContactsSql() {
        return myFavoriteContactsSql;
    }

    public final String getIfMarkedAsFavoriteSql() {
        return ifMarkedAsFavoriteSql;
    }

    public final String getResetFavoriteStatusSql() {
        return resetFavoriteStatusSql;
    }
}
