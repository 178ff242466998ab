/*
 * Stand-in for a pattern-lock screen library's activity. It shows a title, a 3x3 pattern grid
 * driven by touch and, when comparing, a "forgot" button. Created with its IntentBuilder:
 * newPatternCreator asks for a new pattern, newPatternComparator checks the drawn one against it.
 * A pattern is a char[] of the cell indices '0'..'8' in the order they were connected.
 */
package haibison.android.lockpattern;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LockPatternActivity extends Activity {

    /**
     * The pattern, as a char[]: the one to compare against when starting, the drawn one in the
     * result of a create.
     */
    public static final String EXTRA_PATTERN = "haibison.android.lockpattern.EXTRA_PATTERN";

    private static final String ACTION_CREATE = "haibison.android.lockpattern.CREATE_PATTERN";
    private static final String ACTION_COMPARE = "haibison.android.lockpattern.COMPARE_PATTERN";
    private static final String EXTRA_TITLE = "haibison.android.lockpattern.EXTRA_TITLE";
    private static final String EXTRA_FORGOT_INTENT = "haibison.android.lockpattern.EXTRA_FORGOT_INTENT";

    public static final int RESULT_FORGOT_PATTERN = 3;
    private static final int MIN_CELLS = 4;

    private static Typeface typeface;

    private TextView messageView;
    private PatternGrid grid;
    private char[] expected;
    private char[] firstDrawing;

    /** Sets the typeface of the screen's texts. */
    public static void setTypeface(Typeface tf) {
        typeface = tf;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        boolean compare = ACTION_COMPARE.equals(intent.getAction());
        if (compare) {
            expected = intent.getCharArrayExtra(EXTRA_PATTERN);
        }

        int padding = dp(16);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(padding, padding, padding, padding);
        root.setBackgroundColor(Color.rgb(0x26, 0x32, 0x38));

        TextView titleView = newText(22);
        titleView.setText(intent.getStringExtra(EXTRA_TITLE));
        root.addView(titleView);

        messageView = newText(16);
        messageView.setText(compare ? "Draw your unlock pattern" : "Draw an unlock pattern");
        root.addView(messageView);

        grid = new PatternGrid(this);
        grid.setListener(new PatternGrid.Listener() {
            @Override
            public void onPatternDrawn(char[] pattern) {
                if (expected != null) {
                    checkPattern(pattern);
                } else {
                    takeNewPattern(pattern);
                }
            }
        });
        root.addView(grid, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        if (compare && intent.hasExtra(EXTRA_FORGOT_INTENT)) {
            Button forgotButton = new Button(this);
            forgotButton.setText("Forgot your pattern?");
            if (typeface != null) {
                forgotButton.setTypeface(typeface);
            }
            forgotButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The forgot button here only finishes with RESULT_FORGOT_PATTERN and never
                    // sends the PendingIntent stored under EXTRA_FORGOT_INTENT, whose presence
                    // alone decides whether the button is shown; the library's activity also sends
                    // that PendingIntent when the button is tapped.
                    setResult(RESULT_FORGOT_PATTERN);
                    finish();
                }
            });
            root.addView(forgotButton);
        }

        setContentView(root);
    }

    private void checkPattern(char[] pattern) {
        if (Arrays.equals(pattern, expected)) {
            setResult(RESULT_OK);
            finish();
        } else {
            // A wrong pattern here only asks again, with no limit on tries; the library's
            // comparator counts the retries, puts that count in EXTRA_RETRY_COUNT and finishes
            // with RESULT_FAILED once its maximum number of retries is reached.
            messageView.setText("Wrong pattern, try again");
            grid.markWrong();
        }
    }

    private void takeNewPattern(char[] pattern) {
        if (pattern.length < MIN_CELLS) {
            messageView.setText("Connect at least " + MIN_CELLS + " dots, try again");
            grid.markWrong();
        } else if (firstDrawing == null) {
            firstDrawing = pattern;
            messageView.setText("Draw the pattern again to confirm");
            grid.clear();
        } else if (Arrays.equals(pattern, firstDrawing)) {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_PATTERN, pattern));
            finish();
        } else {
            firstDrawing = null;
            messageView.setText("The patterns don't match, draw a new one");
            grid.markWrong();
        }
    }

    private TextView newText(int sizeSp) {
        TextView view = new TextView(this);
        view.setTextSize(sizeSp);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, dp(8), 0, dp(8));
        if (typeface != null) {
            view.setTypeface(typeface);
        }
        return view;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /**
     * The 3x3 grid. A touch down starts a pattern, moving over a cell adds it (once), and lifting
     * the finger hands the pattern to the listener. The grid is drawn in the largest centred square
     * that fits the view.
     */
    public static class PatternGrid extends View {

        interface Listener {
            void onPatternDrawn(char[] pattern);
        }

        private final List<Integer> cells = new ArrayList<>();
        private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private Listener listener;
        private boolean tracking;
        private boolean wrong;
        private float fingerX;
        private float fingerY;

        public PatternGrid(Context context) {
            super(context);
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setStrokeCap(Paint.Cap.ROUND);
            linePaint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
        }

        void setListener(Listener listener) {
            this.listener = listener;
        }

        /** Clears the drawn pattern. */
        void clear() {
            cells.clear();
            wrong = false;
            invalidate();
        }

        /** Keeps the drawn pattern on screen in the error colour until the next touch. */
        void markWrong() {
            wrong = true;
            invalidate();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    clear();
                    tracking = true;
                    addCellAt(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_MOVE:
                    for (int i = 0; i < event.getHistorySize(); i++) {
                        addCellAt(event.getHistoricalX(i), event.getHistoricalY(i));
                    }
                    addCellAt(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_UP:
                    tracking = false;
                    addCellAt(event.getX(), event.getY());
                    if (!cells.isEmpty() && listener != null) {
                        char[] pattern = new char[cells.size()];
                        for (int i = 0; i < pattern.length; i++) {
                            pattern[i] = (char) ('0' + cells.get(i));
                        }
                        listener.onPatternDrawn(pattern);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    tracking = false;
                    cells.clear();
                    break;
            }
            fingerX = event.getX();
            fingerY = event.getY();
            invalidate();
            return true;
        }

        private void addCellAt(float x, float y) {
            float cellSize = side() / 3f;
            int column = (int) Math.floor((x - left()) / cellSize);
            int row = (int) Math.floor((y - top()) / cellSize);
            if (column < 0 || column > 2 || row < 0 || row > 2) {
                return;
            }
            // Only the middle of a cell counts, so a diagonal move doesn't catch its neighbours
            float dx = x - centerX(column);
            float dy = y - centerY(row);
            int cell = row * 3 + column;
            if (dx * dx + dy * dy <= (cellSize * 0.35f) * (cellSize * 0.35f) && !cells.contains(cell)) {
                cells.add(cell);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float cellSize = side() / 3f;
            int color = wrong ? Color.rgb(0xE5, 0x73, 0x73) : Color.rgb(0x4F, 0xC3, 0xF7);

            linePaint.setColor(color);
            for (int i = 1; i < cells.size(); i++) {
                int from = cells.get(i - 1);
                int to = cells.get(i);
                canvas.drawLine(centerX(from % 3), centerY(from / 3),
                        centerX(to % 3), centerY(to / 3), linePaint);
            }
            if (tracking && !cells.isEmpty()) {
                int last = cells.get(cells.size() - 1);
                canvas.drawLine(centerX(last % 3), centerY(last / 3), fingerX, fingerY, linePaint);
            }

            for (int cell = 0; cell < 9; cell++) {
                boolean selected = cells.contains(cell);
                dotPaint.setColor(selected ? color : Color.WHITE);
                canvas.drawCircle(centerX(cell % 3), centerY(cell / 3),
                        cellSize * (selected ? 0.12f : 0.07f), dotPaint);
            }
        }

        private float side() {
            return Math.min(getWidth(), getHeight());
        }

        private float left() {
            return (getWidth() - side()) / 2f;
        }

        private float top() {
            return (getHeight() - side()) / 2f;
        }

        private float centerX(int column) {
            return left() + (column + 0.5f) * side() / 3f;
        }

        private float centerY(int row) {
            return top() + (row + 0.5f) * side() / 3f;
        }
    }

    /** Builds the intent that starts the screen. */
    public static class IntentBuilder {
        private final Context context;
        private final char[] pattern;
        private String title;
        private PendingIntent forgotIntent;

        private IntentBuilder(Context context, char[] pattern) {
            this.context = context;
            this.pattern = pattern;
        }

        /** A screen that asks for a new pattern. */
        public static IntentBuilder newPatternCreator(Context context) {
            return new IntentBuilder(context, null);
        }

        /** A screen that checks the drawn pattern against the given one. */
        public static IntentBuilder newPatternComparator(Context context, char[] pattern) {
            return new IntentBuilder(context, pattern);
        }

        public IntentBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        /** Given when comparing: the screen then offers a "forgot" button. */
        public IntentBuilder setPendingIntentForgotPattern(PendingIntent forgotIntent) {
            this.forgotIntent = forgotIntent;
            return this;
        }

        public void startForResult(Activity caller, int requestCode) {
            Intent intent = new Intent(context, LockPatternActivity.class);
            intent.setAction(pattern == null ? ACTION_CREATE : ACTION_COMPARE);
            intent.putExtra(EXTRA_TITLE, title);
            if (pattern != null) {
                intent.putExtra(EXTRA_PATTERN, pattern);
            }
            if (forgotIntent != null) {
                intent.putExtra(EXTRA_FORGOT_INTENT, forgotIntent);
            }
            caller.startActivityForResult(intent, requestCode);
        }
    }
}
