/*
 * Drives BackIdeaActivity in Robolectric against the test backend. It covers the counter text, the
 * validation toasts in the order the screen checks them, the 200-character cap on typed and pasted
 * text, and the entry the server records. stored() reads BackendServer's private feedback list by
 * reflection, so a test can compare it before and after a submit.
 */
package com.gardedor.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.gardedor.platform.view.activity.BackIdeaActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import stubs.backend.BackendServer;

/** Feedback (BackIdeaActivity): the counter, the checks, and the entry stored by the server. */
public class FeedbackTest extends AppTest {
	BackIdeaActivity b;

	/** The feedback the server has stored. */
	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> stored() throws Exception {
		// Reads the live list of the running server, so entries added during the test show up.
		Field f = BackendServer.class.getDeclaredField("feedback");
		f.setAccessible(true);
		return (List<Map<String, Object>>) f.get(server);
	}

	EditText idea() {
		return b.findViewById(R.id.back_idea_idea_edit);
	}

	String counter() {
		return ((TextView) b.findViewById(R.id.back_idea_idea_show_num)).getText().toString();
	}

	void submit(String phone, String text) {
		((EditText) b.findViewById(R.id.back_idea_input_phone)).setText(phone);
		idea().setText(text);
		// Reset just before the click, so the toast count and the latest toast belong to this
		// submit only.
		ShadowToast.reset();
		b.findViewById(R.id.back_idea_submit_warm_message).performClick();
	}

	@Test
	public void validEntryIsStoredAndTheScreenCloses() throws Exception {
		loginAs("1", "13800000001", "1");
		b = Robolectric.buildActivity(BackIdeaActivity.class).setup().get();
		assertEquals("意见反馈", ((TextView) b.findViewById(R.id.title_bar_middle)).getText().toString());
		assertEquals("输入4-200字", counter());
		submit("13800000001", "很好用啊");
		assertEquals("已输入  4 个字", counter());
		waitFor(b::isFinishing);
		assertEquals("发表成功，谢谢您对禾安的支持", ShadowToast.getTextOfLatestToast());
		Map<String, Object> last = stored().get(stored().size() - 1);
		// ctime differs on each run, so it is cut from the map text before comparing.
		assertEquals("{uid=1, mobile=13800000001, content=很好用啊, type=1}", last.toString().replaceAll(", ctime=.*}", "}"));
	}

	@Test
	public void checksInTheirOrder() throws Exception {
		b = Robolectric.buildActivity(BackIdeaActivity.class).setup().get();
		// Each case fails one check, in order: an empty phone, a 10-digit phone, empty text, then
		// 3 characters; says holds the toast expected at the same index.
		String[][] cases = { { "", "" }, { "1380000000", "很好用啊" }, { "13800000002", "" }, { "13800000002", "很好用" } };
		String[] says = { "请输入手机号", "请输入正确的手机号", "请输入您的建议", "您输入的文字少于4个字" };
		int before = stored().size();
		for (int i = 0; i < cases.length; i++) {
			submit(cases[i][0], cases[i][1]);
			assertTrue(says[i], ShadowToast.showedToast(says[i]));
			assertEquals(2, ShadowToast.shownToastCount()); // the check, then a thank-you note
		}
		// Clearing the text brings the counter back to its hint.
		idea().setText("");
		assertEquals("输入4-200字", counter());
		assertFalse(b.isFinishing());
		// only the valid entry that follows reaches the server
		submit("13800000002", "很好用啊");
		waitFor(b::isFinishing);
		// Only the last, valid submit adds an entry.
		assertEquals(before + 1, stored().size());
	}

	@Test
	public void typingPast200IsCutBackAndTheServerMayBeUnreachable() throws Exception {
		b = Robolectric.buildActivity(BackIdeaActivity.class).setup().get();
		EditText idea = idea();
		idea.setText("好".repeat(200));
		assertEquals("已输入  200 个字", counter());
		idea.setSelection(200);
		// One character typed at position 200 is cut off again, and a limit toast shows.
		idea.getText().insert(200, "多");
		assertEquals("好".repeat(200), idea.getText().toString());
		assertTrue(ShadowToast.showedToast("你输入的字数已经超过了限制！"));
		// With nothing on the port, the submit shows the network-error toast and the screen stays.
		withoutServer(() -> {
			((EditText) b.findViewById(R.id.back_idea_input_phone)).setText("13800000003");
			b.findViewById(R.id.back_idea_submit_warm_message).performClick();
			waitForToast("请检查网络");
			assertFalse(b.isFinishing());
		});
	}

	@Test
	public void pastePast200IsCutBackOnce() {
		b = Robolectric.buildActivity(BackIdeaActivity.class).setup().get();
		idea().setText("好".repeat(190));
		idea().setSelection(190);
		ShadowToast.reset();
		// Pasting 50 characters after 190 keeps the first 10 (190 + 10 = 200), leaves the cursor
		// at 200 and shows a single toast.
		idea().getText().insert(190, "多".repeat(50));
		assertEquals("好".repeat(190) + "多".repeat(10), idea().getText().toString());
		assertEquals(200, idea().getSelectionStart());
		assertEquals(1, ShadowToast.shownToastCount());
	}
}
