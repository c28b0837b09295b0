/* Stand-in for the material-chips library's ChipsInput (not served): the chip input view. */
package com.pchmn.materialchips;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pchmn.materialchips.model.ChipInterface;

import java.util.ArrayList;
import java.util.List;

public class ChipsInput extends LinearLayout {
    private final List<ChipInterface> chips = new ArrayList<>();
    private final List<ChipsListener> listeners = new ArrayList<>();
    private final EditText editText;

    public ChipsInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        editText = new EditText(context);
        editText.setSingleLine(true);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                for (ChipsListener listener : listeners) listener.onTextChanged(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        addView(editText);
    }

    public void addChipsListener(ChipsListener listener) {
        listeners.add(listener);
    }

    public EditText getEditText() {
        return editText;
    }

    public List<? extends ChipInterface> getSelectedChipList() {
        return chips;
    }

    /** Tapping a chip removes it; a chip whose id is already shown is not added again. */
    public void addChip(final ChipInterface chip) {
        for (ChipInterface c : chips) {
            if (c.getId() != null && c.getId().equals(chip.getId())) return;
        }
        chips.add(chip);
        TextView view = new TextView(getContext());
        // Only the label and a cross are shown; the library's chip view also draws the avatar that
        // ChipInterface supplies.
        view.setText(chip.getLabel() + "  \u2715");
        view.setPadding(16, 8, 16, 8);
        view.setTag(chip);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                removeChip(chip);
            }
        });
        addView(view, getChildCount() - 1);
        editText.setText(null);
        for (ChipsListener listener : listeners) listener.onChipAdded(chip, chips.size());
    }

    public void removeChip(ChipInterface chip) {
        if (!chips.remove(chip)) return;
        removeView(findViewWithTag(chip));
        for (ChipsListener listener : listeners) listener.onChipRemoved(chip, chips.size());
    }

    public interface ChipsListener {
        void onChipAdded(ChipInterface chip, int newSize);

        void onChipRemoved(ChipInterface chip, int newSize);

        void onTextChanged(CharSequence text);
    }
}
