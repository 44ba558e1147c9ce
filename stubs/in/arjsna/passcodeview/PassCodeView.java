/*
 * Stand-in for passcodeview's in.arjsna.passcodeview.PassCodeView (the PIN keypad of the MPIN
 * screen; the library isn't served). A small working control: a row of digit dots over a keypad
 * of 0-9 and a delete key. Each digit typed (up to four) or deleted changes the code and is
 * reported to the TextChangeListener; reset() empties it; setError(true) shows the dots in the
 * error colour and empties the code for the next try, until the next key is typed.
 */
package in.arjsna.passcodeview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class PassCodeView extends LinearLayout {

    /** Told the whole code each time a digit is typed or deleted. */
    public interface TextChangeListener {
        void onTextChanged(String text);
    }

    private static final int DIGITS = 4;
    private static final int ERROR_COLOR = Color.RED;

    private final StringBuilder passCode = new StringBuilder();
    private final TextView digitsView;
    private final List<Button> keys = new ArrayList<>();
    private TextChangeListener textChangeListener;
    private int keyTextColor = Color.BLACK;
    private boolean error;

    public PassCodeView(Context context) {
        this(context, null);
    }

    public PassCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PassCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        digitsView = new TextView(context);
        digitsView.setGravity(Gravity.CENTER);
        digitsView.setTextSize(30);
        addView(digitsView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        String[][] rows = {{"1", "2", "3"}, {"4", "5", "6"}, {"7", "8", "9"}, {"", "0", "\u232b"}};
        for (String[] row : rows) {
            LinearLayout rowView = new LinearLayout(context);
            rowView.setOrientation(HORIZONTAL);
            for (final String label : row) {
                Button key = new Button(context);
                key.setText(label);
                key.setBackgroundColor(Color.TRANSPARENT);
                if (label.isEmpty()) {
                    key.setEnabled(false);
                } else if (Character.isDigit(label.charAt(0))) {
                    key.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            typeDigit(label.charAt(0));
                        }
                    });
                } else {
                    key.setContentDescription("delete");
                    key.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteDigit();
                        }
                    });
                }
                keys.add(key);
                rowView.addView(key, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            addView(rowView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        setKeyTextColor(keyTextColor);
        showDigits();
    }

    private void typeDigit(char digit) {
        error = false;
        if (passCode.length() < DIGITS) {
            passCode.append(digit);
            changed();
        } else {
            showDigits();
        }
    }

    private void deleteDigit() {
        error = false;
        if (passCode.length() > 0) {
            passCode.deleteCharAt(passCode.length() - 1);
            changed();
        } else {
            showDigits();
        }
    }

    private void changed() {
        showDigits();
        if (textChangeListener != null) {
            textChangeListener.onTextChanged(passCode.toString());
        }
    }

    private void showDigits() {
        StringBuilder dots = new StringBuilder();
        for (int i = 0; i < DIGITS; i++) {
            if (i > 0) {
                dots.append(' ');
            }
            dots.append(i < passCode.length() ? '\u25cf' : '\u25cb');
        }
        digitsView.setText(dots);
        digitsView.setTextColor(error ? ERROR_COLOR : keyTextColor);
    }

    public void setKeyTextColor(int color) {
        keyTextColor = color;
        for (Button key : keys) {
            key.setTextColor(color);
        }
        showDigits();
    }

    public void setTypeFace(Typeface typeface) {
        for (Button key : keys) {
            key.setTypeface(typeface);
        }
    }

    public void setOnTextChangeListener(TextChangeListener listener) {
        textChangeListener = listener;
    }

    /** Empties the code and clears the error state; the listener is not told. */
    public void reset() {
        passCode.setLength(0);
        error = false;
        showDigits();
    }

    public String getPassCodeText() {
        return passCode.toString();
    }

    /** Shows (true) or clears (false) the error state; showing it empties the code for the next try. */
    public void setError(boolean error) {
        if (error) {
            passCode.setLength(0);
        }
        this.error = error;
        showDigits();
    }
}
