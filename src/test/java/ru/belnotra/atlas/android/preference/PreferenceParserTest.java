/*
 * Parses two preference XML resources with PreferenceParser.getItems and checks the items' keys,
 * kinds, defaults, titles and list arrays. The first test flattens R.xml.other into one
 * key:name:default string per item. The second checks that a list preference has its entry arrays
 * resolved, while another kind keeps its class name.
 */
package ru.belnotra.atlas.android.preference;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.belnotra.atlas.android.R;

@RunWith(RobolectricTestRunner.class)
public class PreferenceParserTest {

    @Test
    public void readsKeyedEntriesOfNestedScreensInFileOrder() {
        List<String> keys = new ArrayList<>();
        // Each item becomes key:name:defaultValue, so the expected string shows each check box
        // default as parsed from the XML.
        for (PreferenceParser.Item item : PreferenceParser.getItems(RuntimeEnvironment.getApplication(), R.xml.other)) {
            keys.add(item.key + ":" + item.name + ":" + item.defaultValue);
        }
        // the category and the nested screen give no item; the screen's entries follow in order
        assertEquals("[keySound:CHECK_BOX:false, config_key_keep_screen_on:CHECK_BOX:true, "
                + "config_key_move_by_tapping:CHECK_BOX:true, config_key_move_by_click_only:CHECK_BOX:false, "
                + "config_key_scrolled_pager:CHECK_BOX:true, config_key_back_button_undo:CHECK_BOX:false]", keys.toString());
    }

    @Test
    public void resolvesListArraysAndNamesOtherKinds() {
        List<PreferenceParser.Item> items = PreferenceParser.getItems(RuntimeEnvironment.getApplication(), R.xml.profiles);
        assertEquals("EditTextPreference", items.get(0).name);
        PreferenceParser.Item list = items.get(1);
        assertEquals("LIST", list.name);
        assertEquals("Avatar", list.title);
        // The entry values keep the resource's order, including an empty first value.
        assertArrayEquals(new String[]{"", "ic_contact_picture_24", "ic_contact_picture_25", "ic_contact_picture_26"}, list.entryValues);
        assertEquals(4, list.entries.length);
    }
}
