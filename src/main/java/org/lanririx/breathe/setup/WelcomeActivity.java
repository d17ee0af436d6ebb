/*
 * Shows the first-run welcome screens: a pager of welcome pages (six, or one on old platform
 * versions) with a circle indicator, animated background colours and a button that moves on to the
 * customize screen. The adapter and the indicator drive the same pager. Tapping the indicator or a
 * page calls the adapter's nextView, which needs the pager reference set here. The welcome is
 * marked as seen in the shared data module as soon as this screen is created.
 */
package org.lanririx.breathe.setup;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.widget.Button;

import com.viewpagerindicator.CirclePageIndicator;

import org.lanririx.breathe.R;
import org.lanririx.breathe.ZoomOutPageTransformer;
import org.lanririx.breathe.data.DataModule;

public class WelcomeActivity extends AppCompatActivity {

	private CirclePageIndicator mIndicator;
	private WelcomePageAdapter adapter;
	private ViewPager mPager;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_welcome);
		
        Utils.showNewAppDlg(this);


		adapter =  new WelcomePageAdapter(this, null);

		mPager = (ViewPager)findViewById(R.id.pager);
		mPager.setAdapter(adapter);
		// The adapter needs the pager for nextView; without this reference, taps on the indicator
		// or on a page would hit a null pager.
		adapter.setPager(mPager);
		mPager.setPageTransformer(true, new ZoomOutPageTransformer());

		mIndicator = (CirclePageIndicator)findViewById(R.id.indicator);
		mIndicator.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				adapter.nextView();
			}
		});

		// Set at creation, not when the button is pressed, so leaving this screen any other way
		// still counts the welcome as seen.
		DataModule.getInstance().setWelcomeSeen(true);


        final float density = getResources().getDisplayMetrics().density;
        mIndicator.setFillColor(ContextCompat.getColor(this,R.color.white));
        mIndicator.setStrokeColor(ContextCompat.getColor(this,R.color.white));
        mIndicator.setStrokeWidth(1f);
        // The radius is scaled by screen density, e.g. 5 at density 3.0 gives 15 pixels.
        mIndicator.setRadius(5 * density);

        Utils.animateViewColor(WelcomeActivity.this,
                findViewById(R.id.linbase),
                ContextCompat.getColor(this,R.color.white),
                ColorUtils.darker(ColorUtils.getColorDark(this),0.9f));

        Utils.animateViewColor(WelcomeActivity.this,
                findViewById(R.id.pagerback),
                ColorUtils.darker(ColorUtils.getColorDark(this),0.9f),
                ColorUtils.darker(ColorUtils.getColorDark(this),0.75f));


		// Bound only after the pager has its adapter and page transformer.
		mIndicator.setViewPager(mPager);


        Button b = (Button)findViewById(R.id.email_sign_in_button);

        if (b instanceof AppCompatButton ) {
            ((AppCompatButton) b).setSupportBackgroundTintList(ColorStateList.valueOf(ColorUtils.darker(ColorUtils.getColorDark(this), 1.2f)));
        }

        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Bundle b = new Bundle();
                b.putBoolean("fromWelcome", true);
                final Intent myIntent = new Intent(WelcomeActivity.this, CustomizeActivity.class);
                myIntent.putExtras(b);
                WelcomeActivity.this.startActivity(myIntent);
                // Finishing removes the welcome from the back stack, so going back from the
                // customize screen does not return here; the fromWelcome extra tells that screen
                // where it was opened from.
                WelcomeActivity.this.finish();
            }
        });
	}
}
