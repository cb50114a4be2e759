/*
 * Numeric field, built on the font-aware JetonEditText, that accepts digits, dots and commas and
 * regroups an integer into comma-separated thousands as the user types. A TextWatcher rewrites the
 * whole text after each change, and a lock flag stops its own edits from re-entering it.
 * getLongValue and getIntValue remove the commas and parse, returning 0 when the text is not a
 * plain integer.
 */
package jalriren.penthouse.Components;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.widget.Toast;

public class JetonCurrencyEditText extends JetonEditText {
    public JetonCurrencyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Limits what can be typed; the watcher below puts the commas back itself.
        setKeyListener(DigitsKeyListener.getInstance("0123456789.,"));
        try {
            if (!this.isInEditMode()) {
                setDigitSeperator();
            }
        } catch (Exception e) {
            Toast.makeText(context.getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * e.g. "1,234,567" gives 1234567; empty text or text with a dot gives 0.
     */
    public long getLongValue() {
        try {
            return Long.parseLong(getText().toString().replace(",", ""));
        } catch (Exception e) {

        }
        return 0;
    }

    /**
     * Works like getLongValue, but text that parses to a number above the int range also gives 0.
     */
    public int getIntValue() {
        try {
            return Integer.parseInt(getText().toString().replace(",", ""));
        } catch (Exception e) {

        }
        return 0;
    }

    private void setDigitSeperator() {
        this.addTextChangedListener(new TextWatcher() {
            private boolean lock = false;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                JetonCurrencyEditText.super.onTextChanged(s, start, before, count);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable view) {
                if (!lock) {
                    // clear and append each fire afterTextChanged again; with the lock set, those
                    // nested calls do nothing.
                    lock = true;
                    try {
                        String s = view.toString().replaceAll(",", "");
                        // Empty text, or text with a '.', throws NumberFormatException here and is
                        // ignored. The field is cleared only after this, so it keeps that text.
                        long out = Long.parseLong(s);
                        view.clear();
                        // A value above Integer.MAX_VALUE loses its last digit once, e.g.
                        // 21474836470 becomes 2147483647, so one keystroke past the int range is
                        // dropped.
                        if (out > Integer.MAX_VALUE) {
                            out /= 10;
                        }
                        out = Math.abs(Math.abs(out));
                        String temp = "";
                        while (out > 999) {
                            int remain = (int) (out % 1000);
                            if (remain > 99)
                                temp = "," + remain + temp;
                            else if (remain > 9)
                                temp = ",0" + remain + temp;
                            else
                                temp = ",00" + remain + temp;
                            out /= 1000;
                        }
                        temp = out + temp;
                        view.append(temp);
                        // Falls back to the comma-free digits if the rebuilt text came out empty.
                        if (view.toString().isEmpty()) {
                            view.append(s);
                        }
                    } catch (NumberFormatException x) {

                    } finally {
                        // Released in finally so that a parse failure does not leave formatting
                        // turned off for later edits.
                        lock = false;
                    }
                }
            }
        });
    }
}
