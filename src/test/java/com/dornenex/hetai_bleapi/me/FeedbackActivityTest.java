/*
 * Fills and submits the feedback form on a fresh FeedbackActivity for each test. A valid phone and
 * content must finish the screen, show the success toast and store the feedback on the runner's
 * server. The invalid cases each show their own toast and store nothing. The content field is also
 * checked for its 255-character cap.
 */
package com.dornenex.hetai_bleapi.me;

import android.widget.EditText;

import com.dornenex.hetai_bleapi.R;
import com.dornenex.hetai_bleapi.StandInRunner;
import com.dornenex.hetai_bleapi.TestSupport;
import com.dornenex.hetai_bleapi.activity.user.FeedbackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(StandInRunner.class)
public class FeedbackActivityTest {

    /**
     * JUnit makes a new instance per test, so each test gets its own screen.
     */
    private final FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class).setup().get();

    private void commit(String contact, String content) {
        ((EditText) screen.findViewById(R.id.et_contact_num)).setText(contact);
        ((EditText) screen.findViewById(R.id.et_content)).setText(content);
        screen.findViewById(R.id.btn_commit).performClick();
    }

    @Test
    public void sendsFeedback() {
        // nanoTime makes the content unique, so the last stored feedback can be told apart from
        // earlier runs.
        String content = "Readings stay on screen after the cuff stops " + System.nanoTime();
        commit("13912345678", content);
        TestSupport.await(screen::isFinishing);
        assertEquals(screen.getString(R.string.msg_commit_success), ShadowToast.getTextOfLatestToast());
        // the stand-in's JSON objects come from outside the sandbox: read them as text
        List<?> sent = StandInRunner.SERVER.feedbacks();
        String last = sent.get(sent.size() - 1).toString();
        // The contact number is stored under "category".
        assertTrue(last, last.contains("\"category\":\"13912345678\"") && last.contains("\"content\":\"" + content + "\""));
    }

    @Test
    public void checksContactAndContent() {
        int before = StandInRunner.SERVER.feedbacks().size();
        commit("", "text");
        assertEquals(screen.getString(R.string.msg_contect_lack), ShadowToast.getTextOfLatestToast());
        // An email address is rejected; the contact must be a phone number.
        commit("someone@example.com", "text");
        assertEquals(screen.getString(R.string.phone_error), ShadowToast.getTextOfLatestToast());
        commit("13912345678", "");
        assertEquals(screen.getString(R.string.msg_feedback_lack), ShadowToast.getTextOfLatestToast());

        EditText content = (EditText) screen.findViewById(R.id.et_content);
        content.setText(new String(new char[250]).replace('\0', 'a'));
        content.getText().append("bbbbbbbbbb");
        // 250 'a' plus 10 'b' would be 260 characters, but only 255 are kept, so just five 'b'
        // remain. Going over the cap shows the limit toast.
        assertEquals(255, content.getText().length());
        assertTrue(content.getText().toString().endsWith("bbbbb"));
        assertEquals(screen.getString(R.string.msg_feedback_limit), ShadowToast.getTextOfLatestToast());
        // None of the rejected submissions reached the server.
        assertEquals(before, StandInRunner.SERVER.feedbacks().size());
    }
}
