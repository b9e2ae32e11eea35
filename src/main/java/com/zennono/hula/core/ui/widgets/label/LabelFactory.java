package com.zennono.hula.core.ui.widgets.label;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.zennono.hula.core.R;

/**
 * Makes the label views of a LabelGroupView. There is one label style, so every type gets it.
 */
public class LabelFactory {

    public static LabelItemView createLabel(Context context, int type) {
        return new TextLabelView(context);
    }

    /**
     * A rounded text chip. Checked labels take the checked colours of the chip's selectors.
     */
    private static class TextLabelView extends LabelItemView {

        private final TextView mTextView;

        TextLabelView(Context context) {
            super(context);
            LayoutInflater.from(context).inflate(R.layout.item_label_layout, this);
            mTextView = findViewById(R.id.label_text_tv);
        }

        @Override
        public void onInitData() {
            mTextView.setText(getText());
        }

        @Override
        public void onSetChecked(boolean checked) {
            mTextView.setSelected(checked);
        }
    }
}
