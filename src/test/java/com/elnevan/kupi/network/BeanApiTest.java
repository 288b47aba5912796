/*
 * Robolectric tests that call ApiService methods through ServiceGenerator against TestServer,
 * which each setUp starts. They check that answers stay consistent across calls: bean balances
 * after check-in and exchange, an enough-beans flag that follows the balance, and init, upgrade
 * and guide-setting data. Accounts are picked by phone number with TestServer.signIn, and the
 * calls that follow act as that account.
 */
package com.elnevan.kupi.network;

import com.elnevan.kupi.GlobalParams;
import com.elnevan.kupi.bean.BRecordBean;
import com.elnevan.kupi.bean.ConsumeBean;
import com.elnevan.kupi.bean.GuideSettingConfig;
import com.elnevan.kupi.bean.InitInfo;
import com.elnevan.kupi.bean.LotteryBean;
import com.elnevan.kupi.bean.TabInfo;
import com.elnevan.kupi.bean.TaskStatusBean;
import com.elnevan.kupi.bean.UserInfo;
import com.elnevan.kupi.testing.TestServer;
import com.elnevan.kupi.utils.SystemUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static com.elnevan.kupi.testing.TestServer.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Beans (check-in, market, records) and app start calls against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class BeanApiTest {

    private ApiService api;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        api = ServiceGenerator.getApiService();
    }

    @Test
    public void theDaysFirstTaskStatusChecksInOnce() throws Exception {
        UserInfo user = TestServer.signIn("13800000002");
        int balance = Integer.parseInt(user.getBeannum());

        // The first taskStatus of the day counts as the check-in. The new balance must equal the
        // sign-in balance plus todaySigninNum, e.g. 100 + 10 = 110.
        TaskStatusBean first = call(api.taskStatus()).getData();
        assertTrue(first.isFirstCall());
        int reward = Integer.parseInt(first.getTodaySigninNum());
        assertEquals(balance + reward, Integer.parseInt(first.getBeanInfo().getBeannum()));
        assertTrue(first.getTaskStatus().getSignin().isStatus());

        // A second call must neither be marked first nor credit again. The records endpoint must
        // report the same balance.
        TaskStatusBean again = call(api.taskStatus()).getData();
        assertFalse(again.isFirstCall());
        assertEquals(first.getBeanInfo().getBeannum(), again.getBeanInfo().getBeannum());
        assertEquals(first.getBeanInfo().getBeannum(),
                call(api.getBeanRecords("0")).getData().getBeanInfo().getBeannum());
    }

    @Test
    public void exchangeSpendsThePriceAndIsRecordedWhileTooFewBeansAreRefused() throws Exception {
        UserInfo rich = TestServer.signIn("13800000001");
        // Picks the first catalogue entry with type 2 and limited 0. get() fails the test if the
        // list has none.
        ConsumeBean item = call(api.getConsumeTaskList()).getData().stream()
                .filter(i -> i.getType() == 2 && i.getLimited() == 0).findFirst().get();
        // The rich account must have enough beans, so the exchange below is expected to succeed.
        assertEquals(1, item.getBeanenough());
        int spendings = call(api.getConsumeBeanList("0")).getData().size();

        LotteryBean done = call(api.exchange(String.valueOf(item.getObjid()))).getData();
        assertEquals(1, done.getCode());
        BRecordBean records = call(api.getBeanRecords("0")).getData();
        // The balance falls by exactly the item's price, and the spending list grows by one entry.
        assertEquals(Integer.parseInt(rich.getBeannum()) - item.getBeannum(),
                Integer.parseInt(records.getBeanInfo().getBeannum()));
        assertEquals(spendings + 1, call(api.getConsumeBeanList("0")).getData().size());

        // Switching to an account with fewer beans makes the same item report beanenough 0 and the
        // exchange return code 0, with the balance left unchanged.
        UserInfo poor = TestServer.signIn("13800000005");
        assertEquals(0, call(api.getConsumeTaskList()).getData().stream()
                .filter(i -> i.getObjid() == item.getObjid()).findFirst().get().getBeanenough());
        assertEquals(0, call(api.exchange(String.valueOf(item.getObjid()))).getData().getCode());
        assertEquals(poor.getBeannum(), call(api.getBeanRecords("0")).getData().getBeanInfo().getBeannum());
    }

    @Test
    public void appStartGetsItsTabsANewerVersionAndTheGuideSetting() throws Exception {
        InitInfo init = call(api.init()).getData();
        List<TabInfo> tabs = init.getTabInfo();
        // The default tab index must point inside the tab list, and at least one tab must have
        // category "0".
        assertTrue(Integer.parseInt(init.getDefaultTagIndex()) < tabs.size());
        assertTrue(tabs.stream().anyMatch(tab -> "0".equals(tab.getCategory())));
        int installed = Integer.parseInt(SystemUtils.getVersionCode(RuntimeEnvironment.getApplication()));
        // The server's upgrade version must be above the installed versionCode, so an update is
        // offered.
        assertTrue(call(api.versionupgrade()).getData().getVersionCode() > installed);

        UserInfo user = TestServer.signIn("13800000004");
        GuideSettingConfig guide = call(api.checkGuideSetting(GlobalParams.deviceId)).getData();
        // The guide setting is read by device id, yet its sex must match the signed-in user's
        // profile.
        assertFalse(guide.isInterests());
        assertEquals(user.getSex(), guide.getSex());
    }
}
