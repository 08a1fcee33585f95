/*
 * A progress dialog showing a message above five spot images stacked in one FrameLayout. The spots
 * are created in onCreate. onStart posts StartSpots so they are animated only after the frame is
 * laid out, and onStop cancels them. The animators list is the state shared between start and
 * stop, and it is emptied on stop so a later start begins fresh. Each spot's translationX runs
 * from just off the frame's left edge to its right edge over 1500 ms, repeating forever, with each
 * spot starting 150 ms after the one before.
 */
package app.forest.custom;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.forest.storysaver.R;

import java.util.ArrayList;

/**
 * Progress dialog: a message over a row of spots that move across one after another, each easing
 * with AppForestHesitateInterpolator.
 */
public class AppForestSpotsDialog extends AlertDialog {
    private static final int SPOTS_COUNT = 5;
    /**
     * Milliseconds between spot starts. Spot i waits i * 150 ms, so the fifth spot starts at 600
     * ms, well inside one 1500 ms run.
     */
    private static final int SPOT_DELAY = 150;
    private static final int DURATION = 1500;

    private final CharSequence message;
    private FrameLayout layoutSpots;
    /**
     * Kept so onStop can cancel the animators, since each one repeats without end.
     */
    private final ArrayList<ObjectAnimator> animators = new ArrayList<>();

    public AppForestSpotsDialog(Context context, CharSequence message) {
        super(context);
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_forest_spots_dialog);
        ((TextView) findViewById(R.id.txtMessage)).setText(message);
        layoutSpots = findViewById(R.id.layoutSpots);
        for (int i = 0; i < SPOTS_COUNT; i++) {
            ImageView spot = new ImageView(getContext());
            spot.setImageResource(R.drawable.app_forest_spot);
            // In a FrameLayout all spots sit on top of each other. Only their moving translationX
            // spreads them out.
            layoutSpots.addView(spot, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The frame has its width only once it is laid out.
        layoutSpots.post(new StartSpots());
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (ObjectAnimator animator : animators) {
            animator.cancel();
        }
        // Cleared so a later onStart fills it with only the new animators.
        animators.clear();
    }

    /**
     * Moves each spot from the frame's left edge to its right one, the next spot starting a little
     * later.
     */
    class StartSpots implements Runnable {
        @Override
        public void run() {
            // The posted runnable can run after the dialog is dismissed. Starting endless
            // animators then would leave them with no later onStop to cancel them.
            if (!isShowing()) {
                return;
            }
            for (int i = 0; i < layoutSpots.getChildCount(); i++) {
                View spot = layoutSpots.getChildAt(i);
                // Runs from -spot width, fully hidden left, to the frame width, past the right
                // edge. For example, a 20 px spot in a 300 px frame moves from -20 to 300.
                ObjectAnimator move = ObjectAnimator.ofFloat(spot, "translationX", -spot.getWidth(), layoutSpots.getWidth());
                move.setDuration(DURATION);
                move.setStartDelay(i * SPOT_DELAY);
                move.setRepeatCount(ValueAnimator.INFINITE);
                move.setInterpolator(new AppForestHesitateInterpolator());
                move.start();
                animators.add(move);
            }
        }
    }
}
