package ru.belnotra.atlas.android.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.preference.DialogPreference;
import android.support.v7.preference.PreferenceDialogFragmentCompat;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import ru.belnotra.atlas.android.R;

/**
 * A rule that is switched on or off and carries a number, e.g. "reshuffle allowed, at most 3
 * times". The flag is stored under the key and the number under getKeyNumber(key). The number's
 * default comes from a defaultNumberValue attribute next to android:defaultValue in the XML.
 */
public class CheckNumberPreference extends DialogPreference {

    public static class Item {
        public boolean checked;
        public int number;

        public Item() {
        }

        public Item(boolean checked, int number) {
            this.checked = checked;
            this.number = number;
        }
    }

    private final int mDefaultNumber;
    private Item mValue;
    private int mInputType = InputType.TYPE_CLASS_NUMBER;

    public CheckNumberPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        String number = attrs == null ? null : PreferenceParser.getAttribute(context.getResources(), attrs, "defaultNumberValue");
        // A missing attribute gives 0; a non-numeric one throws NumberFormatException while the
        // XML is inflated.
        mDefaultNumber = number == null ? 0 : Integer.parseInt(number);
        // Placeholder until onSetInitialValue reads the stored halves.
        mValue = new Item(false, mDefaultNumber);
        // Without a preference theme that styles dialog preferences the dialog would have no buttons.
        if (getPositiveButtonText() == null) setPositiveButtonText(android.R.string.ok);
        if (getNegativeButtonText() == null) setNegativeButtonText(android.R.string.cancel);
    }

    /**
     * Storage key of the number half of the rule stored under key.
     */
    @NonNull
    public static String getKeyNumber(@NonNull String key) {
        // Example: key "rule" stores its number under "rule_number".
        return key + "_number";
    }

    /**
     * signed allows a minus sign; inputType is an InputType class such as TYPE_CLASS_NUMBER.
     */
    public void setInputType(boolean signed, int inputType) {
        // Must be set before the dialog opens, because onCreateDialogView reads mInputType.
        // Example: signed with TYPE_CLASS_NUMBER gives TYPE_CLASS_NUMBER |
        // TYPE_NUMBER_FLAG_SIGNED.
        mInputType = signed ? inputType | InputType.TYPE_NUMBER_FLAG_SIGNED : inputType;
    }

    @NonNull
    public Item getValue() {
        // A copy, so the dialog can change it without touching the preference until setValue.
        return new Item(mValue.checked, mValue.number);
    }

    /**
     * Shows the value and, for a persistent preference, stores both halves at once.
     */
    public void setValue(@NonNull Item item) {
        // Copied, so later changes to item do not reach the preference.
        mValue = new Item(item.checked, item.number);
        SharedPreferences preferences = getSharedPreferences();
        if (shouldPersist() && preferences != null) {
            // A single editor writes both halves, so the flag and the number are stored together.
            preferences.edit()
                    .putBoolean(getKey(), item.checked)
                    .putInt(getKeyNumber(getKey()), item.number)
                    .apply();
        }
        updateSummary();
    }

    private void updateSummary() {
        // When checked the summary is the number, e.g. "3"; otherwise it is the "off" text.
        setSummary(mValue.checked ? String.valueOf(mValue.number) : getContext().getString(R.string.preference_check_number_off));
    }

    /**
     * Only the flag is read here: this runs inside the constructor of Preference, before
     * mDefaultNumber is set; onSetInitialValue adds the number.
     */
    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getBoolean(index, false);
    }

    /**
     * The default is an Item given by setDefaultValue or the XML flag; stored halves win over it.
     */
    @Override
    protected void onSetInitialValue(@Nullable Object defaultValue) {
        Item def = defaultValue instanceof Item ? (Item) defaultValue
                : new Item(Boolean.TRUE.equals(defaultValue), mDefaultNumber);
        SharedPreferences preferences = getSharedPreferences();
        int number = def.number;
        if (shouldPersist() && preferences != null) {
            // The number has its own key, so getPersistedInt cannot read it. A missing entry falls
            // back to the default number.
            number = preferences.getInt(getKeyNumber(getKey()), def.number);
        }
        // Falls back to def.checked when nothing is stored under the key.
        mValue = new Item(getPersistedBoolean(def.checked), number);
        updateSummary();
    }

    /**
     * The number dialog: a check box for the flag and a number field, enabled only while checked.
     * BasePreferenceFrag shows it for a click on the preference.
     */
    public static class NumberDialogFrag extends PreferenceDialogFragmentCompat {
        private CheckBox mCheckBox;
        private EditText mNumberText;

        @NonNull
        public static NumberDialogFrag newInstance(@NonNull String key) {
            NumberDialogFrag frag = new NumberDialogFrag();
            Bundle args = new Bundle();
            args.putString(ARG_KEY, key);
            frag.setArguments(args);
            return frag;
        }

        @Override
        protected View onCreateDialogView(Context context) {
            CheckNumberPreference preference = (CheckNumberPreference) getPreference();
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            // 16 dp in pixels, e.g. 32 px at density 2.0. No bottom padding is set.
            int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
            layout.setPadding(padding, padding, padding, 0);
            mCheckBox = new CheckBox(context);
            mCheckBox.setText(preference.getTitle());
            mNumberText = new EditText(context);
            mNumberText.setInputType(preference.mInputType);
            layout.addView(mCheckBox);
            layout.addView(mNumberText);
            return layout;
        }

        @Override
        protected void onBindDialogView(View view) {
            super.onBindDialogView(view);
            Item item = ((CheckNumberPreference) getPreference()).getValue();
            // setChecked fires the listener only when the state changes, so the field is also
            // enabled explicitly below.
            mCheckBox.setOnCheckedChangeListener((CompoundButton button, boolean isChecked) -> mNumberText.setEnabled(isChecked));
            mCheckBox.setChecked(item.checked);
            mNumberText.setEnabled(item.checked);
            mNumberText.setText(String.valueOf(item.number));
        }

        /**
         * A number that does not parse keeps the old one; the change listener may still refuse the
         * new value.
         */
        @Override
        public void onDialogClosed(boolean positiveResult) {
            // Cancel leaves the stored value as it was.
            if (!positiveResult) return;
            CheckNumberPreference preference = (CheckNumberPreference) getPreference();
            Item item = preference.getValue();
            item.checked = mCheckBox.isChecked();
            try {
                // Trimmed first. Empty text, non-digits and values beyond the int range all throw
                // and are ignored.
                item.number = Integer.parseInt(mNumberText.getText().toString().trim());
            } catch (NumberFormatException e) {
                // keeps the previous number
            }
            // The listener receives an Item. BasePreferenceFrag.PreferenceChangeListener always
            // returns true.
            if (preference.callChangeListener(item)) {
                preference.setValue(item);
            }
        }
    }
}
