/*
 * Writes an incremental contacts update from ContactsUpdateData into the local database obtained
 * from ContactsDao, acting as the ContactsUpdater used by ContactsUpdateManager. onUpdate applies
 * departments, employee–department links, employees and telephones in that order, each only when
 * its section is flagged as updated. Afterwards it posts a SelfUpdatedEvent if the logged-in
 * employee is among the updated employees. Departments, links and employees go through upsertRow,
 * which updates by key column or inserts; telephones are replaced per employee.
 */
package com.zaltavio.hbzy.contact;

import android.app.Application;
import android.content.ContentValues;

import com.ixmelor.android.AppConfig;
import com.ixmelor.android.util.DatabaseUtil;
import com.zaltavio.realm.RealmProvider;
import com.zaltavio.hbzy.AppEvents;
import com.zaltavio.hbzy.UserSession;
import com.zaltavio.hbzy.contact.ContactsUpdateData.TDepartmentBean;
import com.zaltavio.hbzy.contact.ContactsUpdateData.TEmployeeBean;
import com.zaltavio.hbzy.contact.ContactsUpdateData.TEmployeeDepartmentBean;
import com.zaltavio.hbzy.contact.ContactsUpdateData.TTelBean;
import com.zaltavio.hbzy.newcontact.ContactsDao;

import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import org.greenrobot.eventbus.EventBus;

/**
 * 通讯录本地更新器
 *
 */
public class ContactsLocalUpdater implements ContactsUpdateManager.ContactsUpdater{
    protected Application application;
    /**
     * Taken once from ContactsDao in the constructor and used by every write in this class.
     */
    protected SQLiteDatabase database;

    //table name for T_DEPTMENT
    private final String deptTable = "T_DEPTMENT";
    private final String empDeptTable="T_EMPLOYEE_DEPTMENT";
    private final String empTable = "T_EMPLOYEE";
    private final String telTable="T_TEL";

    //columns

    private final String structIdColumn = "STRUID";
    /**
     * Key columns given to upsertRow: STRUID for departments, SID for employee–department rows and
     * AID for employees. EMPCODE groups telephone rows by employee.
     */
    private final String sidColumn="SID";
    private final String aidColumn="AID";
    private final String empCodeColumn="EMPCODE";
    private final String idColumn = "ID";
    //constructor
    public ContactsLocalUpdater(Application app){
        application = app;
        database = ContactsDao.getDatabase();
    }

    @Override
    public boolean onUpdate(ContactsUpdateData updateData) {

        // Each flag starts true, so a section without updates counts as success in the combined
        // result.
        boolean departmentOk = true;
        //员工部门关联表
        boolean employeeDepartmentOk = true;
        boolean employeeOk = true;
        boolean telOK = true;
        if (updateData != null) {
            if (updateData.departmentHasUpdate()) {
                //检查单位是否有更新，若有更新则通知数据库更新。
                departmentOk = updateDepartments(updateData.getDepartment().getDepartmentList());
            }

            if (updateData.employeeDepartmentHasUpdate()) {
                employeeDepartmentOk = updateEmployeeDepartments(updateData.getEmployeeDepartment().getEmployeeDepartmentList());
            }

            if (updateData.employeeHasUpdate()) {
                employeeOk = updateEmployees(updateData.getEmployee().getEmployeeList());
            }
            if (updateData.telHasUpdate())
            {
                telOK = updateTelephones(updateData.getTel().getEmployeeTelephonesList());
            }
            // Runs after all table writes, so a subscriber reacting to the event reads the updated
            // rows.
            if(updateData.employeeHasUpdate())
            {
                notifyIfSelfUpdated(updateData.getEmployee().getEmployeeList());
            }

            logUpdate("onUpdate: department:" + departmentOk + "  department_employee:" + employeeDepartmentOk + " employee:"
                    + employeeOk + " tel:" +telOK);
        }
        return departmentOk && employeeDepartmentOk&& employeeOk&&telOK;
    }

    private void notifyIfSelfUpdated(List<TEmployeeBean.Employee> employeeList)
    {
        // Compares each EMPCODE with the current user's emp code and posts at most one event,
        // stopping at the first match.
        if(!employeeList.isEmpty())
        {
            String  currentUserId = UserSession.CurrentUser.getEmpCode();
            for(TEmployeeBean.Employee e:employeeList)
            {
                if(e.EMPCODE.equals(currentUserId))
                {
                    EventBus.getDefault().post(new AppEvents.SelfUpdatedEvent());
                    break;
                }
            }
        }
    }

    /**
     * Returns true only when every employee's numbers were all inserted; an empty list gives 0 ==
     * 0, which is true.
     */
    private boolean updateTelephones(List<TTelBean.EmployeeTelephones> telephones) {
        int countOk = 0;
        try {
            final SQLiteDatabase db = database;
            for (TTelBean.EmployeeTelephones empTel : telephones) {
                //先删除其下的号码
                db.delete(telTable,empCodeColumn + " = ?",new String[]{empTel.getEmpcode()});
                long singleEmpTelCount = 0;
                //然后保存新号码
                for (TTelBean.EmployeeTelephones.TelephoneInfo tel : empTel.getTelephoneList()) {
                    // Also deletes any row carrying this telephone ID, whatever its EMPCODE,
                    // before inserting the new row.
                    db.delete(telTable,"ID=? ", new String[]{tel.ID +""});
                        if (-1L != db.insert(telTable, null, tel.getContentValues()))
                        {
                            singleEmpTelCount++;
                        }

                }
                // An employee counts only if every one of its inserts succeeded. For example, 2 of
                // 3 inserted leaves countOk unchanged.
                if(singleEmpTelCount==empTel.getTelephoneList().size())
                {
                    countOk++;
                }

            }
        } catch (Throwable e) {
        }

        // An exception leaves the loop and the remaining employees unprocessed, so countOk falls
        // short. For example, a throw on the second of 3 employees gives 1 != 3, which returns
        // false.
        return countOk == telephones.size();
    }


    private boolean updateEmployeeDepartments(List<TEmployeeDepartmentBean.EmployeeDepartment> employeeDepartments) {
        for (TEmployeeDepartmentBean.EmployeeDepartment empDept : employeeDepartments) {
            // The upsert result is not checked, so this method returns true whatever each row's
            // outcome.
            upsertRow(empDeptTable,sidColumn, empDept.getContentValues());
        }
        return true;
    }

    private boolean updateEmployees(List<TEmployeeBean.Employee> employees) {
        for (TEmployeeBean.Employee employee : employees) {
            upsertRow(empTable,aidColumn,employee.getContentValues());
        }
        return true;
    }

    /**
     * update department list, if a department does not exist already, insert into the database.
     */
    private boolean updateDepartments(List<TDepartmentBean.Department> departments) {
        // Stops at the first failed row and returns false; rows written before it stay in the
        // table.
        for (TDepartmentBean.Department depart : departments) {
           boolean result = upsertRow(deptTable,structIdColumn, depart.getContentValues());
           if(!result)
           {
               return false;
           }
        }
        return true;
    }

    /**
     * Looks up the key value in pkColumn, then updates the matching rows if one exists, otherwise
     * inserts the row. Only exactly one affected row counts as success.
     */
    private boolean upsertRow(String tableName,String pkColumn,ContentValues row)
    {
        SQLiteDatabase db = database;
        long num = 0;
        String idValue = row.getAsString(pkColumn);
        if(idValue==null)
        {
           // A row without a key value is rejected without touching the database.
           return false;
        }
        try {
           if(DatabaseUtil.existsByColumn(database,tableName,pkColumn,idValue))
           {
               // num becomes the number of rows updated, so a key matching two rows yields 2 and
               // the method returns false.
               num = db.update(tableName, row, pkColumn + " = ?", new String[]{idValue});
           }else
           {
               if(db.insert(tableName,null,row)!=-1L)
               {
                   num = 1;
               }
           }

        } catch (Throwable e) {
        }
        // An exception from the existence check, update or insert leaves num at 0, which returns
        // false.
        return num == 1;
    }

    private void logUpdate(String msg) {
        {
            AppConfig.isDebug();
        }
    }
}
