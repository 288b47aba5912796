/*
 * Covers the beans market against the server: the day's check-in on the first visit, exchange and
 * lottery, the spending records, and the tasks page. Each test signs in a seeded user and opens
 * the market with a BEAN_COUNT extra. The first visit of the day checks in for 5 beans, so
 * balances are asserted as that count plus 5. Requests are counted in StubServer's log from
 * logStart on, and showResult advances the main looper past the screen's 2 s waiting animation so
 * the result dialog can be read. Dialogs are found through ShadowDialog, which remembers every
 * dialog shown.
 */
package com.elnevan.kupi.ui.market;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.elnevan.kupi.R;
import com.elnevan.kupi.bean.ConsumeLogBean;
import com.elnevan.kupi.network.ServiceGenerator;
import com.elnevan.kupi.stubserver.StubServer;
import com.elnevan.kupi.testing.CloseScreens;
import com.elnevan.kupi.testing.TestServer;
import com.elnevan.kupi.ui.integral.getintegral.GetIntegralActivity;
import com.elnevan.kupi.ui.market.record.BeansRecordActivity;
import com.elnevan.kupi.widget.gridpwd.GridPasswordView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.elnevan.kupi.testing.TestServer.await;
import static com.elnevan.kupi.testing.TestServer.call;
import static com.elnevan.kupi.testing.TestServer.settle;
import static com.elnevan.kupi.testing.TestServer.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The beans market: the day's check-in on the first visit, exchange and lottery with the
 * server's answers, the spending records, and the tasks page's invitation code.
 */
@RunWith(RobolectricTestRunner.class)
public class BeansMarketActivityTest {

    @Rule
    public final CloseScreens closeScreens = new CloseScreens();

    /** Where this test's lines begin in the server's log. */
    private static int logStart;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        logStart = StubServer.log().size();
    }

    @Test
    public void theDaysFirstVisitChecksInOnceAndTheSecondCheckInIsRefused() throws Exception {
        TestServer.signIn("13800000002");
        // The first visit checks in for 5: 80 becomes 85, and the check-in dialog shows "5".
        BeansMarketActivity market = openMarket("80");
        TextView balance = market.findViewById(R.id.tv_beans_balance);
        waitUntil(() -> "85".equals(balance.getText().toString()));
        Dialog checkedIn = ShadowDialog.getLatestDialog();
        assertEquals("5", ((TextView) checkedIn.findViewById(R.id.tv_content)).getText().toString());
        assertEquals("已连续签到1天", ((TextView) market.findViewById(R.id.tv_sign_in_count)).getText().toString());

        BeansMarketActivity again = openMarket("85");
        TextView balanceAgain = again.findViewById(R.id.tv_beans_balance);
        // One task-status request is made per market opened; waiting for the second means the
        // second screen has its answer, and yet the balance stays 85 and only one check-in dialog
        // was ever shown.
        waitUntil(() -> requests("GET /bean/taskStatus") == 2);
        assertEquals("85", balanceAgain.getText().toString());
        assertEquals(1, checkInDialogs());

        // the tasks page shows the check-in done and offers no second one
        GetIntegralActivity tasks = Robolectric.buildActivity(GetIntegralActivity.class).setup().visible().get();
        TextView checkIn = tasks.findViewById(R.id.tvSignInStatus);
        waitUntil(() -> "已完成".equals(checkIn.getText().toString()));
        checkIn.performClick();
        settle();
        // Tapping the finished check-in sends no sign-in request, and the server's balance is
        // still 85.
        assertEquals(0, requests("POST /bean/signin"));
        assertEquals("85", call(ServiceGenerator.getApiService().getBeanRecords("0")).getData().getBeanInfo().getBeannum());
    }

    @Test
    public void anIssuedInvitationCodeTypedIntoTheTasksPageDialogIsAccepted() {
        // The helper below wraps the checked exception, so this test needs no throws clause.
        signIn("13800000004");
        GetIntegralActivity tasks = Robolectric.buildActivity(GetIntegralActivity.class).setup().visible().get();
        TextView status = tasks.findViewById(R.id.tvInvitationCodeStatus);
        // The status must show the not-yet-filled text before tapping it opens the code dialog.
        waitUntil(() -> "去填写".equals(status.getText().toString()));

        status.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        GridPasswordView code = dialog.findViewById(R.id.id_invitation_code);
        code.getEditText().setText("KUPI03");
        dialog.findViewById(R.id.tv_ok).performClick();

        waitUntil(() -> "填写成功".equals(ShadowToast.getTextOfLatestToast()));
        // The status changing after the toast shows the page updated itself after the code was
        // accepted.
        waitUntil(() -> !"去填写".equals(status.getText().toString()));
    }

    @Test
    public void anExchangeLowersTheBalanceAndShowsInTheSpendingRecords() {
        signIn("13800000001");
        // 320 plus the 5 from check-in gives 325.
        BeansMarketActivity market = openMarket("320");
        TextView balance = market.findViewById(R.id.tv_beans_balance);
        waitUntil(() -> "325".equals(balance.getText().toString()));
        RecyclerView items = consumeList(market);

        // Row 1 costs 200, per the confirm text, so the balance should fall from 325 to 125.
        tapRowButton(items, 1);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定花费200包豆兑换这个奖品吗？", ((TextView) confirm.findViewById(R.id.tv_content)).getText().toString());
        confirm.findViewById(R.id.tv_confirm).performClick();
        waitUntil(() -> requests("POST /bean/exchange") == 1);
        // Waits only after the exchange request is logged, so the result dialog read next is the
        // answer to it.
        showResult();

        assertEquals("兑换成功", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString());
        waitUntil(() -> "125".equals(balance.getText().toString()));

        market.findViewById(R.id.tv_record).performClick();
        Intent next = shadowOf(market).getNextStartedActivity();
        BeansRecordActivity records = Robolectric.buildActivity(BeansRecordActivity.class, next).setup().visible().get();
        ((ViewPager) records.findViewById(R.id.viewpager)).setCurrentItem(1);
        RecyclerView spent = records.findViewById(R.id.rv_beans_consume);
        waitUntil(() -> spent.getAdapter().getItemCount() == 2);
        // settle after the count lays out the rows, so their view holders exist when read.
        settle();
        TextView first = spent.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_title);
        assertEquals("视频会员周卡", first.getText().toString());
        TextView outcome = spent.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_status);
        assertEquals("兑换成功", outcome.getText().toString());
    }

    @Test
    public void anExchangeWithTooFewBeansIsRefused() {
        signIn("13800000005");
        // 0 plus the 5 from check-in gives 5, less than the 200 that row 1 costs.
        BeansMarketActivity market = openMarket("0");
        TextView balance = market.findViewById(R.id.tv_beans_balance);
        waitUntil(() -> "5".equals(balance.getText().toString()));
        RecyclerView items = consumeList(market);
        // The latest dialog before the tap; being the same object afterward shows the tap opened
        // no confirm dialog.
        Dialog before = ShadowDialog.getLatestDialog();

        tapRowButton(items, 1);

        assertEquals(before, ShadowDialog.getLatestDialog());
        assertEquals(0, requests("POST /bean/exchange"));
        assertEquals("5", balance.getText().toString());
    }

    @Test
    public void theLotteryShowsTheDialogOfTheServersAnswer() {
        signIn("13800000001");
        BeansMarketActivity market = openMarket("320");
        TextView balance = market.findViewById(R.id.tv_beans_balance);
        waitUntil(() -> "325".equals(balance.getText().toString()));
        RecyclerView items = consumeList(market);

        // Row 0 is the lottery; the draw may win or lose, so the expected dialog is chosen by the
        // server's newest consume record.
        tapRowButton(items, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        waitUntil(() -> requests("POST /bean/lottery") == 1);
        showResult();

        ConsumeLogBean draw = call(ServiceGenerator.getApiService().getConsumeBeanList("0")).getData().get(0);
        Dialog answer = ShadowDialog.getLatestDialog();
        // A win shows a dialog with a title; a loss shows one with no title but with a cancel
        // button.
        if ("恭喜中奖".equals(draw.getStatus())) {
            assertEquals("酷皮抱枕", ((TextView) answer.findViewById(R.id.tv_title)).getText().toString());
        } else {
            assertEquals("很遗憾，没有中奖", draw.getStatus());
            assertNull(answer.findViewById(R.id.tv_title));
            assertNotNull(answer.findViewById(R.id.tv_cancel));
        }
        assertTrue(answer.isShowing());
        // 325 down to 275: a draw costs 50 whether it wins or not.
        waitUntil(() -> "275".equals(balance.getText().toString()));
    }

    /** The "checked in" dialogs shown so far. */
    private static long checkInDialogs() {
        // The check-in dialog is recognised by its shape: a confirm button and no cancel button.
        return ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.findViewById(R.id.tv_confirm) != null && d.findViewById(R.id.tv_cancel) == null).count();
    }

    private static BeansMarketActivity openMarket(String beanCount) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BeansMarketActivity.class);
        intent.putExtra("BEAN_COUNT", beanCount);
        // visible() attaches the window after setup, so dialogs and clicks behave as they would on
        // screen.
        return Robolectric.buildActivity(BeansMarketActivity.class, intent).setup().visible().get();
    }

    /** The "how to spend" tab, once its items came. */
    private static RecyclerView consumeList(BeansMarketActivity market) {
        ((ViewPager) market.findViewById(R.id.viewpager)).setCurrentItem(1);
        RecyclerView items = market.findViewById(R.id.rv_consume_bean);
        waitUntil(() -> items.getAdapter().getItemCount() == 4);
        return items;
    }

    private static void tapRowButton(RecyclerView list, int position) {
        // Scrolling and settling lays out the row so its view holder exists; the settle after the
        // click runs the dialog or request the click posted.
        list.scrollToPosition(position);
        settle();
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_status).performClick();
        settle();
    }

    /** Lets the answer reach the screen, which keeps its waiting animation up for 2 s. */
    private static void showResult() {
        // Half a second of real time lets the answer arrive off the main thread, since await polls
        // until the deadline passes. The main looper is then advanced 2100 ms, just past the 2 s
        // animation, without sleeping.
        long until = System.nanoTime() + 500_000_000L;
        await(() -> System.nanoTime() > until);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
    }

    private static void signIn(String phone) {
        try {
            TestServer.signIn(phone);
        } catch (Exception e) {
            // Turns the checked exception into a failure, so tests without a throws clause can
            // sign in.
            throw new AssertionError(e);
        }
    }

    private static long requests(String prefix) {
        // skip(logStart) drops earlier tests' lines. The appended space makes the path match
        // exactly, so a longer path that begins with the same text is not counted.
        return StubServer.log().stream().skip(logStart).filter(line -> line.startsWith(prefix + " ")).count();
    }
}
