/*
 * Date field, built on JetonEditText, that accepts digits and slashes and reformats input as
 * yyyy/MM/dd while typing. Every read method removes the slashes and treats the text as one
 * integer. isValidDate and invalidDateOrEmpty use the same range, month and day checks, but
 * isValidDate throws on blank text while invalidDateOrEmpty reports it as invalid. getDateValue
 * returns 0 for text that does not parse.
 */
package jalriren.penthouse.Components;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.widget.Toast;

import jalriren.penthouse.Lib.PenthouseException;

public class JetonDateEditText extends JetonEditText {
    public JetonDateEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setKeyListener(DigitsKeyListener.getInstance("0123456789/"));
        try {
            if (!this.isInEditMode()) {
                setDigitSeperator();
            }
        } catch (Exception e) {
            Toast.makeText(context.getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * e.g. "1398/05/12" gives 13980512.
     */
    public int getDateValue() {
        try {
            return Integer.parseInt(getText().toString().replace("/", ""));
        } catch (Exception e) {

        }
        return 0;
    }

    /**
     * Blank text throws PenthouseException. Text that is not numeric once slashes are removed,
     * such as a lone "/", makes parseInt throw NumberFormatException.
     */
    public boolean isValidDate() {
        if (getText().toString().trim().isEmpty())
            throw new PenthouseException(PenthouseException.ExceptionType.DateFieldIsEmpty);
        int Date = Integer.parseInt(getText().toString().replace("/", ""));
        // Only 13900000 to 14400000 passes, so exactly eight digits are needed; e.g. "1398/5/12"
        // strips to 1398512 and is rejected.
        if (Date < 13900000 || Date > 14400000) return false;
        // The month is the fifth and sixth digits: 13980512 / 100 = 139805, and 139805 % 100 = 5.
        int month = Date / 100 % 100;
        if (month < 1 || month > 12) return false;
        int day = Date % 100;
        // Months 7 to 12 allow days 1 to 30; months 1 to 6 allow days 1 to 31.
        if (month > 6) {
            if (day > 30 || day < 1) return false;
        } else {
            if (day > 31 || day < 1) return false;
        }
        return true;
    }

    /**
     * Same checks as isValidDate with the result inverted, except that blank text returns true
     * instead of throwing.
     */
    public boolean invalidDateOrEmpty() {
        if (getText().toString().trim().isEmpty())
            return true;
        int Date = Integer.parseInt(getText().toString().replace("/", ""));
        if (Date < 13900000 || Date > 14400000) return true;
        int month = Date / 100 % 100;
        if (month < 1 || month > 12) return true;
        int day = Date % 100;
        if (month > 6) {
            if (day > 30 || day < 1) return true;
        } else {
            if (day > 31 || day < 1) return true;
        }
        return false;
    }

    private void setDigitSeperator() {
        this.addTextChangedListener(new TextWatcher() {
            private boolean lock = false;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable view) {
                if (!lock) {
                    // clear and append below fire afterTextChanged again; the lock makes those
                    // nested calls do nothing.
                    lock = true;
                    try {
                        String s = view.toString().replaceAll("/", "");
                        view.clear();
                        String temp;
                        // Up to four digits stay as typed, "139805" becomes "1398/05", and
                        // "13980512" becomes "1398/05/12"; any digits past eight stay in the last
                        // group.
                        if (s.length() <= 4)
                            temp = s;
                        else if (s.length() <= 6)
                            temp = s.substring(0, 4) + "/" + s.substring(4);
                        else
                            temp = s.substring(0, 4) + "/" + s.substring(4, 6) + "/" + s.substring(6);
                        view.append(temp);
                    } catch (NumberFormatException x) {

                    } finally {
                        // Reset in finally so that a failure while rebuilding the text does not
                        // leave formatting turned off.
                        lock = false;
                    }
                }
            }
        });
    }

}
