/*
 * Shows one numbered gallery image slot of a user, chosen by the bundle's "userid" and zero-based
 * "index", where the slot number is index+1. The owner can replace, rotate and caption the image,
 * and other viewers can open it fullscreen. Construction runs initLayout, which resolves the user
 * (setting isOwnUser), paints a cached bitmap, wires the click handlers and starts LoadGaleryAT.
 * That task reports back through asyncCallback, which repaints and snapshots the image bytes that
 * rotate and getImageData work on. setImageData replaces those bytes when a new picture arrives,
 * and colorize applies colors from an optional PPalette.
 */
package org.lanririx.breathe.layout;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedDrawable;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnItemClickListener;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Date;

import org.lanririx.breathe.FullscreenImageActivity;
import org.lanririx.breathe.MainActivity;
import org.lanririx.breathe.R;
import org.lanririx.breathe.TU;
import org.lanririx.breathe.at.LoadGaleryAT;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.data.NewDialogListAdapter;
import org.lanririx.breathe.data.PPalette;
import org.lanririx.breathe.data.SelectionAdapter;
import org.lanririx.breathe.data.SelectionData;
import org.lanririx.breathe.data.UserData;
import org.lanririx.breathe.setup.ColorUtils;
import org.lanririx.breathe.setup.DialogMaker;
import org.lanririx.breathe.setup.FlippableView;
import org.lanririx.breathe.setup.ImageHelper;
import org.lanririx.breathe.setup.Item;
import org.lanririx.breathe.setup.Toast;

 public class GaleryView extends LinearLayout implements FlippableView
{
	/**
	 * Square edge length in pixels requested from DataModule.loadBitmap for the header image.
	 */
	private int IMAGE_SIZE = 200;
	private ImageView imgView;
	/**
	 * Hosting view; when set, colorize uses white text and a tap in selection mode notifies it.
	 */
	private FlippableView view;
	private String shareStr;
	private int layoutId;
	private Context ctx;
	/**
	 * One-based slot number, derived as the bundle's "index" plus one.
	 */
	public int index;
	private Bundle data;
	/**
	 * Set by getUserData: true only when the logged-in user's id equals the bundle's "userid".
	 */
	private boolean isOwnUser=false;
	/**
	 * Selection mode: a tap hands the image to the hosting view instead of editing or viewing it.
	 */
	private boolean selection = false;
	RecyclerView list;
	/**
	 * Counts rotations since the last image load; its value modulo 4 chooses the next rotation
	 * code.
	 */
	private int rotCounter=0;
	private long loadTime;
	private long changeTime;
	private Uri uri;
	private int c;
	private PPalette palette;
	
	public static final int SELECT_PHOTO_GALERY=133;
	public static final int CAMERA_PIC_REQUEST_GALERY=233;

	

	public GaleryView(Context ctx, Bundle data)
	{
		super(ctx);
		this.shareStr = "";
		this.ctx = ctx;
		this.data = data;
		this.selection = data.getBoolean("selection");
		// For example, a bundle "index" of 2 gives slot 3; the image keys below use the same
		// plus-one.
		this.index = data.getInt("index", 0)+1;
		this.layoutId = R.layout.galery;
		if(data.getBoolean("large"))
		{
			this.layoutId = R.layout.galery_large;
		}
		initLayout();
		
	}
	
	/**
	 * Variant for use inside another view, which then receives selection callbacks and sets the
	 * text color choice in colorize.
	 */
	public GaleryView(Context ctx, Bundle data, FlippableView view)
	{
		super(ctx);
		this.shareStr = "";
		this.view = view;
		this.ctx = ctx;
		this.data = data;
		this.index = data.getInt("index", 0)+1;
		this.layoutId = R.layout.galery;
		this.selection = data.getBoolean("selection");
		if(data.getBoolean("large"))
		{
			this.layoutId = R.layout.galery_large;
		}
		initLayout();
		
	}

	public GaleryView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.shareStr = "";
		initLayout();
	}
	
	public void updateGalery(UserData ud)
	{
		
	}
	
	/**
	 * Wraps the background via DrawableCompat so the support library can apply the tint, then
	 * installs the wrapped drawable as the new background.
	 */
	public void tintWidget(View v, int color)
	{
		Drawable wrappedDrawable = DrawableCompat.wrap(v.getBackground());
	    DrawableCompat.setTint(wrappedDrawable, color);
	    v.setBackgroundDrawable(wrappedDrawable);
		
	}
	
	/**
	 * Stores the palette so later colorize calls from activate or onFinishInflate keep using it,
	 * then repaints at once.
	 */
	public void adjustColors(PPalette palette)
	{
		this.palette=palette;
		colorize();
	}
	
	/**
	 * Text and hint color depend only on whether a host view exists. The background tint comes
	 * from the palette's vibrant swatch, or, without a palette, from the app's dark color. If a
	 * palette has no vibrant swatch, the tint is left unchanged.
	 */
	public void colorize()
	{
		
		EditText aboutText = (EditText) findViewById(R.id.bildtext);
		
		if(this.view!=null)
		{
		aboutText.setTextColor(getResources().getColor(R.color.white));
		aboutText.setHintTextColor(getResources().getColor(R.color.white));
		}
		else
		{
		aboutText.setTextColor(getResources().getColor(R.color.veryDarkGray));
		aboutText.setHintTextColor(getResources().getColor(R.color.veryDarkGray));
		}
		if(palette!=null)
		{
			PPalette.Swatch vibrant = palette.getVibrantSwatch();

		    // tint the text field with the vibrant color, if there is one
		    if (vibrant != null)
		    {
		    	tintWidget(aboutText, vibrant.getRgb());
		    }
		}
		else
		{
			
			tintWidget(aboutText, ColorUtils.getColorDark(DataModule.getInstance().getMainActivity()));
		}
		
		
	}
	
	@Override
	public void setTitle() {
	}

	/**
	 * Resolves the displayed user and updates isOwnUser as a side effect, so each call, including
	 * those from buildMetadata and asyncCallback, refreshes that flag. The logged-in user object
	 * is reused when the ids match; any other id, or no logged-in user, goes through
	 * DataModule.getUserHelperUser.
	 */
	private UserData getUserData() 
	{
		UserData user=null;
		if(DataModule.getInstance().getUser()!=null)
		{
			if(DataModule.getInstance().getUser().getId().equals(data.getString("userid")))
			{
				isOwnUser = true;
				user =  DataModule.getInstance().getUser();
					
			}
			else
			{
				isOwnUser = false;
				user=DataModule.getInstance().getUserHelperUser(this.ctx, data.getString("userid")); 	
			}
		}
		else
		{
			isOwnUser=false;
			user=DataModule.getInstance().getUserHelperUser(this.ctx, data.getString("userid")); 	
		}
		return user;
	}
	
	/**
	 * Decodes in two passes: the first reads only the bounds, and the second decodes with a
	 * power-of-two inSampleSize, opening a fresh stream each time. The loop halves both sides
	 * while both halves stay at least 300. For example, 1600x1200 becomes 800x600 (scale 2), then
	 * 400x300 (scale 4), then stops because 200 is below 300, giving scale 4. An image under 600
	 * on either side keeps scale 1.
	 */
	public Bitmap decodeUri(Uri selectedImage) throws FileNotFoundException
	{
	    	BitmapFactory.Options o2 = new BitmapFactory.Options();
		    o2.inJustDecodeBounds = true;
		    BitmapFactory.decodeStream(DataModule.getInstance().getMainActivity().getContentResolver().openInputStream(selectedImage), null, o2);

		    final int REQUIRED_SIZE = 300;

		    int width_tmp = o2.outWidth, height_tmp = o2.outHeight;
		    int scale = 1;
		    while (true) {
		        if (width_tmp / 2 < REQUIRED_SIZE
		           || height_tmp / 2 < REQUIRED_SIZE) {
		            break;
		        }
		        width_tmp /= 2;
		        height_tmp /= 2;
		        scale *= 2;
		    }

		    BitmapFactory.Options o3 = new BitmapFactory.Options();
		    o3.inSampleSize = scale;
		    return BitmapFactory.decodeStream(DataModule.getInstance().getMainActivity().getContentResolver().openInputStream(selectedImage), null, o3);
		    
	  
	}

	

	/**
	 * Order matters here: the layout must be inflated before any findViewById. isOwnUser is only
	 * known after getUserData, and both the rotate button's visibility and the text field's
	 * enabled state rely on it.
	 */
	private void initLayout()
	{
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(layoutId, this);

		imgView = (ImageView) findViewById(R.id.header);

		 UserData ud = getUserData();
	  
		 // Shows the cached image for key "<userid>_<slot>" right away, with the placeholder
		 // drawable as fallback, before the background task finishes.
		 DataModule.getInstance().loadBitmap(DataModule.getInstance().getMainActivity(), null, ud.getId()+"_"+(data.getInt("index")+1), IMAGE_SIZE, IMAGE_SIZE, imgView, R.drawable.nousergross);
		  
		
		
		ProgressBar pb = (ProgressBar) findViewById(R.id.progressBar1) ;
		pb.getIndeterminateDrawable().setColorFilter(ColorUtils.getColorDark(getContext()), android.graphics.PorterDuff.Mode.SRC_ATOP);
		
		imgView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				
				
				// The metadata is stored before the host is notified, so it is in place when
				// onImageSelected runs.
				if(selection)
				{
					//select image and return to caller parent
					DataModule.getInstance().setCurrentMetadata(buildMetadata());
					if(view instanceof BottomBarSendControl)
					{
						((BottomBarSendControl)view).onImageSelected();
					}
					else if (view instanceof WriteMessage)
					{
						((WriteMessage)view).onImageSelected();
					}
				}
				else
				{
					if(isOwnUser && !data.getBoolean("profile") && !data.getBoolean("community"))
					{
							  
							  
								// When gallery slots are gated, slot 1 stays free and higher slots
								// need a purchase. For example, index 2 means slot 3, which opens
								// the picker only if isGaleryItemPurchased(3) holds; otherwise it
								// shows the slot dialog for slot 3.
								if(DataModule.getInstance().getMainActivity().checkGalerySlot() && data.getInt("index")+1>1)
								{
									if(DataModule.getInstance().getMainActivity().isGaleryItemPurchased(data.getInt("index")+1))
									{
										selectFoto();
									}
									else
									{
										DataModule.getInstance().getMainActivity().showGalerySlotDlg(data.getInt("index")+1);
									}															
								}
								else
								{
									
									selectFoto();
								}
								
					}
					else if(data.getBoolean("community") || data.getBoolean("profile"))
						{
						// Viewing mode: the displayed drawable is cast to RoundedDrawable, and its
						// source bitmap is compressed to JPEG at quality 100 and passed with the
						// caption to the fullscreen activity.
						EditText ed = (EditText) findViewById(R.id.bildtext);
						Drawable drawObj = imgView.getDrawable();
						
						RoundedDrawable roundedDrawable = (RoundedDrawable) imgView.getDrawable();
						Bitmap b  = roundedDrawable.getSourceBitmap();
						
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						
						b.compress(Bitmap.CompressFormat.JPEG, 100, baos);
						
						byte[] imageInByte = baos.toByteArray();
						
						FullscreenImageActivity.start(DataModule.getInstance().getMainActivity(), ed.getText().toString(), imageInByte);
												
						
					} 
				}
				
				
			}
		});
	
		
		Button rot = (Button) findViewById(R.id.btnRotate);
		rot.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				rotate();
			}
		});
		
		// Rotation is offered to the owner only; the checks below may hide the button again.
		rot.setVisibility(isOwnUser ? View.VISIBLE : View.GONE);
		
		LoadGaleryAT task = new LoadGaleryAT(DataModule.getInstance().getMainActivity(), this, ud.getId(), data.getInt("index")+1);
		// From Honeycomb on, AsyncTask.execute runs tasks one at a time on a serial executor, so
		// the thread pool is chosen to let this load run alongside other tasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
	    {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
	    }
		else
		{
			task.execute((Void) null);
		}
		
		
		EditText ed = (EditText) findViewById(R.id.bildtext);
		
		if(selection)
		{
			rot.setVisibility(View.GONE);
			ed.setVisibility(View.GONE);
		}
		else
		{
			
			// The caption is editable only by the owner outside profile mode; a disabled field
			// gets a blank hint so no prompt shows.
			ed.setEnabled(isOwnUser &&!data.getBoolean("profile"));
			if(!ed.isEnabled())
			{
				ed.setHint(" ");
			}
			
			if(data.getBoolean("large"))
			{
				rot.setVisibility(View.GONE);
				
			}
			if(data.getBoolean("community"))
			{
				rot.setVisibility(View.GONE);
				ed.setVisibility(View.GONE);
				
			}
		}
		
		// Host views of these types supply the palette, so it is read before the final colorize
		// call.
		if(this.view instanceof AddUserDetails)
		{
			this.palette =  ((AddUserDetails)view).getPalette();
		}
		if(this.view instanceof NewProfile)
		{
			this.palette =  ((NewProfile)view).getPalette();
		}
		colorize();
	}

	/**
	 * Unrotated bytes captured on load; every rotation starts from these, not from the previous
	 * result.
	 */
	byte[] imageBytesForRotation;
	/**
	 * Current image bytes after any rotation, returned by getImageData.
	 */
	public byte[] imageBytes;
	
	/**
	 * Each call applies the next code in the 6, 3, 8, 2 cycle to the original bytes, so rotations
	 * don't compound: the first press uses 6, and the fifth uses 6 again. The result is stored as
	 * JPEG at quality 70 in imageBytes and shown with rounded corners. Any failure, such as no
	 * bytes captured yet, is swallowed and leaves rotCounter unchanged.
	 */
	public void rotate()
	{
		try
		{
			if(imgView==null)
			{
				imgView = (ImageView) findViewById(R.id.header);
			}
			
			int rot = -1;
			
			// orientation codes passed to ImageHelper.rotateImage
			int rem = rotCounter%4;
			if(rem==0)
			{
				rot = 6;	
			}
			else if(rem==1)
			{
				rot = 3;
			}
			else if(rem==2)
			{
				rot = 8;
			}
			else
			{
				rot = 2;	
			}
		
	         Bitmap bit =  BitmapFactory.decodeByteArray(imageBytesForRotation, 0, imageBytesForRotation.length);
	        
	         Bitmap bitt = ImageHelper.rotateImage(bit, rot);
	         ByteArrayOutputStream os = new ByteArrayOutputStream();
	         bitt.compress(Bitmap.CompressFormat.JPEG, 70, os);
	         byte[] array = os.toByteArray();
	         imageBytes=array;
	         
		   
	         imgView.setImageBitmap(ImageHelper.getRoundedCornerBitmap(bitt, 50));
		   
	         rotCounter++;
			
		 	
		}
		catch(Exception e2){};
	}
	
	/**
	 * Offers a gallery pick and, unless the market browser URL contains the excluded store marker,
	 * a camera capture. The result reaches MainActivity under SELECT_PHOTO_GALERY or
	 * CAMERA_PIC_REQUEST_GALERY.
	 */
	private void selectFoto() 
	{
		ArrayList<Item> items = new ArrayList<Item>();
		
	    items.add(new SelectionData(TU.acc().text(R.string.trophygenitemphoto), -1));
	    
	    boolean camera = DataModule.getInstance().getMainActivity().getMarketURLBrowser().contains("amazon")?false:true;
	    
	    if(camera)
	    {
	    items.add(new SelectionData(TU.acc().text(R.string.trophygenitemcamera), -1));
	    }
	
	    
	    NewDialogListAdapter adapter = new NewDialogListAdapter(getContext(), items);
		
		// dialog erstellen
	    
	    final DialogPlus dialog = DialogPlus.newDialog(getContext())
									    .setHeader(R.layout.dialogheaderitem)
									    .setGravity(Gravity.BOTTOM)
								        .setAdapter(adapter)
								        .setPadding(50, 25, 50, 25)
								        .setContentHeight(600)
								        .setContentBackgroundResource(R.drawable.appbackground)
								        .setExpanded(false)
								        .setOnItemClickListener(new OnItemClickListener()
								        {
								      
											@Override
											public void onItemClick(DialogPlus dialog, Object item,
													View view, int position)
											{
												

												SelectionData sel = (SelectionData)item;
												// Items are told apart by comparing their text with
												// the localized labels, so both must come from the
												// same string resources.
												if(sel.getDistance().equals(TU.acc().text(R.string.trophygenitemphoto)))
												{
													Intent photoPickerIntent = new Intent(
															Intent.ACTION_PICK);
													photoPickerIntent.setType("image/*");
	
													((MainActivity) getContext()).startActivityForResult(photoPickerIntent,
															SELECT_PHOTO_GALERY);
												}
												else if(sel.getDistance().equals(TU.acc().text(R.string.trophygenitemcamera)))
												{
													Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
													
													ContentValues values = new ContentValues();
													values.put(MediaStore.Images.Media.TITLE, TU.acc().text(R.string.trophygenitemcamera));
													values.put(MediaStore.Images.Media.DESCRIPTION,TU.acc().text(R.string.trophygenitemcamera));
													// Camera output goes to a new MediaStore entry whose
													// URI is kept via setUri, so the result handler can
													// find the captured image through getUri later.
													setUri(getContext().getContentResolver().insert(
												            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values));
													
													cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, getUri());
													
													((MainActivity) getContext()).startActivityForResult(cameraIntent,
													        CAMERA_PIC_REQUEST_GALERY);
													
												}

												dialog.dismiss();
												
											}
		
		
								        })
		
		.create();

		
		TextView title = (TextView)dialog.getHeaderView().findViewById(R.id.text);
		// The dialog header shows the slot number followed by the localized picture label.
		title.setText(((data.getInt("index")+1)+" "+TU.acc().text(R.string.bild)));
		dialog.show();
		
	}

	/**
	 * Only the owner may share; others get a toast. Sharing stores the share text and this image's
	 * metadata in DataModule, then opens the send screen chosen by the "sendmode" preference.
	 */
	public void showShare()
	{

	
		if(isOwnUser)
		{
			 ArrayList<Item> items = new ArrayList<Item>();
			    if (Integer.parseInt(Build.VERSION.SDK) >= 7)
			    {
			    	
			    }
					
					MainActivity context = (MainActivity) getContext();
					
					items.add(new SelectionData(TU.acc().text(R.string.community),R.drawable.abtip));
					
					shareStr = TU.acc().text(R.string.galerysharestr);
				
				 SelectionAdapter adapter = new SelectionAdapter(getContext(),
							items);

					final CDSingleChoiceDialog dia = DialogMaker.createSingleChoiceDialog(getContext(), adapter, TU.acc().text(R.string.status_teilen));
					dia.getList().setOnItemClickListener(new AdapterView.OnItemClickListener()
					{
						
						@Override
						public void onItemClick(AdapterView<?> parent,
								View clickedView, int pos, long id)
						{
							SelectionData item = (SelectionData) dia.getList()
									.getItemAtPosition(pos);
							
							if(item.getDistance().equals(TU.acc().text(R.string.community)))
							{
								DataModule.getInstance().setShareString(shareStr);
								DataModule.getInstance().setCurrentMetadata(buildMetadata());
								SharedPreferences settings = DataModule.getInstance().getMainActivity().getSharedPreferences("WutPreferences", 0);
								// Falls back to DataModule's default send mode when the preference
								// is unset.
								int mode = settings.getInt("sendmode", DataModule.getInstance().getDefaultSendMode());
								if(mode==0)
								{
									DataModule.getInstance().getMainActivity().switchToFragment(40);
								}
								else
								{
									Bundle data = new Bundle();
									data.putInt("mode", 1);
									DataModule.getInstance().getMainActivity().switchToFragmentMessage(data,null);
								}
				
							}
							
							dia.close();

						}

					});
					dia.show();
					dia.setCancelable(true);

		}
		 else
			{
				 Toast.makeText(getContext(), TU.acc().text(R.string.galeryshareonlyown), 5000, this, R.color.darkOrange);
				 
			}		
			
		}

	
	/**
	 * Builds the image reference used when sharing or selecting; for example, user id "u7" with
	 * bundle index 0 gives "img=u7_1". It also refreshes isOwnUser through getUserData.
	 */
	public String buildMetadata()
	{
		return "img="+getUserData().getId()+"_"+(data.getInt("index")+1);
	}
			
	/**
	 * Runs when the view is inflated from XML; the palette may still be null here, so colorize
	 * uses the app color.
	 */
	@Override
	public void onFinishInflate() 
	{
		doAnim();
		colorize();
	}

	@Override
	public void doAnim()
	{
	
	}

	
	@Override
	public void init() {
		
	}
	
	
	/**
	 * Re-applies colors each time the view becomes active, picking up any palette set in the
	 * meantime.
	 */
	@Override
	public void activate()
	{
	   SharedPreferences settings = getContext().getSharedPreferences(
				"WutPreferences", 0);
	   colorize();
		
    }

	/**
	 * Completion hook for LoadGaleryAT. It repaints from the bitmap cache and then, except in
	 * community mode, snapshots the shown bitmap as JPEG at quality 90 into both byte fields. It
	 * also restarts the rotation cycle, so the first rotate after a load uses code 6.
	 */
	@Override
	public void asyncCallback(AsyncTask task)
	{
		
		if(task instanceof LoadGaleryAT)
		{
			int image= R.drawable.nousergross;

			if(!isOwnUser)
			{
				image = R.drawable.nousergross;
			}
			
			DataModule.getInstance().loadBitmap(DataModule.getInstance().getMainActivity(), null, getUserData().getId()+"_"+(data.getInt("index")+1), IMAGE_SIZE, IMAGE_SIZE, imgView, image);
			
			if(!data.getBoolean("community"))
			{
				ImageView igv = (ImageView) findViewById(R.id.header);
				Bitmap bitmap = ((BitmapDrawable)igv.getDrawable()).getBitmap();

				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
				byte[] image2 = stream.toByteArray();
				
				this.imageBytes = image2;
				this.imageBytesForRotation = image2;
				rotCounter=0;
			}
				
			
		}
		
					
	}
	

	@Override
	public void deactivate() {
	
	}

	public void refresh() {
	}

	public Uri getUri()
	{
		return uri;
	}

	public void setUri(Uri uri)
	{
		this.uri = uri;
	}

	/**
	 * Installs freshly chosen image bytes: it stamps changeTime with the current time and makes
	 * the bytes both the current image and the rotation source. It then resets the rotation cycle
	 * and shows the image with corner radius 50.
	 */
	public void setImageData(byte[] imageData)
	{
		this.changeTime=new Date().getTime();
		this.imageBytes = imageData;
		this.imageBytesForRotation = imageData;
		
		rotCounter=0;
		if(imgView==null)
		{
			imgView = (ImageView) findViewById(R.id.header);
		}
	     Bitmap bit =  BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
	     imgView.setImageBitmap(ImageHelper.getRoundedCornerBitmap(bit, 50));
		
	}

	public byte[] getImageData()
	{
		return this.imageBytes;
	}

	
	/**
	 * Returns the caption with line breaks removed, so a multi-line entry comes back as one line.
	 */
	public String getAbout()
	{
		TextView about = (TextView) findViewById(R.id.bildtext);
		return about.getText()!=null?about.getText().toString().replaceAll("\\n", ""):"";
	}

	/**
	 * Shows either the spinner or the image, never both.
	 */
	public void setLoading(boolean load)
	{
		ProgressBar pb = (ProgressBar) findViewById(R.id.progressBar1) ;
		ImageView iv = (ImageView) findViewById(R.id.header);
		pb.setVisibility(load?View.VISIBLE:View.GONE);
		iv.setVisibility(!load?View.VISIBLE:View.GONE);
		
	}

	/**
	 * Newlines are stripped as in getAbout; if that fails, for example on a null title, the error
	 * is swallowed and the title is set as given.
	 */
	public void setImageText(String title)
	{
		EditText ed = (EditText) findViewById(R.id.bildtext) ;
		try
		{
			title = title.replaceAll("\\n",""); 
		}
		catch(Exception e){};
		ed.setText(title);
		
	}

	/**
	 * Only stored for callers; nothing in this class reads loadTime.
	 */
	public void setLoadTime(long timeMillis)
	{
		this.loadTime=timeMillis;
	}
	
	public long getLoadtime()
	{
		return this.loadTime;
	}

	public void setChangeTime(long timeMillis)
	{
		this.changeTime=timeMillis;
	}
	
	public long getChangeTime()
	{
		return this.changeTime;
	}

	/**
	 * Shows the placeholder used when no image is available; imgView must already be set by
	 * initLayout.
	 */
	public void setFallbackImage()
	{
		imgView.setImageResource(R.drawable.nousergross);
	}

	
}
