package com.zennono.hula.smilies;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

import com.zennono.hula.smilies.tools.SmiliesFilter;
import com.zennono.hula.smilies.tools.SmiliesInput;
import com.zennono.hula.smilies.view.StickerSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmiliesInputTest {

    /**
     * An emoji goes in as one drawn token and backspace takes it out whole; an unknown "[...]" is
     * plain text, deleted one character at a time; a token that would pass the limit is refused.
     */
    @Test
    public void emojiTokensGoInAndOutWhole() {
        EditText editor = new EditText(Robolectric.buildActivity(Activity.class).setup().get());
        editor.setFilters(new InputFilter[]{new SmiliesFilter(12)});
        editor.setText("[x]");
        editor.setSelection(3);

        SmiliesInput.input(editor.getContext(), editor, 20, "[smile]");
        assertEquals("[x][smile]", editor.getText().toString());
        Spanned text = editor.getText();
        assertEquals(1, text.getSpans(0, text.length(), StickerSpan.class).length);
        SmiliesInput.input(editor.getContext(), editor, 20, "[smile]");
        assertEquals("[x][smile]", editor.getText().toString());

        editor.setSelection(editor.length());
        SmiliesInput.delete(editor);
        assertEquals("[x]", editor.getText().toString());
        SmiliesInput.delete(editor);
        assertEquals("[x", editor.getText().toString());
    }
}
