/*
 * Builds a two-tag TagGroup ("红", "蓝") on a bare Activity and records each click callback as
 * "selected:tag". It then checks the recorded order in radio and multi modes.
 */
package com.valbevik.framework.widgets.tag;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.galsalia.client.AppTest;

/** Attribute tags report every change of choice, a radio switch's deselection included. */
public class TagGroupTest extends AppTest {

    /**
     * Shared by both tests. JUnit makes a new instance for each test, so the list starts empty
     * every time.
     */
    private final List<String> events = new ArrayList<>();

    private TagGroup group(TagGroup.TagStatus status) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TagGroup group = new TagGroup(activity);
        group.setStatus(status);
        group.setOnTagClickListener((isSelected, tag) -> events.add(isSelected + ":" + tag.getTag()));
        TagGroup.BeTag red = () -> "红";
        TagGroup.BeTag blue = () -> "蓝";
        group.setTags(Arrays.asList(red, blue));
        return group;
    }

    @Test
    public void radioSwitchReportsDeselectionFirst() {
        // Tapping 红 selects it. Tapping 蓝 reports 红 off before 蓝 on, and tapping 蓝 again deselects
        // it.
        TagGroup group = group(TagGroup.TagStatus.radio);
        group.getChildAt(0).performClick();
        group.getChildAt(1).performClick();
        group.getChildAt(1).performClick();
        assertEquals(Arrays.asList("true:红", "false:红", "true:蓝", "false:蓝"), events);
    }

    @Test
    public void multiTogglesEachTag() {
        // In multi mode a tap flips only its own tag and never touches the other.
        TagGroup group = group(TagGroup.TagStatus.multi);
        group.getChildAt(0).performClick();
        group.getChildAt(1).performClick();
        group.getChildAt(0).performClick();
        assertEquals(Arrays.asList("true:红", "true:蓝", "false:红"), events);
    }
}
