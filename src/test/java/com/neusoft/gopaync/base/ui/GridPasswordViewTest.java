/*
 * Tests GridPasswordView through its hidden input and its box views. Digits are appended one at a
 * time, and every change reaches onTextChanged. onInputFinish fires exactly once, when all six
 * boxes are filled, and a seventh digit is refused. The boxes show dots until visibility is turned
 * on. Clearing reports an empty password and empties the boxes without finishing again.
 */
package com.neusoft.gopaync.base.ui;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.EditText;
import android.widget.TextView;

import com.neusoft.gopaync.base.ui.gridpwdview.GridPasswordView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GridPasswordViewTest {

    @Test
    public void reportsEveryChangeAndFinishesOnceAllSixBoxesAreFilled() {
        GridPasswordView view = new GridPasswordView(RuntimeEnvironment.getApplication());
        final List<String> changes = new ArrayList<>();
        final List<String> finished = new ArrayList<>();
        view.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onTextChanged(String psw) {
                changes.add(psw);
            }

            @Override
            public void onInputFinish(String psw) {
                finished.add(psw);
            }
        });
        // Child 0 is the text input, and children 1 to 6 are the six boxes, in order.
        EditText input = (EditText) view.getChildAt(0);

        for (char c : "1234567".toCharArray()) {
            input.append(String.valueOf(c));
        }
        // The seventh digit does not fit, so the text stops at six and finishes once.
        assertEquals("123456", input.getText().toString());
        // Index 4 is the fifth change, made after the fifth digit.
        assertEquals("12345", changes.get(4));
        assertEquals(1, finished.size());
        assertEquals("123456", finished.get(0));
        // Hidden by default: the boxes show dots.
        assertEquals("●", ((TextView) view.getChildAt(1)).getText().toString());

        view.setPasswordVisibility(true);
        assertEquals("1", ((TextView) view.getChildAt(1)).getText().toString());

        view.clearPassword();
        // The clear is reported as an empty string, and child 6, the sixth box, is emptied too.
        assertEquals("", changes.get(changes.size() - 1));
        assertEquals("", ((TextView) view.getChildAt(6)).getText().toString());
        assertEquals(1, finished.size());
    }
}
