/*
 * Tests the phone field on the sign-up screen, which groups up to eleven digits 3-4-4 with spaces
 * and keeps the cursor past each inserted space. type inserts digits one at a time at the cursor
 * and backspace deletes the character before it, as key presses would. Deleting a space also
 * removes the digit before it.
 */
package com.solrolin.plus.view;

import static org.junit.Assert.assertEquals;

import com.solrolin.plus.AppTestBase;
import com.solrolin.plus.R;
import com.solrolin.plus.activity.RegisteNewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SpaceEditTextTest extends AppTestBase {

    @Test
    public void typedDigitsAreGroupedThreeFourFourWithTheCursorPastEachSpace() {
        SpaceEditText phone = phoneField();
        type(phone, "138");
        assertField(phone, "138", 3);
        type(phone, "0");
        assertField(phone, "138 0", 5);
        type(phone, "0000");
        // Typing "0000" after "138 0" gives "138 0000 0", and the cursor at 10 sits past the new
        // space.
        assertField(phone, "138 0000 0", 10);
        type(phone, "001");
        assertField(phone, "138 0000 0001", 13);
        phone.setText("13912345678");
        assertEquals("139 1234 5678", phone.getText().toString());
    }

    /**
     * Backspace from the end of "138 0000 000" drops the last digits one by one, and the trailing
     * space goes with the group. From cursor 4 of "138 0000 0001", the space and the 8 before it
     * are deleted, giving "130 0000 001" with the cursor at 2. From cursor 9, the 0 at index 7
     * goes, giving "138 0000 001" with the cursor at 7.
     */
    @Test
    public void backspaceDeletesOneDigitAndAfterASpaceTheDigitBeforeIt() {
        SpaceEditText phone = phoneField();
        phone.setText("1380000000");
        phone.setSelection(phone.length());
        backspace(phone);
        assertField(phone, "138 0000 00", 11);
        backspace(phone);
        backspace(phone);
        assertField(phone, "138 0000", 8);

        phone.setText("13800000001");
        phone.setSelection(4);
        backspace(phone);
        assertField(phone, "130 0000 001", 2);
        phone.setText("13800000001");
        phone.setSelection(9);
        backspace(phone);
        assertField(phone, "138 0000 001", 7);
    }

    private static SpaceEditText phoneField() {
        return Robolectric.buildActivity(RegisteNewActivity.class).setup().get().findViewById(R.id.edt_phone);
    }

    private static void type(SpaceEditText field, String digits) {
        for (char digit : digits.toCharArray()) {
            field.getText().insert(field.getSelectionStart(), String.valueOf(digit));
        }
    }

    private static void backspace(SpaceEditText field) {
        int at = field.getSelectionStart();
        // Removes the one character before the cursor; the cursor must be past position 0.
        field.getText().delete(at - 1, at);
    }

    private static void assertField(SpaceEditText field, String text, int cursor) {
        assertEquals(text, field.getText().toString());
        assertEquals(cursor, field.getSelectionStart());
    }
}
