/*
 * Drives the login screen through its SMS-code flow and checks toasts, the finishing state and
 * what SPUtils stored. The get-code button validates the phone field before any request, and the
 * login button then runs once with a wrong code and once with the code the server recorded. A
 * second test makes both requests while the server answers with an error page, and expects the
 * network toast after each one.
 */
package com.gardedor.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.EditText;

import com.gardedor.platform.utils.SPUtils;
import com.gardedor.platform.view.activity.LoginActivity;
import com.gardedor.platform.view.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Phone login by SMS code against the server stand-in. */
public class LoginTest extends AppTest {

	@Test
	public void codeThenLoginSavesTheUserAndCloses() {
		// the launcher stores the push id that login sends
		Robolectric.buildActivity(MainActivity.class).setup();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText phone = login.findViewById(R.id.login_phone_num);
		EditText code = login.findViewById(R.id.login_check_code);
		Button getCode = login.findViewById(R.id.login_get_code);

		getCode.performClick();
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		// Ten digits is rejected on the device, so codeFor returning null shows that no request
		// reached the server.
		phone.setText("1380000000");
		getCode.performClick();
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		assertEquals(null, server.codeFor("1380000000"));

		phone.setText("13800000003");
		getCode.performClick();
		waitForToast("短信已发送，请注意查收");
		// Once the code is sent, the button text becomes a countdown that ends in 秒.
		assertTrue(getCode.getText().toString().endsWith("秒"));
		String sent = server.codeFor("13800000003");

		// a wrong code shows the server's message and saves nothing
		code.setText(sent.equals("000000") ? "111111" : "000000");
		login.findViewById(R.id.login_login).performClick();
		// The wait ends on the first toast that is not the send notice, which is the reply to the
		// wrong code.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null
				&& !"短信已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
		SPUtils sp = new SPUtils(login);
		assertTrue(sp.getUID().isEmpty());
		assertFalse(login.isFinishing());

		code.setText(sent);
		login.findViewById(R.id.login_login).performClick();
		waitForToast("登录成功");
		// On success the activity finishes, and SPUtils holds the uid and the flags taken from the
		// login reply.
		assertTrue(login.isFinishing());
		assertEquals("3", sp.getUID());
		assertEquals("13800000003", sp.getData("telephone"));
		assertEquals("1", sp.getData("can_registration"));
		assertEquals("0", sp.getData("phy_exam"));
	}

	@Test
	public void errorPageRepliesAreTold() throws Exception {
		withErrorPage(() -> {
			LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
			((EditText) login.findViewById(R.id.login_phone_num)).setText("13800000003");
			login.findViewById(R.id.login_get_code).performClick();
			waitForToast("请检查网络");
			// Reset so that the second wait cannot be met by the toast from the first request.
			ShadowToast.reset();
			((EditText) login.findViewById(R.id.login_check_code)).setText("123456");
			login.findViewById(R.id.login_login).performClick();
			waitForToast("请检查网络");
		});
	}
}
