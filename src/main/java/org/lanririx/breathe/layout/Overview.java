/*
 * Builds the home screen: six navigation buttons fade in one after another, and once the last has
 * appeared the screen shows either a welcome dialog or starts two background tasks.
 * onFinishInflate runs doAnim, which looks up the buttons, styles them and schedules their
 * fade-ins. It then attaches click listeners that ask MainActivity to switch to another view by
 * number. The end of the sixth animation calls afterAnimations, which checks the date stored in
 * DataModule's cigarette data. Without a date the welcome dialog appears; with one, the message of
 * the day and the configuration are loaded. Several methods cast the context, so this view must
 * live inside a MainActivity.
 */
package org.lanririx.breathe.layout;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import org.lanririx.breathe.LoadConfigAsyncTask;
import org.lanririx.breathe.MainActivity;
import org.lanririx.breathe.MessageOfDayAsyncTask;
import org.lanririx.breathe.R;
import org.lanririx.breathe.TU;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.setup.ColorUtils;
import org.lanririx.breathe.setup.DialogMaker;
import org.lanririx.breathe.setup.FlippableView;

public class Overview extends LinearLayout implements FlippableView
{
    /**
     * These fields are filled by doAnim and again by onFinishInflate; both look up the same ids.
     */
    Button summary;
    Button health;
    Button trophy;
    Button trophyGenerator;
    Button tip;
    Button settings;

    GridView gridView;

    public Overview(Context ctx)
    {
        super(ctx);
        this.setDrawingCacheEnabled(false);
        this.setAnimationCacheEnabled(false);
        initLayout();
    }

    @Override
    public void setTitle()
    {
        ((MainActivity) getContext()).setMyTitle("");
    }

    public Overview(Context ctx, AttributeSet attrs)
    {
        super(ctx, attrs);
        this.setDrawingCacheEnabled(false);
        this.setAnimationCacheEnabled(false);
        initLayout();
    }

    private void initLayout()
    {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating into this view makes the buttons findable by id before doAnim runs.
        inflater.inflate(R.layout.overview, this);
    }

    @Override
    public void doAnim()
    {
        summary = (Button) this.findViewById(R.id.btnSummary);
        health = (Button) this.findViewById(R.id.btnHealth);
        trophy = (Button) this.findViewById(R.id.btnTrophy);
        trophyGenerator = (Button) this.findViewById(R.id.btnTrophyGenerator);
        tip = (Button) this.findViewById(R.id.btnTip);
        settings = (Button) this.findViewById(R.id.tbnSettings);

        // Each button is styled with a drawable from its own call to ColorUtils.
        summary.setBackgroundDrawable(ColorUtils.getBackgroundDrawableOverviewButtons(getContext()));
        health.setBackgroundDrawable(ColorUtils.getBackgroundDrawableOverviewButtons(getContext()));
        trophy.setBackgroundDrawable(ColorUtils.getBackgroundDrawableOverviewButtons(getContext()));
        trophyGenerator.setBackgroundDrawable(ColorUtils.getBackgroundDrawableOverviewButtons(getContext()));
        tip.setBackgroundDrawable(ColorUtils.getBackgroundDrawableOverviewButtons(getContext()));
        settings.setBackgroundDrawable(ColorUtils.getBackgroundDrawableOverviewButtons(getContext()));

        // Each fade goes from fully transparent to opaque in 250 ms, and each start offset is 250
        // ms later than the previous one. Summary starts at 250 ms and is done at 500 ms; settings
        // starts at 1500 ms and is done at 1750 ms.
        AlphaAnimation a1 = new AlphaAnimation(0.0f, 1.0f);
        a1.setStartOffset(250);
        a1.setDuration(250);
        AlphaAnimation a2 = new AlphaAnimation(0.0f, 1.0f);
        a2.setStartOffset(500);
        a2.setDuration(250);
        AlphaAnimation a3 = new AlphaAnimation(0.0f, 1.0f);
        a3.setStartOffset(750);
        a3.setDuration(250);
        AlphaAnimation a4 = new AlphaAnimation(0.0f, 1.0f);
        a4.setStartOffset(1000);
        a4.setDuration(250);
        AlphaAnimation a5 = new AlphaAnimation(0.0f, 1.0f);
        a5.setStartOffset(1250);
        a5.setDuration(250);
        AlphaAnimation a6 = new AlphaAnimation(0.0f, 1.0f);
        a6.setStartOffset(1500);
        a6.setDuration(250);
        // Only the last animation has a listener, so afterAnimations runs once, after the
        // latest-starting fade has ended.
        a6.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationEnd(Animation animation)
            {
                afterAnimations();
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }

            @Override
            public void onAnimationStart(Animation animation)
            {
            }
        });

        // The order of appearance comes only from the offsets: summary first, then health, trophy,
        // trophy generator, tip and settings last.
        summary.setAnimation(a1);
        health.setAnimation(a2);
        trophy.setAnimation(a3);
        trophyGenerator.setAnimation(a4);
        tip.setAnimation(a5);
        settings.setAnimation(a6);
    }

    private void afterAnimations()
    {
        // Without a stored date the user has not set up the app yet, so show the welcome dialog
        if (DataModule.getInstance().getCigData().getDate() == null)
        {
            // Button 1 is labelled for setup and button 2 for later; both handlers only close the
            // dialog.
            final CDDialog dia = DialogMaker.createYesNoDialog(getContext(), TU.acc().text(R.string.begruessungsmelding), TU.acc().text(R.string.willkommen));

            dia.getButton1().setText(TU.acc().text(R.string.bt_einrichten));
            dia.getButton1().setOnClickListener(new OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    dia.close();
                }
            });
            dia.getButton2().setText(TU.acc().text(R.string.bt_spaeter));
            dia.getButton2().setOnClickListener(new OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    dia.close();
                }
            });
            // Lets the user dismiss the welcome dialog without pressing either button.
            dia.setCancelable(true);


            dia.setIcon(R.drawable.icon);
            dia.show();
        } else if (DataModule.getInstance().getCigData().getDate() != null)
        {
            // Both tasks are started with the default execute and an empty string argument;
            // LoadConfigAsyncTask receives the MainActivity itself.
            new MessageOfDayAsyncTask(getContext()).execute("");
            new LoadConfigAsyncTask((MainActivity) getContext()).execute("");
        }
    }

    private void launchSetup()
    {
    }

    @Override
    public void onFinishInflate()
    {
        // doAnim runs first so the buttons are styled and animated before any listener is
        // attached; the lookups below fetch the same views again.
        this.doAnim();
        // The context is cast once and captured as final so every click listener can reach
        // switchToView.
        final MainActivity main = (MainActivity) getContext();
        settings = (Button) this.findViewById(R.id.tbnSettings);
        settings.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                // Each button passes a fixed number to switchToView: settings 13, summary 1,
                // health 2, trophy 3, trophy generator 4, tip 6.
                main.switchToView(13);
            }
        });
        summary = (Button) this.findViewById(R.id.btnSummary);
        summary.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                main.switchToView(1);
            }
        });
        health = (Button) this.findViewById(R.id.btnHealth);
        health.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                main.switchToView(2);
            }
        });
        trophy = (Button) this.findViewById(R.id.btnTrophy);
        trophy.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                main.switchToView(3);
            }
        });
        trophyGenerator = (Button) this.findViewById(R.id.btnTrophyGenerator);
        trophyGenerator.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                main.switchToView(4);
            }
        });
        tip = (Button) this.findViewById(R.id.btnTip);
        tip.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                main.switchToView(6);
            }
        });
    }

    @Override
    public void activate()
    {
    }

    public void loadBackground()
    {
    }

    public void setImageData(byte[] b)
    {
    }

    @Override
    public void init()
    {
    }

    @Override
    public void asyncCallback(AsyncTask task)
    {
    }

    @Override
    public void deactivate()
    {
    }
}
