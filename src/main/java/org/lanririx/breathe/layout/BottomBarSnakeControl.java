/*
 * Shows the snake game's score and four direction buttons. initLayout inflates the bar and shows a
 * score of 0, and onFinishInflate wires the home popup and the buttons. Button presses are
 * forwarded to the Snake view that activate takes from MainActivity's current view; until then the
 * null checks make them do nothing.
 */
package org.lanririx.breathe.layout;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TextView;

import org.lanririx.breathe.MainActivity;
import org.lanririx.breathe.R;
import org.lanririx.breathe.TU;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.setup.FlippableView;
import org.lanririx.breathe.setup.Utils;

/**
 * BottomBar with the score and the direction buttons of the snake game
 */
public class BottomBarSnakeControl extends TableLayout implements FlippableView {


    /**
     * Both constructors disable drawing and animation caches, inflate the layout and show a score
     * of 0.
     */
    public BottomBarSnakeControl(Context ctx) {
        super(ctx);
        setDrawingCacheEnabled(false);
        setAnimationCacheEnabled(false);
        initLayout();
    }

    @Override
    public void deactivate() {

    }

    /**
     * Casts the context to MainActivity, so this bar needs that activity as its host.
     */
    @Override
    public void setTitle() {
        ((MainActivity) getContext()).setMyTitle("");
    }


    public BottomBarSnakeControl(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        setDrawingCacheEnabled(false);
        setAnimationCacheEnabled(false);
        initLayout();
    }



    private void initLayout() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.bottombarsnakecontrol, this);
        // The score is shown in the view with id sbTextfield, which is kept for setScore.
        score = (TextView) findViewById(R.id.sbTextfield);
        setScore(0);
    }

    @Override
    public void onFinishInflate() {

        init();

        Button home = (Button) findViewById(R.id.home);

        Utils.createPopupForSettingsButton(home, DataModule.getInstance().getMainActivity());

        // Each direction button calls the matching Snake method only once activate has set snake.
        Button up = (Button) findViewById(R.id.up);
        up.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (snake != null)
                    snake.up();
            }
        });
        Button down = (Button) findViewById(R.id.down);
        down.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (snake != null)
                    snake.down();
            }
        });
        Button left = (Button) findViewById(R.id.left);
        left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (snake != null)
                    snake.left();
            }
        });
        Button right = (Button) findViewById(R.id.right);
        right.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (snake != null)
                    snake.right();
            }
        });

    }

    /**
     * Game view that receives direction commands; it is null before the first activate.
     */
    private Snake snake;
    private TextView score;

    @Override
    public void doAnim() {

    }

    @Override
    public void init() {

    }



    @Override
    public void asyncCallback(AsyncTask task) {

    }

    /**
     * Takes the activity's current view as the game; a current view that is not a Snake fails with
     * ClassCastException.
     */
    @Override
    public void activate() {
        MainActivity act = (MainActivity)getContext();
        snake = (Snake) act.getCurrentView();

    }

    /**
     * Writes the localized score label followed by the number; a score of 12 shows the label text
     * directly followed by "12".
     */
    public void setScore(long mScore) {
        score.setText(TU.acc().text(R.string.score) + mScore);
    }

}
