/*
 * Hosts a SnakeView game and forwards direction and lifecycle commands to it. Both constructors
 * inflate R.layout.snake_layout and keep the SnakeView in snake, which the four direction methods
 * call. startSnake, stopSnake, cancelSnakeDueToNoLandscape and pauseSnake look the view up again
 * and drive it through setMode.
 */
package org.lanririx.breathe.layout;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.selrador.lib.breathe.games.SnakeView;
import org.lanririx.breathe.MainActivity;
import org.lanririx.breathe.R;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.setup.FlippableView;

public class Snake extends LinearLayout implements FlippableView {
    SnakeView snake;

    @Override
    public void deactivate() {

    }

    @Override
    public void setTitle() {
        // Requires a MainActivity context and clears the activity title to an empty string.
        MainActivity context = (MainActivity) getContext();
        context.setMyTitle("");
    }

    public Snake(Context ctx) {
        super(ctx);
        setDrawingCacheEnabled(false);
        setAnimationCacheEnabled(false);
        initLayout();

    }

    public Snake(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        setDrawingCacheEnabled(false);
        setAnimationCacheEnabled(false);
        initLayout();
    }

    private void initLayout() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.snake_layout, this);

        // Direction calls go through this field, so they rely on initLayout having found
        // R.id.snake.
        snake = (SnakeView) findViewById(R.id.snake);


    }

    @Override
    public void doAnim() {

    }

    @Override
    public void onFinishInflate() {


        doAnim();

        MainActivity context = (MainActivity) getContext();
    }

    @Override
    public void activate() {

    }

    @Override
    public void asyncCallback(AsyncTask at) {


    }

    public void up() {
        snake.up();
    }

    public void down() {
        snake.down();
    }

    public void left() {
        snake.left();
    }

    public void right() {
        snake.right();
    }

    public void startSnake() {


        SnakeView mSnakeView = (SnakeView) findViewById(R.id.snake);

        // The status TextView is attached before the game starts.
        mSnakeView.setTextView((TextView) findViewById(R.id.text));

        int textColorText;

        if (DataModule.getInstance().version == 0)
            textColorText = getContext().getResources().getColor(R.color.black);
        else
            textColorText = getContext().getResources().getColor(R.color.black);


        // The order is a fresh game first, then the mode change, then update with that mode
        // already set.
        mSnakeView.initNewGame();
        mSnakeView.setMode(2);
        mSnakeView.update();

    }

    public void stopSnake() {
        SnakeView mSnakeView = (SnakeView) findViewById(R.id.snake);

        mSnakeView.setMode(3);


    }

    public void cancelSnakeDueToNoLandscape() {
        SnakeView mSnakeView = (SnakeView) findViewById(R.id.snake);

        mSnakeView.setMode(4);


    }

    /**
     * Toggles the mode: 0 becomes 2, and any other mode, such as 2, 3 or 4, becomes 0.
     */
    public void pauseSnake() {
        SnakeView mSnakeView = (SnakeView) findViewById(R.id.snake);
        int itemid = mSnakeView.getMode();
        if (itemid == 0)
            mSnakeView.setMode(2);

        else
            mSnakeView.setMode(0);


    }

    @Override
    public void init() {

    }
}
