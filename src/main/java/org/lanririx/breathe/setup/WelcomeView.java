/*
 * A single welcome page: a linear layout that inflates the layout it is given and, on activate,
 * fills in a title, an image and a scrolling body chosen by its position index. Positions 0 to 5
 * each map to their own drawable and string pair. Any other index gets drawable id -1 and both
 * string ids left at zero. Tapping the inner layout asks the owning adapter to advance the pager,
 * and several interface methods have empty bodies.
 */
package org.lanririx.breathe.setup;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.graphics.Palette;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.lanririx.breathe.R;

public class WelcomeView extends LinearLayout implements FlippableView
{


	private int index;
	private int layout;
	private Fragment frag;
	private WelcomePageAdapter adapter;
	private Palette palette;


	public boolean allItemsSeen()
	{

		final boolean allSeen = true;


		return allSeen;
	}


    /**
     * Fields layout and adapter are set before initLayout runs, because it inflates this.layout
     * and binds the click handler to adapter.
     */
    public WelcomeView(Context ctx, int layout, int index, WelcomePageAdapter adapter)
    {
        super(ctx);

		this.index = index;

		this.setDrawingCacheEnabled(false);
		this.setAnimationCacheEnabled(false);


		this.layout = layout;
        this.adapter = adapter;


        initLayout();




    }
	
    public WelcomeView(Context ctx, AttributeSet attrs)
    {
        super(ctx, attrs);

		this.setDrawingCacheEnabled(false);
		this.setAnimationCacheEnabled(false);

		
        initLayout();
    }
    public WelcomeView(FragmentActivity fact, Fragment frag)
    {
        super(fact);

    	this.setDrawingCacheEnabled(false);
    	this.setAnimationCacheEnabled(false); 

		
		this.frag=frag;
		

		
        initLayout();
    }
    
    
    /**
     * Inflates the layout with this view as parent, so findViewById on this view finds its
     * children; the layout must contain linearLayout1.
     */
    private void initLayout()
    {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(this.layout,  this);

        findViewById(R.id.linearLayout1).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.nextView();
            }
        });




    }
    
	@Override
	public void setTitle(){

	}

	@Override public void init(){ 

	
	}
	
	/**
	 * Called by WelcomePageAdapter right after init; here it just runs doAnim.
	 */
	@Override
	public void onFinishInflate()
	{
		this.doAnim();
	}
	
	@Override
	public void doAnim(){
		
	}
	

    /**
     * Returns the drawable id for this page and also resizes the image view. Page 0 gets 200 units
     * square and pages 1 to 5 get 400, multiplied by the system display density. E.g. page 1 at
     * density 2.0 becomes 800 by 800 pixels. Other indexes keep 200 and return -1.
     */
    public int getDrawableByIndex(ImageView iv)
    {
        int res = - 1;

        int height = 200;
        int width = 200;


        switch (index)
        {

            case 0:
                res = R.drawable.iconlarge2;
                 height = 200;
                 width = 200;
                break;

            case 1:
                res = R.drawable.welcomedashboard;
                height = 400;
                width = 400;
                break;

            case 2:
                res = R.drawable.welcometagebuch;
                height = 400;
                width = 400;
                break;

            case 3:
                res = R.drawable.welcomecommunity;
                height = 400;
                width = 400;
                break;

            case 4:
                res = R.drawable.welcomechallenges;
                height = 400;
                width = 400;
                break;

            case 5:
                res = R.drawable.welcomeerfolge;
                height = 400;
                width = 400;
                break;

            default:
                break;
         }

        // Uses the system resources' density, not the view context's, and needs the image view to
        // already have layout params.
        iv.getLayoutParams().height = (int)(height * Resources.getSystem().getDisplayMetrics().density);
        iv.getLayoutParams().width = (int)(width * Resources.getSystem().getDisplayMetrics().density);

        return res;

    }

	/**
	 * Returns the title string id in slot 0 and the body string id in slot 1. It shows the title
	 * view only on page 0 and hides it on pages 1 to 5; other indexes leave the title visibility
	 * unchanged.
	 */
	public int [] getTextByIndex()
    {
        int[] res = new int[2];

        TextView tw = (TextView)findViewById(R.id.title);


        switch (index)
        {

            case 0:
                res[0]  = R.string.welc;
                res[1] = R.string.welcometoapptext;
                tw.setVisibility(VISIBLE);
                break;

            case 1:
                res[0]  = R.string.welcometoapptext2title;
                res[1] = R.string.welcometoapptext2;
                tw.setVisibility(GONE);
                break;

            case 2:
                res[0]  = R.string.welcometoapptext3title;
                res[1] = R.string.welcometoapptext3;
                tw.setVisibility(GONE);
                break;

            case 3:
                res[0]  = R.string.welcometoapptext4title;
                res[1] = R.string.welcometoapptext4;
                tw.setVisibility(GONE);
                break;

            case 4:
                res[0]  = R.string.welcometoapptext5title;
                res[1] = R.string.welcometoapptext5;
                tw.setVisibility(GONE);
                break;

            case 5:
                res[0]  = R.string.welcometoapptext6title;
                res[1] = R.string.welcometoapptext6;
                tw.setVisibility(GONE);
                break;

            default:break;

        }


        return res;

    }

    /**
     * Runs each time the adapter instantiates this page, so title, font, image size and fade-in
     * are redone whenever the pager attaches it again.
     */
    @Override
    public void activate()
    {
        TextView tw = (TextView)findViewById(R.id.title);
        // The title id comes from slot 0 of getTextByIndex, which also sets the title visibility
        // for this page.
        tw.setText(this.getContext().getText(this.getTextByIndex()[0]));
        tw.setTextColor(this.getContext().getResources().getColor(R.color.verylightGray));//abit grey
        Typeface font = Typeface.createFromAsset(this.getContext().getAssets(), "Nawabiat.ttf");
        tw.setTypeface(font , Typeface.BOLD);
        tw.setTextSize(46);
		// The image fades from transparent to opaque over 1000 ms.
		Animation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
		fadeInAnimation.setDuration(1000);




        ((ImageView)findViewById(R.id.profilepic)).setImageDrawable(ContextCompat.getDrawable(this.getContext(),this.getDrawableByIndex(((ImageView)findViewById(R.id.profilepic)))));

        ((ImageView) findViewById(R.id.profilepic)).startAnimation(fadeInAnimation);

        TextView t = (TextView) findViewById(R.id.btnBestehend);
        // A scrolling movement method lets body text longer than its view be scrolled inside the
        // text view.
        t.setMovementMethod(new ScrollingMovementMethod());
        t.setText(this.getContext().getText(this.getTextByIndex()[1]));


    }

	@Override
	public void deactivate() {}


    @Override
	public void asyncCallback(android.os.AsyncTask task){}
		



	public String getTitle(){
		return "123";
	}
	

	public Bitmap getPaletteBitmap(){
		return null;

	}


	public Palette getPalette(){
		return this.palette;
	}



	public void adjustColors(Palette bmp){

	}

	public void updateStatusBar(){

	}

	public void updateInfoViews() {

	}


}
