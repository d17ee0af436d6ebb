/*
 * One selectable avatar image inside a chooser dialog: clicking the image passes its drawable to
 * the hosting activity and closes the dialog. With CustomizeActivity the drawable goes to
 * setImageData; with MainActivity it goes to setAvatarImageDuringAddUserDetails. Every
 * FlippableView callback here has an empty body.
 */
package org.lanririx.breathe.layout;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.lanririx.breathe.MainActivity;
import org.lanririx.breathe.R;
import org.lanririx.breathe.setup.CustomizeActivity;
import org.lanririx.breathe.setup.FlippableView;

public class AvatarView extends LinearLayout implements FlippableView {

    private Drawable drawable;
    private CDDialog dia;

    /**
     * drawable and dia are stored before initLayout runs, because the image setup and the click
     * listener read them.
     */
    public AvatarView(Context ctx, Drawable drawable, CDDialog dia) {
        super(ctx);
        // turn off any caching for this view
        this.setDrawingCacheEnabled(false);
        this.setAnimationCacheEnabled(false);
        this.drawable = drawable;
        this.dia = dia;
        initLayout();
    }

    /**
     * This constructor leaves drawable and dia unset, so the image keeps whatever the layout
     * defines.
     */
    public AvatarView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        // turn off any caching for this view
        this.setDrawingCacheEnabled(false);
        this.setAnimationCacheEnabled(false);
        initLayout();
    }

    @Override
    public void setTitle() {
    }

    private void initLayout() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.avatarview, this);
        ImageView imgView = (ImageView) findViewById(R.id.img);
        // A null drawable keeps the layout's own image.
        if (drawable != null)
            imgView.setImageDrawable(drawable);
        imgView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Only these two host activities are handled; with any other host the click does
                // nothing and the dialog stays open.
                if (getContext() instanceof CustomizeActivity) {
                    CustomizeActivity a = (CustomizeActivity) getContext();
                    a.setImageData(drawable);
                    dia.close();
                } else if (getContext() instanceof MainActivity) {
                    MainActivity a = (MainActivity) getContext();
                    a.setAvatarImageDuringAddUserDetails(drawable);
                    dia.close();
                }

            }
        });
    }

    @Override
    public void onFinishInflate() {
        doAnim();
    }

    @Override
    public void doAnim() {
    }

    @Override
    public void init() {
    }

    @Override
    public void activate() {
    }

    @Override
    public void asyncCallback(AsyncTask task) {
    }

    @Override
    public void deactivate() {
    }

}
