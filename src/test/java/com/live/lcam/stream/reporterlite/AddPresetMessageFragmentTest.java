/*
 * Robolectric tests for the preset-message screen: each stores a user and channel, starts the
 * screen, clicks list rows and buttons, answers dialogs, and checks that the list shows exactly
 * the messages the backend holds for that user.
 */
package com.live.lcam.stream.reporterlite;

import static org.junit.Assert.*;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import api.*;

import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

import testsupport.*;

@RunWith(RobolectricTestRunner.class)
public class AddPresetMessageFragmentTest extends ScreenTest {

    private AddPresetMessageFragment screen;

    /**
     * The backend must start with these two messages for rep1 in this order; every test that calls
     * this relies on it.
     */
    private AddPresetMessageFragment launch() {
        store("UserID", "rep1", "ChannelID", "1");
        screen = Robolectric.buildActivity(AddPresetMessageFragment.class).setup().get();
        expect("At the scene now", "Traffic is heavy, running late");
        return screen;
    }

    private void expect(String... texts) {
        RecyclerView list = screen.findViewById(R.id.my_preset_message);
        List<String> shown = new ArrayList<>();
        // Polls, settling pending work on each try, until the rows show exactly these texts in
        // order; the backend's stored list must then match too, so a change that is shown but not
        // saved fails.
        Robo.until(Arrays.toString(texts), () -> {
            settle();
            shown.clear();
            for (int i = 0; i < list.getChildCount(); i++) {
                shown.add(((TextView) list.getChildAt(i).findViewById(R.id.MyMessageList)).getText().toString());
            }
            return shown.equals(Arrays.asList(texts));
        });
        List<String> stored = new ArrayList<>();
        backend.messages.get("rep1").forEach(m -> stored.add(m.msg));
        assertEquals(shown, stored);
    }

    private void click(int row, int id) {
        RecyclerView list = screen.findViewById(R.id.my_preset_message);
        (row < 0 ? screen.findViewById(id) : list.getChildAt(row).findViewById(id)).performClick();
        settle();
    }

    @Test
    public void addsMessage() {
        launch();
        click(-1, R.id.add_my_message);
        // An empty answer must be refused with a toast, and nothing is added.
        answer("", true);
        assertEquals("Empty Text!", ShadowToast.getTextOfLatestToast());
        click(-1, R.id.add_my_message);
        answer("Battery low", true);
        expect("At the scene now", "Traffic is heavy, running late", "Battery low");
        // The new message is the third one stored and must carry the channel id stored before
        // launch.
        assertEquals("1", backend.messages.get("rep1").get(2).channelId);
    }

    @Test
    public void addsMessageWhenTheListDidNotLoad() {
        store("UserID", "rep1", "ChannelID", "1");
        // The first load goes to a base URL under "none/", so the list does not load; the URL is
        // then restored and the screen gets a new client before adding.
        System.setProperty("reporter.baseUrl", backend.baseUrl() + "none/");
        screen = Robolectric.buildActivity(AddPresetMessageFragment.class).setup().get();
        System.setProperty("reporter.baseUrl", backend.baseUrl());
        screen.apiInterface = ApiClient.getRetrofit().create(ApiInterface.class);
        click(-1, R.id.add_my_message);
        answer("Battery low", true);
        expect("At the scene now", "Traffic is heavy, running late", "Battery low");
    }

    @Test
    public void editsAndDeletesMessage() {
        launch();
        click(1, R.id.Edit_My_Message);
        assertEquals("Traffic is heavy, running late", dialogText(R.id.andex_edit));
        answer("", true);
        assertEquals("Empty Text!", ShadowToast.getTextOfLatestToast());
        click(1, R.id.Edit_My_Message);
        answer("Running late", true);
        // The edited text replaces the old one in place, so there are still two rows.
        expect("At the scene now", "Running late");
        click(0, R.id.Delete_My_Message);
        expect("Running late");
    }

    @Test
    public void drawerAndBack() {
        checkDrawer(this::launch, true);
    }
}
