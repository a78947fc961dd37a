package com.zaltavio.hbzy.contact.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixmelor.android.agents.RememberedUserAgent;
import com.zaltavio.hbzy.StandIn;
import com.zaltavio.hbzy.newcontact.ContactsDao;
import com.zaltavio.hbzy.newcontact.Department;
import com.zaltavio.hbzy.newcontact.Employee;
import com.zaltavio.hbzy.newcontact.EmployeeManager;

import java.util.ArrayList;
import java.util.List;

import kotlinx.coroutines.experimental.Job;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** After login the contacts directory is loaded from the server's files into the local database and found there. */
@RunWith(RobolectricTestRunner.class)
public class ContactsInitializerTest {

    @Test
    public void loadsTheDirectoryAndFindsEmployeesInIt() throws Exception {
        StandIn.server();
        RememberedUserAgent.getInstance(RuntimeEnvironment.getApplication()).loginWithCredentials("zhangsan", "Zs#2024pw");

        Job job = ContactsInitializer.INSTANCE.fetchContactsAsync();
        // Waits up to ten seconds. A timeout does not fail here; the assertions below do.
        long end = System.currentTimeMillis() + 10000;
        while ((!job.isCompleted() || EmployeeManager.ContactUtil.getEmployees().isEmpty()) && System.currentTimeMillis() < end) {
            // The main looper is idled each round, so anything posted to it runs while the load
            // goes on.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        Department top = ContactsDao.INSTANCE.queryTopDepartment();
        assertEquals("总部", top.getOrganizationName());
        List<String> departments = new ArrayList<>();
        for (Department d : EmployeeManager.ContactUtil.getDepartments(top.getOrgId())) departments.add(d.getDisplayName());
        // Both the names and their order are checked.
        assertEquals("[办公室, 市场部, 财务部]", departments.toString());

        Employee lisi = EmployeeManager.ContactUtil.findEmployee("lisi@example.com");
        assertNotNull(lisi);
        assertEquals("李四", lisi.getName());
        assertEquals("13800000002", lisi.getPhone());
        assertEquals("市场部", EmployeeManager.ContactUtil.getDepartment("lisi").getOrganizationName());
        // findByNameLike takes a SQL LIKE pattern, so the % wildcards are part of the argument.
        assertEquals("zhangsan", EmployeeManager.ContactUtil.findByNameLike("%张%").get(0).getUserId());
        // 王五已停用，不在通讯录中
        assertTrue(EmployeeManager.ContactUtil.getEmployees("D300").isEmpty());
        // 服务器上 zhangsan 收藏了 lisi
        assertEquals("[lisi]", userIds(EmployeeManager.ContactUtil.getEmployees()).toString());
        // Once the load has completed, the syncing flag must be cleared.
        assertEquals(false, ContactsInitializer.INSTANCE.isSyncingContacts());

        // 收藏一个联系人：本地立即标记，服务器随后记下
        EmployeeManager.ContactUtil.setFavorite("zhangsan", true);
        // The flag is set locally at once, before the server has answered.
        assertTrue(EmployeeManager.ContactUtil.isFavorite("zhangsan"));
        end = System.currentTimeMillis() + 10000;
        // The server's favorites go from one (lisi) to two once zhangsan's is recorded.
        while (FavoriteContactsRestApi.INSTANCE.fetchFavoriteContacts().size() < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(2, FavoriteContactsRestApi.INSTANCE.fetchFavoriteContacts().size());
    }

    private static List<String> userIds(List<Employee> employees) {
        List<String> ids = new ArrayList<>();
        for (Employee e : employees) ids.add(e.getUserId());
        return ids;
    }
}
