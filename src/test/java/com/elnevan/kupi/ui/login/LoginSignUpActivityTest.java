/*
 * Covers the sign-in screen against the test server. The phone number is typed key by key, a code
 * is requested, and the code the server logged for that phone is read back through
 * TestServer.smsCode and typed into the code grid. A successful sign-in is checked in Preferences
 * and by a signed API call; refusals are checked through the error view, toasts, and the size of
 * the server log. setUp signs no one in, so each test starts as a guest unless it calls signIn,
 * and bind mode needs a screen reopened with the bind type.
 */
package com.elnevan.kupi.ui.login;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elnevan.kupi.R;
import com.elnevan.kupi.bean.UserInfo;
import com.elnevan.kupi.network.ServiceGenerator;
import com.elnevan.kupi.stubserver.StubServer;
import com.elnevan.kupi.testing.CloseScreens;
import com.elnevan.kupi.testing.TestServer;
import com.elnevan.kupi.ui.login.invitecode.InviteCodeActivity;
import com.elnevan.kupi.utils.Preferences;
import com.elnevan.kupi.widget.gridpwd.GridPasswordView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.elnevan.kupi.testing.TestServer.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Signing in on the sign-in screen with the SMS code the stand-in server wrote to its log; what
 * the screen refuses; third-party sign-in through the share stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginSignUpActivityTest {

    private static final String PHONE = "13900000007";

    @Rule
    public final CloseScreens closeScreens = new CloseScreens();

    private LoginSignUpActivity activity;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        // The normal sign-in mode, with no bind type.
        activity = open(null);
    }

    /** The sign-in screen as the sign-in gates open it; type "bindphone" for the bind mode. */
    private static LoginSignUpActivity open(String type) {
        // The type is sent as the "TYPE_BIND_PHONE" extra; null gives the normal mode.
        return Robolectric.buildActivity(LoginSignUpActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginSignUpActivity.class).putExtra("TYPE_BIND_PHONE", type))
                .setup().get();
    }

    /** Types the number key by key, as the screen formats it ("139 0000 0007"). */
    private void typePhone(String phone) {
        EditText input = activity.findViewById(R.id.et_phone_number);
        // Appending one character at a time, as key presses would, produces the spaced format
        // checked in the first test.
        for (char c : phone.toCharArray()) {
            input.getText().append(c);
        }
    }

    /** Asks for a code and waits for the code input; answers the code from the server's log. */
    private String requestCode() {
        // The code grid appears only once the request is answered, so waiting for it means the
        // server has logged the code before smsCode reads it.
        activity.findViewById(R.id.tv_send_verify_code).performClick();
        GridPasswordView code = activity.findViewById(R.id.id_verify_pwd);
        TestServer.await(() -> code.getVisibility() == View.VISIBLE);
        return TestServer.smsCode(PHONE);
    }

    private void typeCode(String code) {
        ((GridPasswordView) activity.findViewById(R.id.id_verify_pwd)).getEditText().setText(code);
    }

    @Test
    public void signInWithTheLoggedCodeStoresTheUserAndToken() {
        typePhone(PHONE);
        assertEquals("139 0000 0007", ((EditText) activity.findViewById(R.id.et_phone_number)).getText().toString());

        typeCode(requestCode());

        TestServer.await(() -> Preferences.getUserInfo() != null);
        UserInfo user = Preferences.getUserInfo();
        assertEquals(PHONE, user.getMobile());
        assertNotNull(user.getToken());
        // The number is also stored under "phone_number".
        assertEquals(PHONE, Preferences.getString("phone_number", ""));
        // the token signs the app's own calls in
        assertEquals(1, call(ServiceGenerator.getApiService().getRongtoken()).getCode());
        // a new user goes on to the invite code
        assertEquals(InviteCodeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bindModeBindsThePhoneToTheSignedInUser() throws Exception {
        // Bind mode needs a signed-in user; the id is kept to compare with the account that the
        // bound phone later signs into.
        UserInfo me = TestServer.signIn("13800000005");
        activity = open("bindphone");
        assertEquals("绑定", ((TextView) activity.findViewById(R.id.tv_login_title)).getText().toString());
        typePhone(PHONE);

        typeCode(requestCode());

        TestServer.await(() -> PHONE.equals(Preferences.getUserInfo().getMobile()));
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        // Signing in with the bound number returns the same id, so the phone was attached to the
        // existing account and no new user was made.
        assertEquals(me.getId(), TestServer.signIn(PHONE).getId());
    }

    @Test
    public void wrongCodeIsRefusedWithTheServersMessage() {
        typePhone(PHONE);
        String code = requestCode();

        // Picks a code that must differ from the logged one: "1111" when the logged code is
        // "0000", otherwise "0000".
        typeCode(code.equals("0000") ? "1111" : "0000");

        TextView error = activity.findViewById(R.id.tv_error);
        TestServer.await(() -> "验证码错误".equals(error.getText().toString()));
        // The phone field stays visible, so the user is still on the first step after the refusal.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.et_phone_number).getVisibility());
        assertNull(Preferences.getUserInfo());
    }

    @Test
    public void shortPhoneNumberIsRefusedBeforeAnyCodeIsSent() {
        typePhone("1390000");
        // The log size before the click; the same size afterward shows that no request was sent.
        int logged = StubServer.log().size();

        activity.findViewById(R.id.tv_send_verify_code).performClick();

        assertEquals("手机格式有误!", ((TextView) activity.findViewById(R.id.tv_error)).getText().toString());
        assertEquals(logged, StubServer.log().size());
    }

    @Test
    public void thirdPartySignInShowsTheStandInsError() {
        // The WeChat button goes through the share layer; its error toast carries the "失败："
        // prefix, and no user is stored.
        activity.findViewById(R.id.iv_wechat).performClick();

        TestServer.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("失败："));
        assertNull(Preferences.getUserInfo());
    }
}
