/*
 * Models the JSON reply of a contacts sync and turns its rows into ContentValues for database
 * writes. parseJson builds the object through GsonUtils. The reply has four sections: departments,
 * employee-to-department links, per-employee telephone lists and employees. Each section holds a
 * row list s and a string c, and reports an update only when s is non-null and non-empty. The
 * top-level hasUpdate combines the reply's success flag, its version v compared with the local
 * version from ContactsUpdateManager, and those section checks. Every getContentValues method keys
 * columns by the field names, so the field names also fix the column names.
 */
package com.zaltavio.hbzy.contact;

import android.content.ContentValues;

import com.ixmelor.android.GsonUtils;
import com.ixmelor.android.IGsonEntity;

import java.util.List;

public class ContactsUpdateData implements IGsonEntity {
    public String synDateTime;
    public String requestEmpCode;
    public String fValue;
    public String message;
    public boolean result;
    public boolean outerlimit;//是否全量
    /**
     * Data version of this reply. hasUpdate accepts the reply only when this value is strictly
     * greater than the locally stored version.
     */
    public int v;
    public TDepartmentBean t_deptment;
    public TEmployeeDepartmentBean t_employee_deptment;
    public TTelBean t_tel;
    public TEmployeeBean t_employee;

    /**
     * Department section. Like the other three sections, hasUpdate is false for a null or empty
     * list, so a section with no rows counts as no change.
     */
    public static class TDepartmentBean implements IGsonEntity {
        public List<Department> s;
        public String c;

        public boolean hasUpdate() {
            return s != null && s.size() > 0;
        }

        public List<Department> getDepartmentList() {
            return s;
        }

        /**
         * One department row. Its integer flags such as INUSE and ISLEAF are compared against 1
         * where they are tested.
         */
        public static class Department implements IGsonEntity {
            public int DEPTTYPECODE;
            public int INUSE;
            public int ISLEAF;
            public String ORGANALIAS;
            public String ORGANID;
            public String PARENTID;
            public String STRUID;
            public int STRULEVEL;
            public int STRUORDER;
            public String STRUPATH;
            public int CAN_SEE;
            public int CAN_SEARCH;

            /**
             * Only the value 1 counts as in use; 0 or any other code returns false.
             */
            public boolean isInuse() {
                return INUSE == 1;
            };

            /**
             * Writes all twelve fields under their own names as column keys, plus ORGANTYPE fixed
             * at 0, a column this class has no field for. Null strings are stored as null values.
             */
            public ContentValues getContentValues() {
                ContentValues contentValues = new ContentValues();
                contentValues.put("STRUID", STRUID);
                contentValues.put("ORGANID", ORGANID);
                contentValues.put("PARENTID", PARENTID);
                contentValues.put("DEPTTYPECODE", DEPTTYPECODE);
                contentValues.put("ORGANALIAS", ORGANALIAS);
                contentValues.put("STRULEVEL", STRULEVEL);
                contentValues.put("STRUORDER", STRUORDER);
                contentValues.put("STRUPATH", STRUPATH);
                contentValues.put("ISLEAF", ISLEAF);
                contentValues.put("INUSE", INUSE);
                contentValues.put("ORGANTYPE", 0);
                contentValues.put("CAN_SEE", CAN_SEE);
                contentValues.put("CAN_SEARCH", CAN_SEARCH);

                return contentValues;

            }

            /**
             * Quotes CAN_SEE and CAN_SEARCH like strings even though they are ints, so a value of
             * 1 prints as '1'.
             */
            @Override
            public String toString() {
                return "Department{" +
                        "DEPTTYPECODE=" + DEPTTYPECODE +
                        ", INUSE=" + INUSE +
                        ", ISLEAF=" + ISLEAF +
                        ", ORGANALIAS='" + ORGANALIAS + '\'' +
                        ", ORGANID='" + ORGANID + '\'' +
                        ", PARENTID='" + PARENTID + '\'' +
                        ", STRUID='" + STRUID + '\'' +
                        ", STRULEVEL=" + STRULEVEL +
                        ", STRUORDER=" + STRUORDER +
                        ", STRUPATH='" + STRUPATH + '\'' +
                        ", CAN_SEE='" + CAN_SEE + '\'' +
                        ", CAN_SEARCH='" + CAN_SEARCH + '\'' +
                        '}';
            }
        }
    }

    /**
     * 员工的部门
     */
    public static class TEmployeeDepartmentBean implements IGsonEntity {
        public String c;
        public List<EmployeeDepartment> s;

        public boolean hasUpdate() {
            return s != null && s.size() > 0;
        }

        public List<EmployeeDepartment> getEmployeeDepartmentList() {
            return s;
        }

        public static class EmployeeDepartment implements IGsonEntity {

            public String EMPCODE;
            public int INUSE;
            public int ISDEFAULT;
            public String ORGANID;
            public int SID;

            /**
             * Only INUSE equal to 1 counts as in use.
             */
            public boolean isInUse() {
                return INUSE == 1;
            }

            /**
             * Writes all five fields under their own names, so SID, EMPCODE, ORGANID, ISDEFAULT
             * and INUSE become the column keys.
             */
            public ContentValues getContentValues() {
                ContentValues contentValues = new ContentValues();
                contentValues.put("SID", SID);
                contentValues.put("EMPCODE", EMPCODE);
                contentValues.put("ORGANID", ORGANID);
                contentValues.put("ISDEFAULT", ISDEFAULT);
                contentValues.put("INUSE", INUSE);

                return contentValues;
            }

            @Override
            public String toString() {
                return "EmployeeDepartment{" +
                        "EMPCODE='" + EMPCODE + '\'' +
                        ", INUSE=" + INUSE +
                        ", ISDEFAULT=" + ISDEFAULT +
                        ", ORGANID='" + ORGANID + '\'' +
                        ", SID=" + SID +
                        '}';
            }
        }
    }

    /**
     * Telephone section. Its rows are grouped per employee instead of being flat, so a consumer
     * walks two list levels to reach the numbers.
     */
    public static class TTelBean implements IGsonEntity {
        public String c;
        public List<EmployeeTelephones> s;

        public boolean hasUpdate() {
            return s != null && s.size() > 0;
        }

        public List<EmployeeTelephones> getEmployeeTelephonesList() {
            return s;
        }

        /**
         * Groups one employee's numbers under empcode. The rows written to storage come from each
         * TelephoneInfo, which carries its own EMPCODE.
         */
        public static class  EmployeeTelephones implements IGsonEntity {
            public String empcode;
            public List<TelephoneInfo> tel;

            public String getEmpcode() {
                return empcode;
            }

            public List<TelephoneInfo> getTelephoneList() {
                return tel;
            }

            public static class TelephoneInfo implements IGsonEntity {
                public int ID;
                public int ISDEFAUL;
                public int MOBILESTATE;
                public String TEL;
                public int TELSTATE;
                public String EMPCODE;

                /**
                 * Only ISDEFAUL equal to 1 marks the default number; 0 or any other value returns
                 * false.
                 */
                public boolean isDefaultNumber() {
                    return ISDEFAUL == 1;
                }

                /**
                 * The column keys repeat the field names exactly, including ISDEFAUL as spelled,
                 * so changing a field name changes the column written.
                 */
                public ContentValues getContentValues() {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("ID", ID);
                    contentValues.put("EMPCODE", EMPCODE);
                    contentValues.put("TEL", TEL);
                    contentValues.put("ISDEFAUL", ISDEFAUL);
                    contentValues.put("TELSTATE", TELSTATE);
                    contentValues.put("MOBILESTATE", MOBILESTATE);

                    return contentValues;
                }

                @Override
                public String toString() {
                    return "TelephoneInfo{" +
                            "ID=" + ID +
                            ", ISDEFAUL=" + ISDEFAUL +
                            ", MOBILESTATE=" + MOBILESTATE +
                            ", TEL='" + TEL + '\'' +
                            ", TELSTATE=" + TELSTATE +
                            ", EMPCODE='" + EMPCODE + '\'' +
                            '}';
                }        }
        }
    }

    /**
     * Employee section. Its element type is the nested Employee below, not the package-level
     * Employee bean.
     */
    public static class TEmployeeBean implements IGsonEntity {
        public String c;
        public List<Employee> s;

        public boolean hasUpdate() {
            return s != null && s.size() > 0;
        }

        public List<Employee> getEmployeeList() {
            return s;
        }

        /**
         * Raw employee row as received. It is separate from the package's Employee bean, and
         * inside TEmployeeBean the simple name refers to this nested class.
         */
        public static class Employee implements IGsonEntity {
            public String ADDRESS;
            public String ORGANID;
            public String FTEL;
            public int SCODE;
            public String FNAME;
            public String SNAME;
            public int AID;
            public String NATIONCODE;
            public String PNAME;
            public String IDCARD;
            public String RTXCODE;
            public String TEL;
            public int MARRYCODE;
            public String OTEL;
            public String EMAIL;
            public String EMPCODE;
            public String HEADIMG;
            public int INUSE;
            public String MOBILE;
            public String ITEL;
            public String TECA;
            public String MOBILESTATE;
            public String TECASC;
            public String USERSTATE;
            public String DUTY_NAME;
            public String DUTY_CODE;
            public int EMP_ORDER;
            public int CAN_SEE;
            public int CAN_SEARCH;

            /**
             * Writes all 29 fields under their own names. A field left unset is written as null
             * for strings and 0 for ints, so a partial row can blank columns it does not carry.
             */
            public ContentValues getContentValues() {
                ContentValues contentValues = new ContentValues();
                contentValues.put("AID", AID);
                contentValues.put("EMPCODE", EMPCODE);
                contentValues.put("HEADIMG", HEADIMG);
                contentValues.put("PNAME", PNAME);
                contentValues.put("SNAME", SNAME);
                contentValues.put("FNAME", FNAME);
                contentValues.put("SCODE", SCODE);
                contentValues.put("NATIONCODE", NATIONCODE);
                contentValues.put("IDCARD", IDCARD);
                contentValues.put("MARRYCODE", MARRYCODE);
                contentValues.put("EMAIL", EMAIL);
                contentValues.put("RTXCODE", RTXCODE);
                contentValues.put("TEL", TEL);
                contentValues.put("ORGANID", ORGANID);
                contentValues.put("OTEL", OTEL);
                contentValues.put("ITEL", ITEL);
                contentValues.put("FTEL", FTEL);
                contentValues.put("MOBILE", MOBILE);
                contentValues.put("TECA", TECA);
                contentValues.put("TECASC", TECASC);
                contentValues.put("ADDRESS", ADDRESS);
                contentValues.put("MOBILESTATE", MOBILESTATE);
                contentValues.put("USERSTATE", USERSTATE);
                contentValues.put("INUSE", INUSE);
                contentValues.put("DUTY_NAME", DUTY_NAME);
                contentValues.put("DUTY_CODE", DUTY_CODE);
                contentValues.put("EMP_ORDER", EMP_ORDER);
                contentValues.put("CAN_SEE", CAN_SEE);
                contentValues.put("CAN_SEARCH", CAN_SEARCH);

                return contentValues;
            }

            @Override
            public String toString() {
                return "Employee{" +
                        "ADDRESS='" + ADDRESS + '\'' +
                        ", AID=" + AID +
                        ", EMAIL='" + EMAIL + '\'' +
                        ", EMPCODE='" + EMPCODE + '\'' +
                        ", FNAME='" + FNAME + '\'' +
                        ", FTEL='" + FTEL + '\'' +
                        ", IDCARD='" + IDCARD + '\'' +
                        ", INUSE=" + INUSE +
                        ", ITEL='" + ITEL + '\'' +
                        ", MARRYCODE=" + MARRYCODE +
                        ", MOBILE='" + MOBILE + '\'' +
                        ", NATIONCODE='" + NATIONCODE + '\'' +
                        ", ORGANID='" + ORGANID + '\'' +
                        ", OTEL='" + OTEL + '\'' +
                        ", PNAME='" + PNAME + '\'' +
                        ", RTXCODE='" + RTXCODE + '\'' +
                        ", SCODE=" + SCODE +
                        ", SNAME='" + SNAME + '\'' +
                        ", TECA='" + TECA + '\'' +
                        ", TECASC='" + TECASC + '\'' +
                        ", TEL='" + TEL + '\'' +
                        ", USERSTATE='" + USERSTATE + '\'' +
                        ", HEADIMG='" + HEADIMG + '\'' +
                        ", MOBILESTATE='" + MOBILESTATE + '\'' +
                        ", DUTY_NAME='" + DUTY_NAME + '\'' +
                        ", DUTY_CODE='" + DUTY_CODE + '\'' +
                        ", EMP_ORDER='" + EMP_ORDER + '\'' +
                        ", CAN_SEE='" + CAN_SEE + '\'' +
                        ", CAN_SEARCH='" + CAN_SEARCH + '\'' +
                        '}';
            }
        }
    }

    /**
     * Delegates to GsonUtils with this class as the target type, filling the public fields and
     * nested sections from the JSON.
     */
    public static ContactsUpdateData parseJson(String jsonStr) {
        return GsonUtils.fromJson(jsonStr, ContactsUpdateData.class);
    }

    /**
     * Returns the parsed outerlimit flag unchanged; it is false unless the reply set it to true.
     */
    public boolean needInitializeContactsTotally() {
        return outerlimit;
    }

    /**
     * Labels fValue as f and leaves out outerlimit.
     */
    @Override
    public String toString() {
        return "ContactsUpdateData{" +
                "synDateTime='" + synDateTime + '\'' +
                ", requestEmpCode='" + requestEmpCode + '\'' +
                ", f='" + fValue + '\'' +
                ", message='" + message + '\'' +
                ", result=" + result +
                ", v=" + v +
                ", t_deptment=" + t_deptment +
                ", t_employee_deptment=" + t_employee_deptment +
                ", t_tel=" + t_tel +
                ", t_employee=" + t_employee +
                '}';
    }

    public int getVersion() {
        return v;
    }

    /**
     * All three parts must hold. For example, with a local version of 5, a reply with result true,
     * v 6 and two telephone rows gives true. The same reply with v 5 gives false, however many
     * rows it has, and so does v 6 with every section null or empty.
     */
    public boolean hasUpdate() {
        return result && v > getCurrentVersion() &&
            (departmentHasUpdate() || employeeDepartmentHasUpdate() ||
                    telHasUpdate() || employeeHasUpdate());
    }

    public boolean departmentHasUpdate() {
        return t_deptment != null && t_deptment.hasUpdate();
    }

    public boolean employeeHasUpdate() {
        return t_employee != null && t_employee.hasUpdate();
    }

    public boolean employeeDepartmentHasUpdate() {
        return t_employee_deptment != null && t_employee_deptment.hasUpdate();
    }

    public boolean telHasUpdate() {
        return t_tel != null && t_tel.hasUpdate();
    }

    /**
     * Asks the ContactsUpdateManager singleton on every call, so hasUpdate compares against the
     * version stored at that moment.
     */
    private int getCurrentVersion() {
        return ContactsUpdateManager.getInstance().getLocalVersion();
    }

    /**
     * Returns the section as parsed, which is null when the reply lacks it. departmentHasUpdate
     * and the other section checks test both null and empty.
     */
    public TDepartmentBean getDepartment() {
        return t_deptment;
    }

    public TEmployeeDepartmentBean getEmployeeDepartment() {
        return t_employee_deptment;
    }

    public TTelBean getTel() {
        return t_tel;
    }

    public TEmployeeBean getEmployee() {
        return t_employee;
    }
}
