/*
 * Tests AddSpaceTextWatcher on an EditText, where the constructor's 24 is the length limit counted
 * with spaces. In bank card mode it regroups digits by four after every insert or delete, keeps
 * the cursor after typed text, and trims input past the limit. getTextNotSpace returns the digits
 * without spaces. A subclass overriding afterTextChanged hears each edit once, already formatted,
 * and the default type leaves text as typed.
 */
package com.neusoft.gopaync.base.ui;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.text.Editable;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AddSpaceTextWatcherTest {

    /**
     * JUnit creates a new instance for each test, so every test gets its own EditText.
     */
    private final EditText editText = new EditText(RuntimeEnvironment.getApplication());

    @Test
    public void bankCardNumberIsGroupedByFourAndReadBackWithoutSpaces() {
        // The test never adds a listener itself, so the watcher must attach to the EditText when
        // it is constructed.
        AddSpaceTextWatcher watcher = new AddSpaceTextWatcher(editText, 24);
        watcher.setSpaceType(AddSpaceTextWatcher.SpaceType.bankCardNumberType);

        editText.setText("6222021234567890");
        // 16 digits make four groups, with three spaces between them, for 19 characters.
        assertEquals("6222 0212 3456 7890", editText.getText().toString());
        assertEquals("6222021234567890", watcher.getTextNotSpace());

        // Typing at the end starts a new group and leaves the cursor behind the new digit.
        editText.setSelection(editText.length());
        editText.getText().insert(editText.getSelectionEnd(), "1");
        assertEquals("6222 0212 3456 7890 1", editText.getText().toString());
        assertEquals(editText.length(), editText.getSelectionEnd());

        // Deleting the first digit shifts every later digit into the group before it.
        editText.getText().delete(0, 1);
        assertEquals("2220 2123 4567 8901", editText.getText().toString());

        // The limit counts the spaces: 24 characters hold 20 digits.
        editText.setText("123456789012345678901234");
        assertEquals("1234 5678 9012 3456 7890", editText.getText().toString());
    }

    @Test
    public void subclassHearsEachEditOnceWithTheSpacedText() {
        final List<String> seen = new ArrayList<>();
        AddSpaceTextWatcher watcher = new AddSpaceTextWatcher(editText, 24) {
            @Override
            public void afterTextChanged(Editable s) {
                // Calling super first means the text has already been reformatted when it is
                // recorded.
                super.afterTextChanged(s);
                seen.add(s.toString() + "|" + getTextNotSpace());
            }
        };
        watcher.setSpaceType(AddSpaceTextWatcher.SpaceType.bankCardNumberType);

        editText.setText("12345");
        // A single entry shows that the watcher's own rewrite of the text does not trigger a
        // second recorded call.
        assertEquals(Arrays.asList("1234 5|12345"), seen);
    }

    @Test
    public void defaultTypeLeavesTextAsTyped() {
        AddSpaceTextWatcher watcher = new AddSpaceTextWatcher(editText, 24);

        editText.setText("6222 021234");
        assertEquals("6222 021234", editText.getText().toString());
        // Spaces are stripped from the read-back value even when the type does no formatting.
        assertEquals("6222021234", watcher.getTextNotSpace());
    }
}
