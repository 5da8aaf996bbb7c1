/*
 * Checks UserDao's order of recently logged-in users against a Robolectric database that setUp
 * empties. Saves and full updates move a user to the front, while certification updates change
 * only the real-name fields and leave the order alone.
 */
package com.velvonex.base.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velvonex.base.bean.User;
import com.velvonex.base.utils.AppManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserDaoTest {

    @Before
    public void setUp() {
        AppManager.getInstance().setContext(RuntimeEnvironment.getApplication());
        // Deletes every row of the user table, so getLatestLoginUser(0) starts out as null.
        DBManager.getInstance().getWritableDatabase().delete(DBHelper.USER_TABLE, null, null);
    }

    private static User user(String id, String token) {
        User user = new User();
        user.setUserId(id);
        user.setAccessToken(token);
        return user;
    }

    @Test
    public void latestLoginUserIsTheLastSavedOrUpdated() throws Exception {
        UserDao dao = UserDao.getInstance();
        assertNull(dao.getLatestLoginUser(0));

        dao.saveUser(user("u1", "t1"));
        // The 5 ms pauses separate the saves in time. Index 0 is then expected to be the latest
        // save and index 1 the one before it.
        Thread.sleep(5);
        dao.saveUser(user("u2", "t2"));
        assertEquals("u2", dao.getLatestLoginUser(0).getUserId());
        assertEquals("u1", dao.getLatestLoginUser(1).getUserId());

        Thread.sleep(5);
        User again = user("u1", "t1-new");
        again.setAge(17);
        again.setInterval(60);
        // A full update of u1 puts it back at index 0 with its new token and an interval of 60.
        dao.updateUser(again);
        User latest = dao.getLatestLoginUser(0);
        assertEquals("u1", latest.getUserId());
        assertEquals("t1-new", latest.getAccessToken());
        assertEquals(60, latest.getInterval());
        assertTrue(dao.hasUser("u2"));
        assertFalse(dao.hasUser("u3"));

        // the real-name result changes those fields only, not who logged in last
        User certified = user("u2", "ignored");
        certified.setAdult(true);
        certified.setCertificationStatus(1);
        certified.setPi("pi-2");
        dao.updateCertificationStatus(certified);
        assertEquals("u1", dao.getLatestLoginUser(0).getUserId());
        User u2 = dao.getLatestLoginUser(1);
        assertTrue(u2.isAdult());
        assertEquals("pi-2", u2.getPi());
        // u2 gains the adult flag and pi but keeps token t2, so the token passed as ignored is
        // never written.
        assertEquals("t2", u2.getAccessToken());
    }
}
