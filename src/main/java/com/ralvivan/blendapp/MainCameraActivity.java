/*
 * Shows a live camera preview through GPUImage on a GLSurfaceView, with a scrollable strip of
 * filter tiles, a torch toggle, a camera switch and a capture button. onCreate reads the screen
 * size and then builds the views in a fixed order: initCamera finds layoutRoot and creates the
 * preview frame, GPUImage and CameraLoader; initLayout and initTitle add to layoutRoot;
 * initFilterList adds to layoutButtom from initLayout. The camera opens in onResume and is
 * released in onPause and onDestroy, and the click and touch handlers read
 * CameraLoader.mCameraInstance directly, treating null as closed. A capture writes the JPEG to a
 * temp file, decodes it, turns landscape bitmaps upright, saves through GPUImage and opens the
 * gallery screen on the saved path.
 */
package com.ralvivan.blendapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.Size;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralvivan.blendapp.filter.GPUImageFilterTools;
import com.ralvivan.blendapp.filter.GPUImageFilterTools.FilterAdjuster;
import com.ralvivan.blendapp.filter.GPUImageFilterTools.FilterType;
import com.ralvivan.blendapp.lib.Util;
import com.ralvivan.blendapp.utils.CameraHelper;
import com.ralvivan.blendapp.utils.CameraHelper.CameraInfo2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImage.OnPictureSavedListener;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class MainCameraActivity extends Activity implements SeekBar.OnSeekBarChangeListener {

	/**
	 * Created in initCamera; the Camera it holds is opened only from onResume, so mCameraInstance
	 * is null until then and after any release.
	 */
	private CameraLoader mCamera;
	private GPUImage mGPUImage;
	/**
	 * mFilter and mFilterAdjuster are replaced together in switchFilterTo, so the adjuster always
	 * drives the filter GPUImage is rendering; both stay null until the first tile tap.
	 */
	private GPUImageFilter mFilter;
	private FilterAdjuster mFilterAdjuster;
	Button recordButton, flashIcon, switchCameraIcon;
	/**
	 * Mirrors the torch state; releaseCamera clears it, because a released camera no longer has
	 * the torch on.
	 */
	boolean isFlashOn;
	/**
	 * Screen size in pixels, set in onCreate before any init method; every view size and margin
	 * below is derived from these two values.
	 */
	private int screenWidth = 0;
	private int screenHeight = 0;
	private CameraHelper mCameraHelper;
	GLSurfaceView surface;
	FrameLayout topLayout, layoutButtom, layoutTitle, layoutRoot;
	/**
	 * Preview size chosen in setSreenSize, also used as the picture size.
	 */
	int previewWidth;
	int previewHeight;
	
	
	/**
	 * Last tapped filter type. It starts null, so the first tap on any tile, including NONE, goes
	 * through the switch in createButton.
	 */
	FilterType Mtype;
	/**
	 * Passed to getOutputMediaFile to pick the IMG_ .jpg or VID_ .mp4 name.
	 */
	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The init calls depend on this order: initLayout and initTitle use layoutRoot from
		// initCamera, and initFilterList adds into layoutButtom from initLayout.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_record_activity);
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		 screenWidth = displaymetrics.widthPixels;
		 screenHeight = displaymetrics.heightPixels;
		 initCamera();
		 initLayout();
		 initFilterList();
		 initTitle();
		
	}
    public FrameLayout createButton(Context context, int x, int y, int w, int h, final FilterType type) {
        // Builds one dark gray tile of w by h pixels with a 5 pixel left and top margin, sized for
        // the LinearLayout strip it is added to.
        FrameLayout layoutSave = new FrameLayout(context);
        LinearLayout.LayoutParams par1 = new LinearLayout.LayoutParams(w,h);
        par1.leftMargin = 5;
        par1.topMargin = 5;
        par1.gravity = Gravity.CENTER;
        layoutSave.setBackgroundColor(Color.DKGRAY);
        layoutSave.setLayoutParams(par1);
        if(type!= FilterType.NONE)
        {
        	ImageView imageSample = new ImageView(this);
            // Filter icons fill 90% of the tile. For a 1080 pixel wide screen the tile is 216
            // square and the icon 194; NONE uses a smaller 50% icon, 108.
            FrameLayout.LayoutParams paSimple = new FrameLayout.LayoutParams((int)(w*0.9), (int)(0.9*h));
            paSimple.gravity = Gravity.CENTER;
            imageSample.setLayoutParams(paSimple);
            // The asset path uses the type's string form; the last argument is 9% of the screen
            // width, 97 for a 1080 pixel screen.
            LOADERCACHE.getInstance(this).DisplayImage("icon_effect/"+type+".png", imageSample, (int)(screenWidth*0.09));
            layoutSave.addView(imageSample);
        }else
        {
        	 ImageView imageSample = new ImageView(this);
             FrameLayout.LayoutParams paSimple = new FrameLayout.LayoutParams((int)(w*0.5), (int)(0.5*h));
             paSimple.gravity = Gravity.CENTER;
             imageSample.setLayoutParams(paSimple);
             LOADERCACHE.getInstance(this).DisplayImage("icon_effect/icon_normal_text.png", imageSample, (int)(screenWidth*0.09));
             layoutSave.addView(imageSample);
        }
        
        layoutSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the tile of the filter already in use does nothing.
				if(type!= Mtype)
				{
					Mtype=type;
					GPUImageFilter filter;
					 if(type==FilterType.NONE)
					 {
						 // NONE uses a pass-through shader pair: the vertex stage copies position
						 // and texture coordinate, and the fragment stage samples the camera
						 // texture unchanged.
						 filter = new GPUImageFilter("attribute vec4 position;\n" +
				                    "attribute vec4 inputTextureCoordinate;\n" +
				                    " \n" +
				                    "varying vec2 textureCoordinate;\n" +
				                    " \n" +
				                    "void main()\n" +
				                    "{\n" +
				                    "    gl_Position = position;\n" +
				                    "    textureCoordinate = inputTextureCoordinate.xy;\n" +
				                    "}",
				                    "varying highp vec2 textureCoordinate;\n" +
				                    " \n" +
				                    "uniform sampler2D inputImageTexture;\n" +
				                    " \n" +
				                    "void main()\n" +
				                    "{\n" +
				                    "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
				                    "}");
					 }
					 else
					 {
						 filter = GPUImageFilterTools.createFilterForType(MainCameraActivity.this, type);
					 }
	                
	                // If the new filter has the same class as the current one, switchFilterTo
	                // keeps the current object, and only the adjust call below changes it.
	                switchFilterTo(filter);
	                // Each listed type starts at its own preset adjust value; every other type,
	                // including NONE, gets 100.
	                if(type == FilterType.CARTOON1)
	                	mFilterAdjuster.adjust(10);
	                else if(type == FilterType.CARTOON2)
	                	mFilterAdjuster.adjust(40);
	                else if(type == FilterType.CARTOON3)
	                	mFilterAdjuster.adjust(80);
	                else if(type == FilterType.CARTOON4)
	                	mFilterAdjuster.adjust(100);
	                else if(type == FilterType.BRIGHTNESS)
	                	mFilterAdjuster.adjust(80);
	                else if(type == FilterType.WHITE_BALANCE)
	                	mFilterAdjuster.adjust(30);
	                else if(type == FilterType.VIGNETTE)
	                	mFilterAdjuster.adjust(0);
	                else if(type == FilterType.BLEND_DISSOLVE)
	                	mFilterAdjuster.adjust(50);
	                else
	                	mFilterAdjuster.adjust(100);

	                // Redraws at once so the new filter shows without waiting for the next frame.
	                mGPUImage.requestRender();
				}
			}
		});
        return layoutSave;
    }
    /**
     * Builds a horizontally scrolling row of square tiles, each 20% of the screen width, pinned to
     * the top of layoutButtom; it must run after initLayout. NONE is first and the tiles appear in
     * the order added.
     */
    public void initFilterList()
    {
    	FrameLayout layoutScor = new FrameLayout(this);
        // The strip height equals the tile size, so each tile fits the row exactly; 216 pixels on
        // a 1080 wide screen.
        FrameLayout.LayoutParams paFrame = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)(screenWidth*0.2));
        paFrame.gravity = Gravity.TOP;
        layoutScor.setLayoutParams(paFrame);
        layoutButtom.addView(layoutScor);
    	
        HorizontalScrollView scrollViewSanBox = new HorizontalScrollView(this);
        // Only horizontal scrolling is wanted, so the vertical scroll bar is turned off.
        scrollViewSanBox.setVerticalScrollBarEnabled(false);
		layoutScor.addView(scrollViewSanBox);
		
		LinearLayout layoutContain = new LinearLayout(this);
		FrameLayout.LayoutParams paContain = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int)(screenWidth*0.2));
		paContain.gravity = Gravity.LEFT;
		layoutContain.setLayoutParams(paContain);
		scrollViewSanBox.addView(layoutContain);
		layoutContain.addView(createButton(this, 0, 0, (int)(screenWidth*0.2), (int)(screenWidth*0.2), FilterType.NONE));
		layoutContain.addView(createButton(this, 0, 0, (int)(screenWidth*0.2), (int)(screenWidth*0.2), FilterType.CARTOON1));
		layoutContain.addView(createButton(this, 0, 0, (int)(screenWidth*0.2), (int)(screenWidth*0.2), FilterType.CARTOON2));
		layoutContain.addView(createButton(this, 0, 0, (int)(screenWidth*0.2), (int)(screenWidth*0.2), FilterType.CARTOON3));
		layoutContain.addView(createButton(this, 0, 0, (int)(screenWidth*0.2), (int)(screenWidth*0.2), FilterType.CARTOON4));
		
		layoutContain.addView(createButton(this, 0, 0, (int)(screenWidth*0.2), (int)(screenWidth*0.2), FilterType.CONTRAST));
		layoutContain.addView(createButton(this, 0, 0, (int)(screenWidth*0.2), (int)(screenWidth*0.2), FilterType.EMBOSS));
		layoutContain.addView(createButton(this, 0, 0, (int)(screenWidth*0.2), (int)(screenWidth*0.2), FilterType.EXPOSURE));
		layoutContain.addView(createButton(this, 0, 0, (int)(screenWidth*0.2), (int)(screenWidth*0.2), FilterType.FILTER_GROUP));
		layoutContain.addView(createButton(this, 0, 0, (int)(screenWidth*0.2), (int)(screenWidth*0.2), FilterType.GRAYSCALE));
		
		layoutContain.addView(createButton(this, 0, 0, (int)(screenWidth*0.2), (int)(screenWidth*0.2), FilterType.HIGHLIGHT_SHADOW));
		layoutContain.addView(createButton(this, 0, 0, (int)(screenWidth*0.2), (int)(screenWidth*0.2), FilterType.HUE));
		layoutContain.addView(createButton(this, 0, 0, (int)(screenWidth*0.2), (int)(screenWidth*0.2), FilterType.I_1977));
		layoutContain.addView(createButton(this, 0, 0, (int)(screenWidth*0.2), (int)(screenWidth*0.2), FilterType.I_AMARO));
		layoutContain.addView(createButton(this, 0, 0, (int)(screenWidth*0.2), (int)(screenWidth*0.2), FilterType.I_BRANNAN));
		
		layoutContain.addView(createButton(this, 0, 0, (int)(screenWidth*0.2), (int)(screenWidth*0.2), FilterType.I_INKWELL));
		layoutContain.addView(createButton(this, 0, 0, (int)(screenWidth*0.2), (int)(screenWidth*0.2), FilterType.I_LORDKELVIN));
		layoutContain.addView(createButton(this, 0, 0, (int)(screenWidth*0.2), (int)(screenWidth*0.2), FilterType.I_NASHVILLE));
		layoutContain.addView(createButton(this, 0, 0, (int)(screenWidth*0.2), (int)(screenWidth*0.2), FilterType.I_RISE));
		layoutContain.addView(createButton(this, 0, 0, (int)(screenWidth*0.2), (int)(screenWidth*0.2), FilterType.I_SIERRA));
		
		layoutContain.addView(createButton(this, 0, 0, (int)(screenWidth*0.2), (int)(screenWidth*0.2), FilterType.I_SUTRO));
		layoutContain.addView(createButton(this, 0, 0, (int)(screenWidth*0.2), (int)(screenWidth*0.2), FilterType.I_VALENCIA));
		layoutContain.addView(createButton(this, 0, 0, (int)(screenWidth*0.2), (int)(screenWidth*0.2), FilterType.INVERT));
		layoutContain.addView(createButton(this, 0, 0, (int)(screenWidth*0.2), (int)(screenWidth*0.2), FilterType.LOOKUP_AMATORKA));
		layoutContain.addView(createButton(this, 0, 0, (int)(screenWidth*0.2), (int)(screenWidth*0.2), FilterType.MONOCHROME));
		
		layoutContain.addView(createButton(this, 0, 0, (int)(screenWidth*0.2), (int)(screenWidth*0.2), FilterType.PIXELATION));
		layoutContain.addView(createButton(this, 0, 0, (int)(screenWidth*0.2), (int)(screenWidth*0.2), FilterType.POSTERIZE));
		layoutContain.addView(createButton(this, 0, 0, (int)(screenWidth*0.2), (int)(screenWidth*0.2), FilterType.SATURATION));
		layoutContain.addView(createButton(this, 0, 0, (int)(screenWidth*0.2), (int)(screenWidth*0.2), FilterType.SEPIA));
		layoutContain.addView(createButton(this, 0, 0, (int)(screenWidth*0.2), (int)(screenWidth*0.2), FilterType.SHARPEN));
		
		layoutContain.addView(createButton(this, 0, 0, (int)(screenWidth*0.2), (int)(screenWidth*0.2), FilterType.SOBEL_EDGE_DETECTION));
		layoutContain.addView(createButton(this, 0, 0, (int)(screenWidth*0.2), (int)(screenWidth*0.2), FilterType.THREE_X_THREE_CONVOLUTION));
		layoutContain.addView(createButton(this, 0, 0, (int)(screenWidth*0.2), (int)(screenWidth*0.2), FilterType.TONE_CURVE));
		layoutContain.addView(createButton(this, 0, 0, (int)(screenWidth*0.2), (int)(screenWidth*0.2), FilterType.VIGNETTE));
		layoutContain.addView(createButton(this, 0, 0, (int)(screenWidth*0.2), (int)(screenWidth*0.2), FilterType.WHITE_BALANCE));
		
		layoutContain.addView(createButton(this, 0, 0, (int)(screenWidth*0.2), (int)(screenWidth*0.2), FilterType.BLEND_ADD));
		layoutContain.addView(createButton(this, 0, 0, (int)(screenWidth*0.2), (int)(screenWidth*0.2), FilterType.BLEND_ALPHA));
		layoutContain.addView(createButton(this, 0, 0, (int)(screenWidth*0.2), (int)(screenWidth*0.2), FilterType.BLEND_COLOR));
		layoutContain.addView(createButton(this, 0, 0, (int)(screenWidth*0.2), (int)(screenWidth*0.2), FilterType.BLEND_COLOR_BURN));
		layoutContain.addView(createButton(this, 0, 0, (int)(screenWidth*0.2), (int)(screenWidth*0.2), FilterType.BLEND_COLOR_DODGE));
		layoutContain.addView(createButton(this, 0, 0, (int)(screenWidth*0.2), (int)(screenWidth*0.2), FilterType.BLEND_DIFFERENCE));
		layoutContain.addView(createButton(this, 0, 0, (int)(screenWidth*0.2), (int)(screenWidth*0.2), FilterType.BLEND_DISSOLVE));
       
       
    }
    /**
     * Creates the preview frame and the GPUImage bound to its GLSurfaceView. The camera itself is
     * not opened here; CameraLoader opens it when onResume runs.
     */
    public void initCamera()
    {
    	layoutRoot = (FrameLayout)findViewById(R.id.layoutRoot);
		layoutRoot.setBackgroundColor(Color.parseColor("#171b1d"));
		
		topLayout = new FrameLayout(this);
        // The preview frame is as wide as the screen with a 4:3 height, e.g. 1080 by 1440, pushed
        // down by 5% of the screen height to sit below the title bar.
        FrameLayout.LayoutParams paTop = new FrameLayout.LayoutParams(screenWidth, (screenWidth*4/3));
        paTop.gravity = Gravity.TOP;
        paTop.topMargin = (int)(screenHeight*0.05);
        topLayout.setBackgroundColor(Color.WHITE);
        topLayout.setLayoutParams(paTop);
        // Inserted at index 0 so the bars and controls added later draw over it.
        layoutRoot.addView(topLayout, 0);
        // This color replaces the white set just above; the last call wins.
        topLayout.setBackgroundColor(Color.BLUE);
        surface = new GLSurfaceView(this);
    	FrameLayout.LayoutParams paSurface = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    	surface.setLayoutParams(paSurface);
    	topLayout.addView(surface);
    	
    	mGPUImage = new GPUImage(this);
        // From here GPUImage renders onto this surface; CameraLoader later hands it the Camera to
        // draw from.
        mGPUImage.setGLSurfaceView(surface);
        mCameraHelper = new CameraHelper(this);
        mCamera = new CameraLoader();
    }
  
    /**
     * Adds a white bar, 5% of the screen height, over the top of layoutRoot, holding a back
     * control. It is added last, so it draws above the preview and bottom panels.
     */
    public void initTitle()
    {
    	layoutTitle = new FrameLayout(this);
        FrameLayout.LayoutParams paTop = new FrameLayout.LayoutParams(screenWidth, (int)(screenHeight*0.05));
        paTop.gravity = Gravity.TOP ;
        layoutTitle.setLayoutParams(paTop);
        layoutTitle.setBackgroundColor(Color.parseColor("#ffffff"));
        layoutRoot.addView(layoutTitle);

        TextView back = new TextView(this);
        back.setBackgroundResource(R.drawable.icon_back);
        // The back control is square, 3.5% of the screen height, inset 3% of the width from the
        // left.
        FrameLayout.LayoutParams pabac = new FrameLayout.LayoutParams((int)(screenHeight*0.035), (int)(screenHeight*0.035));
        pabac.gravity = Gravity.CENTER_VERTICAL|Gravity.LEFT;
        pabac.leftMargin = (int)(screenWidth*0.03);
        back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 Intent in= new Intent(MainCameraActivity.this,MainActivity.class);
		    	 // NEW_TASK with CLEAR_TASK starts MainActivity in a fresh task with earlier
		    	 // activities removed, and finish then closes this screen too.
		    	 in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
		    	 MainCameraActivity.this.startActivity(in);
		    	 MainCameraActivity.this.finish();
			}
		});
        back.setLayoutParams(pabac);
        layoutTitle.addView(back);
     
    }
    @Override
    public void onBackPressed() {
        // Hardware back does the same as the title bar's back control: MainActivity in a cleared
        // task, then finish.
        Intent in= new Intent(this,MainActivity.class);
   	 	in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(in);
	    finish();
       
    }
	  /**
	   * Builds the bottom panel that will hold the filter strip, and an overlay panel holding the
	   * capture, torch and camera-switch buttons. The three buttons share one bottom margin and
	   * are spread left, center and right of the horizontal center.
	   */
	  public void initLayout()
	    {
		 
		 layoutButtom= new FrameLayout(this);
		 // Fills what is left below the preview and title bar, e.g. 1920 - 1440 - 96 = 384 pixels
		 // on a 1080 by 1920 screen.
		 FrameLayout.LayoutParams paButton = new FrameLayout.LayoutParams(screenWidth, (int)(screenHeight-(screenWidth*4/3)-(screenHeight*0.05)));
		 paButton.gravity = Gravity.BOTTOM;
		 layoutButtom.setLayoutParams(paButton);
		 layoutButtom.setBackgroundColor(Color.WHITE);
		 layoutRoot.addView(layoutButtom);
		 FrameLayout	layoutBackground = new FrameLayout(this);
	        // Taller than layoutButtom, 1920 - 1080 - 96 = 744 pixels in the same example, and
	        // added after it, so its buttons draw over the lower panel.
	        FrameLayout.LayoutParams paBackground = new FrameLayout.LayoutParams(screenWidth, (int)(screenHeight - screenWidth -(screenHeight*0.05)));
	        paBackground.gravity = Gravity.BOTTOM ;
	        layoutBackground.setLayoutParams(paBackground);
	        layoutRoot.addView(layoutBackground);
		 recordButton = new Button(this);
	    	// The capture button is square, 12% of the screen height, 230 pixels on a 1920 pixel
	    	// screen, raised 4% of the height from the bottom.
	    	FrameLayout.LayoutParams paRecor = new FrameLayout.LayoutParams((int)(screenHeight*0.12), (int)(screenHeight*0.12));
	    	paRecor.bottomMargin = (int) (screenHeight*0.040);
	    	paRecor.gravity = Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL;
	    	recordButton.setLayoutParams(paRecor);
	    	recordButton.setBackgroundResource(R.drawable.icon_capture);
	    	layoutBackground.addView(recordButton);
	    	
	    	flashIcon = new Button(this);
	    	// Torch icon is one eighteenth of the width with a 31:19 height ratio, e.g. 60 by 97
	    	// on a 1080 wide screen; the negative left margin moves it a third of the width left
	    	// of center.
	    	FrameLayout.LayoutParams paFlag = new FrameLayout.LayoutParams((screenWidth/18), (screenWidth/18)*31/19);
	    	paFlag.gravity = Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL;
	    	paFlag.leftMargin= -(screenWidth/3);
	    	paFlag.bottomMargin = (int) (screenHeight*0.040);
	    	flashIcon.setLayoutParams(paFlag);
	    	layoutBackground.addView(flashIcon);
	    	 flashIcon.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						 // The torch is toggled only on devices that report a flash, with a camera
						 // that opened and has a torch. The flag and the button state flip before
						 // the parameters are applied.
						 if (mCamera.mCameraInstance != null && getPackageManager().hasSystemFeature(
        				         PackageManager.FEATURE_CAMERA_FLASH)) {
        				    Parameters cameraParameters = mCamera.mCameraInstance.getParameters();
        				    List<String> flashModes = cameraParameters.getSupportedFlashModes();
        				    if (flashModes == null || !flashModes.contains(Parameters.FLASH_MODE_TORCH))
        				    	return;
        				    if(isFlashOn)
        				    {
        				    	isFlashOn=false;
        				    	flashIcon.setSelected(false);
        				    	cameraParameters.setFlashMode(Parameters.FLASH_MODE_OFF);
        				    }
        				    else
        				    {
        				    	isFlashOn=true;
        				    	flashIcon.setSelected(true);
        				    	cameraParameters.setFlashMode(Parameters.FLASH_MODE_TORCH);
        				    }
        				   
        				    if (cameraParameters != null) {
        				    	mCamera.mCameraInstance.setParameters(cameraParameters);
        				    	
        				    }
	    		}
					}
				});
	    	flashIcon.setBackgroundResource(R.drawable.btn_recorder_flashlight);
	    	
	    	switchCameraIcon = new Button(this);
	    	switchCameraIcon.setBackgroundResource(R.drawable.btn_recorder_frontcamera);
	    	// Switch icon is a tenth of the width with a 33:46 height ratio, e.g. 108 by 77, moved
	    	// a third of the width right of center.
	    	FrameLayout.LayoutParams paSwitch = new FrameLayout.LayoutParams((screenWidth/10), (screenWidth/10)*33/46);
	    	paSwitch.gravity = Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL;
	    	paSwitch.leftMargin= (screenWidth/3);
	    	paSwitch.bottomMargin = (int) (screenHeight*0.040);
	    	switchCameraIcon.setLayoutParams(paSwitch);
	    	layoutBackground.addView(switchCameraIcon);
	    	switchCameraIcon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mCamera.switchCamera();
				}
			});
	    	 // Switching only makes sense with both a front and a back camera, so the button is
	    	 // hidden otherwise.
	    	 if (!mCameraHelper.hasFrontCamera()||!mCameraHelper.hasBackCamera()) {
	    		 switchCameraIcon.setVisibility(View.GONE);
	         }
	    	 
	    	 recordButton.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// ACTION_DOWN only shows the pressed image. Any other action, including
						// UP, MOVE or CANCEL, restores the normal image; only UP starts a capture,
						// and only from a camera that opened. takePicture ignores a call while its
						// dialog is showing.
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							recordButton.setBackgroundResource(R.drawable.icon_capture_press);
						   
						}
						else
						{
							recordButton.setBackgroundResource(R.drawable.icon_capture);
							if (event.getAction() != MotionEvent.ACTION_UP || mCamera.mCameraInstance == null)
								return true;
							// setUpCamera selects continuous-picture focus when the camera
							// supports it; then the shot is taken at once, otherwise after one
							// autofocus pass.
							if(mCamera.mCameraInstance.getParameters().getFocusMode().equals(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
							{
								takePicture();
							}else
							{
								mCamera.mCameraInstance.autoFocus(new AutoFocusCallback() {
									
									@Override
									public void onAutoFocus(boolean success, Camera camera) {
										// The success flag is not checked, so a failed focus still
										// takes the picture.
										takePicture();
										
									}
								});
								
							}
							
						}
						return true;
					}
				});
	    	
	    }
	
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Does nothing until the first tile tap has created an adjuster.
        if (mFilterAdjuster != null) {
            mFilterAdjuster.adjust(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * The first call always installs the filter, since mFilter is null; later calls replace it
     * only when the new filter is non-null and of a different class. The adjuster is rebuilt only
     * on replacement.
     */
    private void switchFilterTo(final GPUImageFilter filter) {
        if (mFilter == null || (filter != null && !mFilter.getClass().equals(filter.getClass()))) {
            mFilter = filter;
            mGPUImage.setFilter(mFilter);
            mFilterAdjuster = new FilterAdjuster(mFilter);
        }
    }

    
    /**
     * Owns the open Camera and its id. Every open goes through setUpCamera and every close through
     * releaseCamera, which leaves mCameraInstance null.
     */
    private class CameraLoader {

        /**
         * Kept across pause and resume, so onResume reopens the camera last chosen.
         */
        private int mCurrentCameraId = 0;
        private Camera mCameraInstance;
        /**
         * Size of the last entry in the sorted preview list, the tallest and then widest; set only
         * when no fixed index is chosen.
         */
        int maxW, maxH;

        public void onResume() {
            setUpCamera(mCurrentCameraId);
        }

        public void onPause() {
            releaseCamera();
        }

        /**
         * The old camera is released before the next id is opened. The id cycles modulo the camera
         * count, e.g. with two cameras 0, 1, 0.
         */
        public void switchCamera() {
            releaseCamera();
            mCurrentCameraId = (mCurrentCameraId + 1) % mCameraHelper.getNumberOfCameras();
            setUpCamera(mCurrentCameraId);
        }
        /**
         * -1 means choose a size automatically in setSreenSize; any other value is an index into
         * the sorted list, clamped to the last entry.
         */
        int defaultScreenResolution = -1;
        /**
         * Any failure while opening or configuring is logged and releases the camera, so
         * mCameraInstance is then null. If openCamera fails, getCameraInstance returns null, and
         * the next call on it fails inside this try.
         */
        private void setUpCamera(final int id) {
        	try {
        		mCameraInstance = getCameraInstance(id);
        		Parameters parameters = mCameraInstance.getParameters();
        		// Chooses the preview and picture sizes on the parameter object; nothing reaches
        		// the camera until setParameters below.
        		setSreenSize(parameters); 


        		if (parameters.getSupportedFocusModes().contains(
        				Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
        			parameters
        			.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        		}


        		mCameraInstance.setParameters(parameters);
        		// The display orientation and a horizontal flip for a front camera are passed with
        		// the camera to GPUImage, so the preview is shown upright and mirrored like a
        		// mirror.
        		int orientation = mCameraHelper.getCameraDisplayOrientation(MainCameraActivity.this, mCurrentCameraId);
        		CameraInfo2 cameraInfo = new CameraInfo2();
        		mCameraHelper.getCameraInfo(mCurrentCameraId, cameraInfo);
        		boolean flipHorizontal = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        		mGPUImage.setUpCamera(mCameraInstance, orientation, flipHorizontal, false);
        	} catch (Exception e) {
        		Log.e("SSS", e.getMessage());
        		releaseCamera();
        	}
        }
        
        /**
         * Sorts the supported preview sizes ascending and picks 640x480 if listed, otherwise the
         * middle entry, index size/2. With five sizes that is index 2, and with one it is index 0.
         * The same size is set for preview and picture.
         */
        public void setSreenSize(Camera.Parameters parameters) {

    		List<Size> resolution = getResolutionList(mCameraInstance);

    		if (resolution != null && resolution.size() > 0) {

    			Collections.sort(resolution, new ResolutionComparator());
    			Camera.Size previewSize = null;
    			
    				boolean hasSize = false;

    				// The automatic choice only runs while no fixed index is set.
    				if (defaultScreenResolution == -1) {
    					for (int i = 0; i < resolution.size(); i++) {
    						Size size = resolution.get(i);

    						if (size != null && size.width==640 && size.height == 480 ) {
    							hasSize = true;
    							previewSize = size;
    							break;
    						}
    					}

    					maxW = resolution.get(resolution.size() - 1).width;
    					maxH = resolution.get(resolution.size() - 1).height;


    					if (!hasSize) {
    						int mediumResolution = resolution.size() / 2;
    						if (mediumResolution >= resolution.size())
    							mediumResolution = resolution.size() - 1;
    						previewSize = resolution.get(mediumResolution);
    					}

    				} else {
    					if (defaultScreenResolution >= resolution.size())
    						defaultScreenResolution = resolution.size() - 1;
    					previewSize = resolution.get(defaultScreenResolution);
    				}
    				
    			

    			//setting preview size and picture size
    			if (previewSize != null) {

    				previewWidth = previewSize.width;
    				previewHeight = previewSize.height;

    				parameters
    				.setPreviewSize(previewWidth, previewHeight);
    				parameters
    				.setPictureSize(previewWidth, previewHeight);
    			}

    		} else {
    			// With no reported sizes, only the preview size falls back to 640x480, and no
    			// picture size is set.
    			parameters.setPreviewSize(640, 480);
    		}


    	}
        
        
        
        /**
         * Returns the camera's supported preview sizes; the caller handles a null or empty list.
         */
        public List<Size> getResolutionList(Camera camera) {
    		Parameters parameters = camera.getParameters();
    		List<Size> previewSizes = parameters.getSupportedPreviewSizes();
    		return previewSizes;
    	}

    	/**
    	 * Orders by height, then width, ascending; e.g. 640x480 comes before 720x480, which comes
    	 * before 1280x720.
    	 */
    	public class ResolutionComparator implements Comparator<Camera.Size> {
    		@Override
    		public int compare(Camera.Size size1, Camera.Size size2) {

    			if (size1.height != size2.height)
    				return size1.height - size2.height;
    			else
    				return size1.width - size2.width;

    		}
    	}
        /**
         * Returns null when opening fails; setUpCamera then fails on the first use of it and
         * releases.
         */
        private Camera getCameraInstance(final int id) {
        	Camera c = null;
        	try {
        		c = mCameraHelper.openCamera(id);
        	} catch (Exception e) {
        		// Camera is not available (in use or does not exist)
        		e.printStackTrace();
        	}
        	return c ;
        }

        /**
         * Stops the preview and clears the callback before release, then nulls the field so a
         * repeated release is a no-op. Releasing turns the torch off, so the flag and the button
         * are cleared too. Exceptions are swallowed.
         */
        private void releaseCamera() {
        	try {
        		if (mCameraInstance != null) {
        			mCameraInstance.stopPreview();
        			mCameraInstance.setPreviewCallback(null);
        			mCameraInstance.release();
        			mCameraInstance = null;
        			isFlashOn = false;
        			flashIcon.setSelected(false);
        		}
        	} catch (Exception e) {
        	}
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (mCamera != null) {
            mCamera.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mCamera != null) {
            mCamera.onPause();
        }
    }
    /**
     * Shown while a capture is in progress; takePicture starts a new shot only when it is null or
     * no longer showing.
     */
    ProgressDialog progressStatus;
    /**
     * Shows an indeterminate dialog, then asks the camera for a JPEG. Only the JPEG callback is
     * given, so shutter and raw data are ignored.
     */
    private void takePicture() {
    	if ((progressStatus == null)
    		|| (progressStatus != null && !progressStatus.isShowing())) {
    		progressStatus = ProgressDialog.show(MainCameraActivity.this, "", "", true);
    		progressStatus.show();
    		Parameters params = mCamera.mCameraInstance.getParameters();

    		mCamera.mCameraInstance.setParameters(params);

    		// The camera stops its preview after taking a picture, which is why every failure path
    		// in the callback calls startPreview.
    		mCamera.mCameraInstance.takePicture(null, null, new PictureCallback() {

    			@Override
    			public void onPictureTaken(byte[] data, Camera camera) {

    				// The raw JPEG goes to a timestamped temp file in Pictures/PhotoEffect. It is
    				// deleted once the filtered copy has been saved. If it cannot be written, the
    				// dialog closes and the preview starts again for the next shot.
    				File pictureFile = getOutputMediaFile(MEDIA_TYPE_IMAGE);
    				if (pictureFile == null) {
    					Log.d("ASDF","Error creating media file, check storage permissions");
    					dimissDialog();
    					camera.startPreview();
    					return;
    				} 

    				try {
    					FileOutputStream fos = new FileOutputStream(pictureFile);
    					try {
    						fos.write(data);
    					} finally {
    						fos.close();
    					}
    				} catch (FileNotFoundException e) {
    					Log.d("ASDF", "File not found: " + e.getMessage());
    					dimissDialog();
    					camera.startPreview();
    					return;
    				} catch (IOException e) {
    					Log.d("ASDF", "Error accessing file: " + e.getMessage());
    					dimissDialog();
    					camera.startPreview();
    					return;
    				}
    				Bitmap bmp = BitmapFactory.decodeFile(pictureFile.getAbsolutePath());
    				// A picture wider than it is tall is turned 90 degrees, so a 640x480 shot is
    				// saved as 480x640.
    				if(bmp.getHeight()<bmp.getWidth())
    				{
    					bmp= Util.RotateBitmap(bmp, 90);
    					
    				}
    				surface.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    				// The saved file is named by milliseconds, apart from the IMG_ temp file in
    				// the same folder.
    				String namePic = System.currentTimeMillis()+".jpg";
    				mGPUImage.saveToPictures(bmp, "PhotoEffect", namePic, new OnPictureSavedListener() {
						
						@Override
						public void onPictureSaved(Uri uri) {
							// The saved file is rebuilt from the same folder and name given to
							// saveToPictures. The preview is not restarted here; opening the
							// gallery pauses this screen, and onResume opens the camera again on
							// return.
							pictureFile.delete();
							File path= Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
							 File file = new File(path,"PhotoEffect"+"/"+namePic);
								dimissDialog();
								Intent in = new Intent(MainCameraActivity.this,MainGalleryActivity.class);
					    		in.putExtra("linkImage",file.getPath());
					    		startActivity(in);
						}
					});
    			
    			}

    		});
    	}
       
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	 // Usually a no-op, since onPause has already released the camera.
    	 mCamera.releaseCamera();
    }
    /**
     * Dismisses the capture dialog if it is showing and swallows any exception. The finally block
     * always clears progressStatus, so the next takePicture is allowed.
     */
    public void dimissDialog()
     {
     	try {
 			if ((progressStatus != null && progressStatus.isShowing())) {
 				progressStatus.dismiss();
 		}
     	}catch (IllegalArgumentException ex) {
 			progressStatus = null;
 	

 	}
    	catch (Exception ex) {
    		
    
    	} finally {
    		progressStatus = null;
    	}
     
     }
    /**
     * Returns a new file in Pictures/PhotoEffect, creating the folder when needed, or null when
     * the folder cannot be made. Other types also give null.
     */
    private File getOutputMediaFile(int type){
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                  Environment.DIRECTORY_PICTURES), "/PhotoEffect");
        // Create the storage directory if it does not exist
        if (! mediaStorageDir.exists()){
            if (! mediaStorageDir.mkdirs()){
                Log.d("MyCameraApp", "failed to create directory");
                return null;
            }
        }
        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File mediaFile = null;
         if (type == MEDIA_TYPE_IMAGE){
        		mediaFile = new File(mediaStorageDir.getPath() + File.separator
        				+ "IMG_"+ timeStamp + ".jpg");
        	
        } else if(type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
            		+ "VID_"+ timeStamp + ".mp4");
        	
        }
        return mediaFile;
    }

}
