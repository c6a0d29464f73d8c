/*
 * Photo-editing screen that builds its whole interface in code on a root frame: a title bar with
 * save, back and crop, a GPUImageView sized to the picture's aspect ratio, and a bottom bar that
 * toggles an overlay strip and a blend strip. The image comes from a file path extra, a gallery
 * pick or a crop result, and each path runs initTitle, initCamera, initButtonFeature and then
 * handleImage in that order, because handleImage needs the view initCamera creates. Button taps
 * share mTypeBlend, Mtype and the static bitmapBlendString and typeBoke fields of
 * GPUImageFilterTools. They build a filter and pass it to switchFilterTo, which also rebuilds the
 * adjuster the seek bar drives. Saving writes the filtered picture to the pictures folder and
 * opens SaveActivity with its file path.
 */
package com.ralvivan.blendapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvivan.blendapp.filter.GPUImageFilterTools;
import com.ralvivan.blendapp.filter.GPUImageFilterTools.FilterAdjuster;
import com.ralvivan.blendapp.filter.GPUImageFilterTools.FilterType;
import com.ralvivan.blendapp.lib.Util;
import com.facebook.ads.InterstitialAd;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.GPUImageView.OnPictureSavedListener;

public class MainGalleryActivity extends Activity implements OnSeekBarChangeListener, OnPictureSavedListener {
    /**
     * Has the same value, 1, as REQUEST_PICK_IMAGE, so the gallery request started in onCreate is
     * answered by the REQUEST_PICK_IMAGE case of onActivityResult.
     */
    public static final int REQUEST_CODE_GALLERY = 0x1;
    public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";

    public static final int REQUEST_CODE_TAKE_PICTURE = 0x2;
    public static final int REQUEST_CODE_CROP_IMAGE = 0x3;
    private GPUImageView mGPUImageView;
    private File mFileTemp;

    /**
     * The filter currently set on mGPUImageView; switchFilterTo replaces it on every selection.
     */
    private GPUImageFilter mFilter;

    /**
     * Wraps the current filter so that one 0 to 100 value from the seek bar or a preset can tune
     * it; switchFilterTo must recreate it whenever the filter changes, or adjustments would go to
     * a filter that is no longer shown.
     */
    private GPUImageFilterTools.FilterAdjuster mFilterAdjuster;

    SeekBar seekBar;
    ImageView crop;
    
    FrameLayout layoutOverLay;

    private static final int REQUEST_PICK_IMAGE = 1;

    HorizontalScrollView scrollViewSanBox;

    FrameLayout topLayout;

    /**
     * Display size in pixels, read once in onCreate; every layout in this class sizes itself as a
     * fraction of these two values, so they must be set before any init method runs.
     */
    int screenWidth;

    int screenHeight;

    /**
     * Dark highlight frames of the blend-strip buttons, including the one from
     * createButtonOGrinal; a blend tap sets them all to alpha 0 before highlighting its own, so at
     * most one appears selected.
     */
    ArrayList<FrameLayout> arrayItemBlend = new ArrayList<FrameLayout>();

    FrameLayout layoutRoot;
    
    FrameLayout layoutTopRoot;

    FrameLayout layoutButtomFeature;

    FrameLayout layoutMainBlend, layoutItemBlend;

    FrameLayout layoutItemFilm;

    FrameLayout layoutTitle;

    FrameLayout layoutBlend;

    FrameLayout layoutBottom, layoutCloseTexture;

    TextView doneSeebar;

    Bitmap dataImage;

    ProgressDialog progressStatus;

    /**
     * Blend types offered in the blend strip, in display order; index 0 is NONE, which gives the
     * pass-through button, and index i gets colour listColor[i + 1].
     */
    final GPUImageFilterTools.FilterType[] typeBlendList = {
	    FilterType.NONE, FilterType.BLEND_OVERLAY, FilterType.BLEND_HUE,
	    FilterType.BLEND_COLOR, FilterType.BLEND_SOFT_LIGHT,
	    FilterType.BLEND_COLOR_BURN, FilterType.BLEND_COLOR_DODGE,
	    FilterType.BLEND_DARKEN, FilterType.BLEND_DIFFERENCE,
	    FilterType.BLEND_DISSOLVE, FilterType.BLEND_EXCLUSION,
	    FilterType.BLEND_HARD_LIGHT, FilterType.BLEND_LIGHTEN,
	    FilterType.BLEND_ADD, FilterType.BLEND_DIVIDE,
	    FilterType.BLEND_MULTIPLY, FilterType.BLEND_SCREEN,
	    FilterType.BLEND_ALPHA, FilterType.BLEND_SATURATION,
	    FilterType.BLEND_LINEAR_BURN, FilterType.BLEND_SUBTRACT, };

    /**
     * Seven colours repeated six times, 42 entries; button builders index it by their type number,
     * and the largest index used here is 37 from the film strip, so adding buttons past 41 would
     * throw.
     */
    String[] listColor = new String[] { "#e822a0", "#22f1f3", "#f89d33",
	    "#33f837", "#93f1cf", "#fa8045", "#b556f7" , "#e822a0", "#22f1f3", "#f89d33",
	    "#33f837", "#93f1cf", "#fa8045", "#b556f7", "#e822a0", "#22f1f3", "#f89d33",
	    "#33f837", "#93f1cf", "#fa8045", "#b556f7", "#e822a0", "#22f1f3", "#f89d33",
	    "#33f837", "#93f1cf", "#fa8045", "#b556f7", "#e822a0", "#22f1f3", "#f89d33",
	    "#33f837", "#93f1cf", "#fa8045", "#b556f7", "#e822a0", "#22f1f3", "#f89d33",
	    "#33f837", "#93f1cf", "#fa8045", "#b556f7"};

    /**
     * Highlight frames of the overlay buttons, cleared as a group so that only the tapped overlay
     * stays highlighted.
     */
    ArrayList<FrameLayout> listBackgroundOver = new ArrayList<FrameLayout>();
    
    /**
     * Chooses which extra key the saved path is sent under to SaveActivity: "linksave" when false,
     * "link" when true; the save button always sets it to false first.
     */
    boolean addFrameFlag;
    
    private InterstitialAd interstitialAd;

    /**
     * Last filter type chosen through createButton; a second tap on the same type opens the seek
     * bar instead of rebuilding the filter, and the type name is also put into the saved file
     * name.
     */
    GPUImageFilterTools.FilterType Mtype;

    /**
     * Blend mode used when a film or texture item is tapped; it starts as CARTOON2, so until a
     * blend item is picked those taps build a CARTOON2 filter.
     */
    GPUImageFilterTools.FilterType mTypeBlend = FilterType.CARTOON2;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// The layout supplies only layoutRoot; every other view is created and added in code below.
	setContentView(R.layout.layout_gallery);

	DisplayMetrics displaymetrics = new DisplayMetrics();
	getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
	screenWidth = displaymetrics.widthPixels;
	screenHeight = displaymetrics.heightPixels;

	layoutRoot = (FrameLayout) findViewById(R.id.layoutRoot);
	// A dark colour on the root shows through wherever the picture does not fill the screen.
	layoutRoot.setBackgroundColor(Color.parseColor("#272727"));

	Intent intentMain = getIntent();
	String link = intentMain.getStringExtra("linkImage");

	// With a path extra the screen is built at once; without one, nothing is built until the
	// gallery returns a picture to onActivityResult.
	if (link != null) {
	    Uri imageUri = Uri.fromFile(new File(link));
	    // The ratio must be known before initTitle and initCamera, because initCamera sizes the
	    // image view from it.
	    float RatiImage = getRatioImage(imageUri);
	    initTitle(RatiImage, imageUri);
	    initCamera(RatiImage);
	    initButtonFeature();

	    handleImage(imageUri);
	} else {

	    // Request code 1 comes back to the REQUEST_PICK_IMAGE branch, which builds the same screen
	    // or closes the activity if the pick is cancelled.
	    Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
	    photoPickerIntent.setType("image/*");
	    startActivityForResult(photoPickerIntent, REQUEST_CODE_GALLERY);
	}

    }

    /**
     * Builds the bottom bar of two tab icons and the two strips they toggle: overlays and blend
     * modes. The click listeners refer to layoutOverLay and layoutMainBlend before they are
     * created below, which works only because those fields are read when a tap happens, not when
     * the listener is made.
     */
    public void initButtonFeature() {
	layoutButtomFeature = new FrameLayout(this);
	layoutButtomFeature.setBackgroundColor(Color.parseColor("#000000"));
	FrameLayout.LayoutParams paTop = new FrameLayout.LayoutParams(
		screenWidth, screenHeight / 13);
	paTop.gravity = Gravity.BOTTOM;

	layoutButtomFeature.setLayoutParams(paTop);
	layoutRoot.addView(layoutButtomFeature);

	// Two half-width grey backgrounds mark the active tab by alpha: background1 on the left under
	// the overlay icon, background2 on the right under the effect icon; alpha 1 means selected and
	// alpha 0 hidden.
	final FrameLayout background1 = new FrameLayout(this);
	FrameLayout.LayoutParams paBackground = new FrameLayout.LayoutParams(
		screenWidth / 2, screenHeight / 13);
	paBackground.gravity = Gravity.LEFT;
	background1.setAlpha(1f);
	background1.setBackgroundColor(Color.parseColor("#535252"));
	background1.setLayoutParams(paBackground);
	layoutButtomFeature.addView(background1);
	background1.setEnabled(false);
	
	final FrameLayout background2 = new FrameLayout(this);
	FrameLayout.LayoutParams paBackground2 = new FrameLayout.LayoutParams(
		screenWidth / 2, screenHeight / 13);
	paBackground2.gravity = Gravity.RIGHT;
	background2.setAlpha(0f);
	background2.setBackgroundColor(Color.parseColor("#535252"));
	background2.setLayoutParams(paBackground2);
	layoutButtomFeature.addView(background2);
	background2.setEnabled(false);

	ImageView effect = new ImageView(this);
	FrameLayout.LayoutParams pamenu = new FrameLayout.LayoutParams(
		screenHeight / 19, screenHeight / 19);
	pamenu.gravity = Gravity.CENTER;
	// A margin of plus or minus a quarter of the width moves the centred icons to the middle of
	// the right half and the left half.
	pamenu.leftMargin = (int) (screenWidth * 0.25);
	effect.setLayoutParams(pamenu);
	layoutButtomFeature.addView(effect);

	LOADERCACHE.getInstance(this).DisplayImage("icon_effect.png", effect,
		(int) (screenWidth * 0.3));

	ImageView overlay = new ImageView(this);
	FrameLayout.LayoutParams paoverlay = new FrameLayout.LayoutParams(
		screenHeight / 19, screenHeight / 19);
	paoverlay.gravity = Gravity.CENTER;
	paoverlay.leftMargin = (int) (-screenWidth * 0.25);
	overlay.setLayoutParams(paoverlay);
	layoutButtomFeature.addView(overlay);
	LOADERCACHE.getInstance(this).DisplayImage("icon_overlay.png", overlay,
		(int) (screenWidth * 0.3));
	// The overlay tab toggles: if the overlay strip is hidden it is shown, the blend strip is
	// hidden and the left background lights up; otherwise both strips and both backgrounds are
	// hidden. The overlay strip starts visible, so the first tap hides it.
	overlay.setOnClickListener(new OnClickListener() {

	    @Override
	    public void onClick(View v) {
		if (layoutOverLay.getVisibility() == View.INVISIBLE) {
		    
		    background1.setAlpha(1f);
		    background2.setAlpha(0f);
		    layoutOverLay.setVisibility(View.VISIBLE);
		    layoutMainBlend.setVisibility(View.INVISIBLE);
		} else {
		    layoutOverLay.setVisibility(View.INVISIBLE);
		    layoutMainBlend.setVisibility(View.INVISIBLE);
		    background1.setAlpha(0f);
		    background2.setAlpha(0f);
		}
	    }
	});

	// The effect tab opens the blend strip on its blend-mode list, hiding the film list and the
	// overlay strip; tapping again hides all three blend layers.
	effect.setOnClickListener(new OnClickListener() {

	    @Override
	    public void onClick(View v) {
		if (layoutMainBlend.getVisibility() == View.INVISIBLE) {
		    background1.setAlpha(0f);
		    background2.setAlpha(1f);
		    layoutOverLay.setVisibility(View.INVISIBLE);
		    layoutMainBlend.setVisibility(View.VISIBLE);
		    layoutItemBlend.setVisibility(View.VISIBLE);
		    layoutItemFilm.setVisibility(View.INVISIBLE);
		} else {
		    layoutMainBlend.setVisibility(View.INVISIBLE);
		    layoutItemBlend.setVisibility(View.INVISIBLE);
		    layoutItemFilm.setVisibility(View.INVISIBLE);
		    background1.setAlpha(0f);
		    background2.setAlpha(0f);
		}
	    }
	});

	// Both strips sit above the bottom bar, using the bar's height (screenHeight / 13) as their
	// bottom margin, and are a quarter of the screen width tall, matching the square button size.
	layoutMainBlend = new FrameLayout(this);
	FrameLayout.LayoutParams paBlendMain = new FrameLayout.LayoutParams(
		LayoutParams.WRAP_CONTENT, (int) (screenWidth * 0.25));
	paBlendMain.gravity = Gravity.BOTTOM | Gravity.LEFT;
	paBlendMain.bottomMargin = screenHeight / 13;
	layoutMainBlend.setLayoutParams(paBlendMain);
	layoutRoot.addView(layoutMainBlend);
	layoutMainBlend.setBackgroundColor(Color.parseColor("#242222"));
	
	

	layoutOverLay = new FrameLayout(this);
	FrameLayout.LayoutParams paOver = new FrameLayout.LayoutParams(
		LayoutParams.WRAP_CONTENT, (int) (screenWidth * 0.25));
	paOver.gravity = Gravity.BOTTOM | Gravity.LEFT;
	paOver.bottomMargin = screenHeight / 13;
	layoutOverLay.setLayoutParams(paOver);
	layoutRoot.addView(layoutOverLay);
	layoutOverLay.setBackgroundColor(Color.parseColor("#242222"));

	// These need layoutOverLay and layoutMainBlend to exist, so they must stay after the two
	// frames are created and added.
	initOverLay();
	initItemBlend();
	initLitFilm();

    }
    
    /**
     * Builds the square "original" button that restores the unfiltered image: a thumbnail, a dark
     * highlight frame added to arrayItemBlend, and a coloured strip with a label along the bottom
     * fifth. The source argument is not read in the body.
     */
    public FrameLayout createButtonOGrinal(Context context, int w, int h,
	    String icon, final String source, final int type,
	    final GPUImageFilterTools.FilterType typeBlend) {
	FrameLayout layoutSave = new FrameLayout(context);
	LinearLayout.LayoutParams par1 = new LinearLayout.LayoutParams(w, h);
	par1.gravity = Gravity.CENTER;
	layoutSave.setPadding(10, 10, 0, 10);

	layoutSave.setLayoutParams(par1);

	ImageView imageSample = new ImageView(this);
	FrameLayout.LayoutParams paSimple = new FrameLayout.LayoutParams(w, h);
	paSimple.gravity = Gravity.CENTER;
	imageSample.setLayoutParams(paSimple);
	LOADERCACHE.getInstance(this).DisplayImage(
		"effect/" + icon, imageSample, w);
	layoutSave.addView(imageSample);

	final FrameLayout backgroun = new FrameLayout(this);
	backgroun.setLayoutParams(paSimple);
	backgroun.setBackgroundColor(Color.BLACK);
	backgroun.setAlpha(0.0f);
	layoutSave.addView(backgroun);
	arrayItemBlend.add(backgroun);

	layoutSave.setOnClickListener(new OnClickListener() {
	    
	    @Override
	    public void onClick(View v) {
		// Clearing mTypeBlend to NONE means later film or texture taps also use the pass-through
		// filter until another blend mode is chosen; no blend or overlay stays highlighted.
		mTypeBlend = FilterType.NONE;
		for (FrameLayout o : arrayItemBlend) {
		    o.setAlpha(0.0f);
		}
		for (FrameLayout frame : listBackgroundOver)
		    frame.setAlpha(0f);
		// The pass-through shader copies vertex positions and texture coordinates unchanged and
		// samples the input texture as is, so the picture is shown without an effect.
		GPUImageFilter filter = new GPUImageFilter(
			"attribute vec4 position;\n"
				+ "attribute vec4 inputTextureCoordinate;\n"
				+ " \n"
				+ "varying vec2 textureCoordinate;\n"
				+ " \n"
				+ "void main()\n"
				+ "{\n"
				+ "    gl_Position = position;\n"
				+ "    textureCoordinate = inputTextureCoordinate.xy;\n"
				+ "}",
			"varying highp vec2 textureCoordinate;\n"
				+ " \n"
				+ "uniform sampler2D inputImageTexture;\n"
				+ " \n"
				+ "void main()\n"
				+ "{\n"
				+ "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
				+ "}");

		switchFilterTo(filter);

		mGPUImageView.requestRender();
	    }
	    
	});

	FrameLayout color = new FrameLayout(this);
	FrameLayout.LayoutParams paColor = new FrameLayout.LayoutParams(w,
		(int) (h * 0.2));
	paColor.gravity = Gravity.BOTTOM;
	color.setLayoutParams(paColor);
	color.setBackgroundColor(Color.parseColor(listColor[type]));
	layoutSave.addView(color);

	TextView te = new TextView(this);
	FrameLayout.LayoutParams paSimple2 = new FrameLayout.LayoutParams(
		LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	paSimple2.gravity = Gravity.CENTER;
	te.setGravity(Gravity.CENTER);
	te.setLayoutParams(paSimple2);
	color.addView(te);
	te.setTextColor(Color.BLACK);
	// The enum name minus its first six characters, the length of "BLEND_", is used as the label,
	// so BLEND_OVERLAY shows as "OVERLAY"; this assumes every non-NONE type passed in has that
	// prefix or a name of at least six characters.
	if (typeBlend != FilterType.NONE) {
	    String s = "" + typeBlend;
	    s = s.substring(6);
	    te.setText("" + s);
	} else {
	    te.setText("OGRINAL");
	}

	return layoutSave;
    }
    
    /**
     * Fills the overlay strip with one "original" button (colour index 1) followed by twelve
     * overlay buttons whose thumbnails and blend images are numbered overlay assets 1 to 12, all
     * in a horizontal scroll row.
     */
    public void initOverLay(){
        HorizontalScrollView scrollViewSanBoxOverLay = new HorizontalScrollView(this);
        scrollViewSanBoxOverLay.setHorizontalScrollBarEnabled(false);
        layoutOverLay.addView(scrollViewSanBoxOverLay);
        
        LinearLayout layoutContainOverLayer= new LinearLayout(this);
        FrameLayout.LayoutParams paContain = new FrameLayout.LayoutParams(
    	    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    	paContain.gravity = Gravity.BOTTOM | Gravity.LEFT;
    	layoutContainOverLayer.setLayoutParams(paContain);
        scrollViewSanBoxOverLay.addView(layoutContainOverLayer);
        layoutContainOverLayer.addView(createButtonOGrinal(this, (int) (screenWidth * 0.25), (int) (screenWidth * 0.25),
        		"icon_warn.png", "icon_warn.png", 1, typeBlendList[0]));
        
        for(int i = 1 ; i <= 12  ; i++){
        	layoutContainOverLayer.addView(
        		createButtonOverLay(this,(int) (screenWidth * 0.25), (int) (screenWidth * 0.25),
        		"icon_overlay"+i+".png",
        		"overlay"+i+".png"));
        }

       
    }

    /**
     * Builds one blend-mode button. Picking NONE applies the pass-through filter at once; any
     * other mode only records mTypeBlend, highlights the button and swaps to the film list,
     * because the filter is built when a film image is then chosen in createItemFilmButton.
     */
    public FrameLayout createItemBlendButton(Context context, int w, int h,
	    String icon, final String source, final int type,
	    final GPUImageFilterTools.FilterType typeBlend) {
	FrameLayout layoutSave = new FrameLayout(context);
	LinearLayout.LayoutParams par1 = new LinearLayout.LayoutParams(w, h);
	par1.gravity = Gravity.CENTER;
	layoutSave.setPadding(10, 10, 0, 10);

	layoutSave.setLayoutParams(par1);

	ImageView imageSample = new ImageView(this);
	FrameLayout.LayoutParams paSimple = new FrameLayout.LayoutParams(w, h);
	paSimple.gravity = Gravity.CENTER;
	imageSample.setLayoutParams(paSimple);
	LOADERCACHE.getInstance(this).DisplayImage(
		"effect/" + icon, imageSample, w);
	layoutSave.addView(imageSample);

	final FrameLayout backgroun = new FrameLayout(this);
	backgroun.setLayoutParams(paSimple);
	backgroun.setBackgroundColor(Color.BLACK);
	backgroun.setAlpha(0.0f);
	layoutSave.addView(backgroun);
	arrayItemBlend.add(backgroun);

	layoutSave.setOnClickListener(new OnClickListener() {

	    @Override
	    public void onClick(View v) {
		// All blend highlights, including the original button's, are cleared first so that the one
		// set below is the only selection shown.
		for (FrameLayout o : arrayItemBlend) {
		    o.setAlpha(0.0f);
		}

		mTypeBlend = typeBlend;

		if (mTypeBlend == FilterType.NONE) {
		    GPUImageFilter filter = new GPUImageFilter(
			    "attribute vec4 position;\n"
				    + "attribute vec4 inputTextureCoordinate;\n"
				    + " \n"
				    + "varying vec2 textureCoordinate;\n"
				    + " \n"
				    + "void main()\n"
				    + "{\n"
				    + "    gl_Position = position;\n"
				    + "    textureCoordinate = inputTextureCoordinate.xy;\n"
				    + "}",
			    "varying highp vec2 textureCoordinate;\n"
				    + " \n"
				    + "uniform sampler2D inputImageTexture;\n"
				    + " \n"
				    + "void main()\n"
				    + "{\n"
				    + "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
				    + "}");

		    switchFilterTo(filter);
		    mGPUImageView.requestRender();
		} else {
		    // The highlight is set only for a real blend mode; choosing NONE leaves every item
		    // unhighlighted.
		    backgroun.setAlpha(0.7f);
		    layoutItemFilm.setVisibility(View.VISIBLE);
		    layoutItemBlend.setVisibility(View.INVISIBLE);
		}
	    }
	});

	FrameLayout color = new FrameLayout(this);
	FrameLayout.LayoutParams paColor = new FrameLayout.LayoutParams(w,
		(int) (h * 0.2));
	paColor.gravity = Gravity.BOTTOM;
	color.setLayoutParams(paColor);
	color.setBackgroundColor(Color.parseColor(listColor[type]));
	layoutSave.addView(color);

	TextView te = new TextView(this);
	FrameLayout.LayoutParams paSimple2 = new FrameLayout.LayoutParams(
		LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	paSimple2.gravity = Gravity.CENTER;
	te.setGravity(Gravity.CENTER);
	te.setLayoutParams(paSimple2);
	color.addView(te);
	te.setTextColor(Color.BLACK);
	if (typeBlend != FilterType.NONE) {
	    String s = "" + typeBlend;
	    s = s.substring(6);
	    te.setText("" + s);
	} else {
	    te.setText("OGRINAL");
	}

	return layoutSave;
    }

    /**
     * Creates the blend-mode list inside layoutMainBlend with one button per entry of
     * typeBlendList, 21 in all, coloured from listColor indexes 1 to 21, and hides the whole blend
     * strip so only the overlay strip shows at start.
     */
    public void initItemBlend() {
	layoutItemBlend = new FrameLayout(this);
	FrameLayout.LayoutParams paItemBlend = new FrameLayout.LayoutParams(
		LayoutParams.WRAP_CONTENT, (int) (screenWidth * 0.25));
	layoutItemBlend.setLayoutParams(paItemBlend);
	layoutMainBlend.addView(layoutItemBlend);

	HorizontalScrollView scrollViewSanBoxBlend = new HorizontalScrollView(
		this);
	scrollViewSanBoxBlend.setHorizontalScrollBarEnabled(false);
	layoutItemBlend.addView(scrollViewSanBoxBlend);

	LinearLayout layoutContainBlendLayer = new LinearLayout(this);
	FrameLayout.LayoutParams paContain = new FrameLayout.LayoutParams(
		LayoutParams.WRAP_CONTENT, (int) (screenWidth * 0.25));
	layoutContainBlendLayer.setLayoutParams(paContain);
	scrollViewSanBoxBlend.addView(layoutContainBlendLayer);

	for (int i = 0; i < typeBlendList.length; i++) {
	    layoutContainBlendLayer.addView(createItemBlendButton(this,
		    (int) (screenWidth * 0.25), (int) (screenWidth * 0.25),
		    "icon_warn.png", "icon_warn.png", i + 1, typeBlendList[i]));
	}

	// The effect tab checks for INVISIBLE, so hiding the blend strip here makes its first tap open
	// it.
	layoutMainBlend.setVisibility(View.INVISIBLE);
    }

    /**
     * Creates the film list that replaces the blend-mode list after a mode is picked: item 0 uses
     * "21.png" and items 1 to 37 use numbered bokeh images, 38 buttons in a scroll row, plus a
     * back button at the left edge that returns to the mode list.
     */
    public void initLitFilm() {
	layoutItemFilm = new FrameLayout(this);
	FrameLayout.LayoutParams paOver = new FrameLayout.LayoutParams(
		screenWidth, (int) (screenWidth * 0.25));
	paOver.gravity = Gravity.BOTTOM | Gravity.LEFT;
	layoutItemFilm.setLayoutParams(paOver);
	layoutMainBlend.addView(layoutItemFilm);

	FrameLayout layoutC = new FrameLayout(this);
	FrameLayout.LayoutParams paC = new FrameLayout.LayoutParams(
		screenWidth, (int) (screenWidth * 0.25));
	paC.gravity = Gravity.LEFT;
	layoutC.setLayoutParams(paC);
	layoutItemFilm.addView(layoutC);

	HorizontalScrollView scrollViewSanBoxFilm = new HorizontalScrollView(
		this);
	scrollViewSanBoxFilm.setHorizontalScrollBarEnabled(false);
	layoutC.addView(scrollViewSanBoxFilm);

	LinearLayout layoutContainFilmLayer = new LinearLayout(this);
	FrameLayout.LayoutParams paContain = new FrameLayout.LayoutParams(
		LayoutParams.WRAP_CONTENT, (int) (screenWidth * 0.25));
	paContain.gravity = Gravity.LEFT;
	layoutContainFilmLayer.setLayoutParams(paContain);
	scrollViewSanBoxFilm.addView(layoutContainFilmLayer);

	layoutContainFilmLayer.addView(createItemFilmButton(this,
		(int) (screenWidth * 0.25), (int) (screenWidth * 0.25),
		"21.png", "21.png", 0));
	for (int i = 1; i <= 37; i++) {
	    layoutContainFilmLayer.addView(createItemFilmButton(this,
		    (int) (screenWidth * 0.25), (int) (screenWidth * 0.25),
		    "bokeh" + i + ".png", "bokeh" + i + ".png", i));
	}

	FrameLayout back = new FrameLayout(this);
	FrameLayout.LayoutParams paback = new FrameLayout.LayoutParams(
		(int) (screenWidth * 0.25), (int) (screenWidth * 0.25));
	paback.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
	back.setLayoutParams(paback);
	// The back button is added after the scroll container, so it is drawn on top of the first film
	// item at the left edge.
	layoutItemFilm.addView(back);

	ImageView image = new ImageView(this);
	FrameLayout.LayoutParams paImage = new FrameLayout.LayoutParams(
		(int) (screenWidth * 0.1), (int) (screenWidth * 0.1));
	paImage.gravity = Gravity.CENTER;
	image.setLayoutParams(paImage);
	back.addView(image);
	LOADERCACHE.getInstance(this).DisplayImage("icon_back_list.png", image,
		(int) (screenWidth * 0.2));

	image.setOnClickListener(new OnClickListener() {

	    @Override
	    public void onClick(View v) {
		layoutItemFilm.setVisibility(View.INVISIBLE);
		layoutItemBlend.setVisibility(View.VISIBLE);

	    }
	});

	// Hidden at start; it becomes visible only when createItemBlendButton handles a non-NONE mode.
	layoutItemFilm.setVisibility(View.INVISIBLE);
    }

    /**
     * Builds a film button whose tap combines the chosen mode with a bokeh image. Its thumbnail
     * comes from the "boke/" folder, its label is "F" plus its index, and its colour comes from
     * listColor[type], so type must stay below 42.
     */
    public FrameLayout createItemFilmButton(Context context, int w, int h,
	    String icon, final String source, final int type) {
	FrameLayout layoutSave = new FrameLayout(context);
	LinearLayout.LayoutParams par1 = new LinearLayout.LayoutParams(w, h);
	par1.gravity = Gravity.CENTER;
	layoutSave.setPadding(10, 10, 0, 10);

	layoutSave.setLayoutParams(par1);

	ImageView imageSample = new ImageView(this);
	FrameLayout.LayoutParams paSimple = new FrameLayout.LayoutParams(w, h);
	paSimple.gravity = Gravity.CENTER;
	imageSample.setLayoutParams(paSimple);
	LOADERCACHE.getInstance(this).DisplayImage("boke/" + icon, imageSample,
		w);
	layoutSave.addView(imageSample);

	final FrameLayout backgroun = new FrameLayout(this);
	backgroun.setLayoutParams(paSimple);
	backgroun.setBackgroundColor(Color.BLACK);
	backgroun.setAlpha(0.0f);
	layoutSave.addView(backgroun);

	layoutSave.setOnClickListener(new OnClickListener() {

	    @Override
	    public void onClick(View v) {
		// The shared static path is assigned before the filter is created, so anything in
		// GPUImageFilterTools that reads it while building or drawing the blend sees this item's
		// image.
		GPUImageFilterTools.bitmapBlendString = "boke/" + source;
		GPUImageFilter filter = null;
		// With mode NONE the image is left unfiltered even though a film was tapped; any other
		// mode is built through createFilterForType with the path set above.
		if (mTypeBlend == GPUImageFilterTools.FilterType.NONE) {
		    filter = new GPUImageFilter(
			    "attribute vec4 position;\n"
				    + "attribute vec4 inputTextureCoordinate;\n"
				    + " \n"
				    + "varying vec2 textureCoordinate;\n"
				    + " \n"
				    + "void main()\n"
				    + "{\n"
				    + "    gl_Position = position;\n"
				    + "    textureCoordinate = inputTextureCoordinate.xy;\n"
				    + "}",
			    "varying highp vec2 textureCoordinate;\n"
				    + " \n"
				    + "uniform sampler2D inputImageTexture;\n"
				    + " \n"
				    + "void main()\n"
				    + "{\n"
				    + "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
				    + "}");

		} else {
		    filter = GPUImageFilterTools.createFilterForType(
			    MainGalleryActivity.this, mTypeBlend);

		}

		switchFilterTo(filter);

		mGPUImageView.requestRender();
	    }
	});

	TextView te = new TextView(this);
	FrameLayout.LayoutParams paSimple2 = new FrameLayout.LayoutParams(
		FrameLayout.LayoutParams.WRAP_CONTENT,
		FrameLayout.LayoutParams.WRAP_CONTENT);
	paSimple2.gravity = Gravity.CENTER;
	te.setLayoutParams(paSimple2);
	layoutSave.addView(te);
	te.setTextColor(Color.WHITE);
	te.setTextAppearance(this, android.R.style.TextAppearance_Medium);

	te.setText("F" + type);

	FrameLayout color = new FrameLayout(this);
	FrameLayout.LayoutParams paColor = new FrameLayout.LayoutParams(w,
		(int) (h * 0.12));
	paColor.gravity = Gravity.BOTTOM;
	color.setLayoutParams(paColor);
	color.setBackgroundColor(Color.parseColor(listColor[type]));
	layoutSave.addView(color);

	return layoutSave;
    }

    /**
     * Builds an overlay button: a thumbnail from "overlay/", a highlight frame kept in
     * listBackgroundOver, and an empty label view. Its tap always applies BLEND_HUE with the
     * matching overlay image, whatever mTypeBlend holds.
     */
    public FrameLayout createButtonOverLay(Context context, int w, int h,
	    String icon, final String source) {
	FrameLayout layoutSave = new FrameLayout(context);
	LinearLayout.LayoutParams par1 = new LinearLayout.LayoutParams(w, h);
	par1.gravity = Gravity.CENTER;
	layoutSave.setPadding(10, 10, 0, 10);

	layoutSave.setLayoutParams(par1);

	ImageView imageSample = new ImageView(this);
	FrameLayout.LayoutParams paSimple = new FrameLayout.LayoutParams(w, h);
	paSimple.gravity = Gravity.CENTER;
	imageSample.setLayoutParams(paSimple);
	LOADERCACHE.getInstance(this).DisplayImage("overlay/" + icon, imageSample,
		w);
	layoutSave.addView(imageSample);

	final FrameLayout backgroun = new FrameLayout(this);
	backgroun.setLayoutParams(paSimple);
	backgroun.setBackgroundColor(Color.BLACK);
	backgroun.setAlpha(0.0f);
	listBackgroundOver.add(backgroun);
	layoutSave.addView(backgroun);

	layoutSave.setOnClickListener(new OnClickListener() {

	    @Override
	    public void onClick(View v) {
	    	for (FrameLayout frame : listBackgroundOver)
	    	    frame.setAlpha(0f);
	    	// Only the tapped overlay is highlighted, at 0.7 alpha, after all the others are
	    	// cleared.
	    	backgroun.setAlpha(0.7f);
	    	
	    	GPUImageFilterTools.bitmapBlendString = "overlay/"+source;
	    	GPUImageFilter filter = GPUImageFilterTools.createFilterForType(MainGalleryActivity.this, GPUImageFilterTools.FilterType.BLEND_HUE);
	    	switchFilterTo(filter);
		mGPUImageView.requestRender();

	    }

	    
	});

	TextView te = new TextView(this);
	FrameLayout.LayoutParams paSimple2 = new FrameLayout.LayoutParams(
		(int) (w * 0.55), (int) (0.55 * h));
	paSimple2.gravity = Gravity.CENTER;
	te.setLayoutParams(paSimple2);
	layoutSave.addView(te);
	te.setTextColor(Color.BLUE);
	te.setTextSize(10f);

	return layoutSave;
    }

    /**
     * Builds a texture panel a fifth of the screen tall: a scroll row of 25 bokeh texture buttons,
     * shifted right by a fifth of the width to leave room for a close button; a seek bar from 0 to
     * 100 starting at 100; and a Done label. Both controls are hidden until a texture is tapped
     * twice, and the panel itself starts hidden.
     */
    public void initButtomTexture(float ratio) {

	layoutBottom = new FrameLayout(this);
	layoutBottom.setBackgroundColor(Color.parseColor("#c1c1c1"));
	FrameLayout.LayoutParams paTop = new FrameLayout.LayoutParams(
		screenWidth, screenHeight / 5);
	paTop.gravity = Gravity.BOTTOM;

	layoutBottom.setLayoutParams(paTop);
	layoutRoot.addView(layoutBottom);

	scrollViewSanBox = new HorizontalScrollView(this);
	scrollViewSanBox.setHorizontalFadingEdgeEnabled(false);
	layoutBottom.addView(scrollViewSanBox);

	LinearLayout layoutContain = new LinearLayout(this);
	FrameLayout.LayoutParams paContain = new FrameLayout.LayoutParams(
		(int) (screenWidth * 0.8), (int) (screenWidth * 0.2));
	paContain.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
	paContain.leftMargin = (int) (screenWidth * 0.2);
	layoutContain.setLayoutParams(paContain);
	scrollViewSanBox.addView(layoutContain);

	for (int i = 1; i <= 25; i++) {
	    layoutContain.addView(createButtonTexture(this,
		    (int) (screenWidth * 0.2), (int) (screenWidth * 0.2), i));
	}

	seekBar = new SeekBar(this);
	FrameLayout.LayoutParams paSe = new FrameLayout.LayoutParams(
		(int) (screenWidth * 0.8),
		LayoutParams.WRAP_CONTENT);
	seekBar.setMax(100);
	seekBar.setProgress(100);
	paSe.gravity = Gravity.CENTER;
	// Opposite margins of 5% of the screen height put the seek bar above the panel's centre and
	// the Done label below it, so the two do not overlap.
	paSe.topMargin = -(int) (screenHeight * 0.05);
	seekBar.setLayoutParams(paSe);
	layoutBottom.addView(seekBar);
	// The activity itself handles progress, sending each value to mFilterAdjuster in
	// onProgressChanged.
	seekBar.setOnSeekBarChangeListener(this);
	seekBar.setVisibility(View.INVISIBLE);

	doneSeebar = new TextView(this);
	FrameLayout.LayoutParams frame1 = new FrameLayout.LayoutParams(
		LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	frame1.gravity = Gravity.CENTER;
	doneSeebar.setGravity(Gravity.CENTER);
	frame1.topMargin = (int) (screenHeight * 0.05);
	doneSeebar.setText("Done");
	doneSeebar.setTextAppearance(this,
		android.R.style.TextAppearance_Medium);
	doneSeebar.setTextColor(Color.BLACK);
	doneSeebar.setLayoutParams(frame1);
	layoutBottom.addView(doneSeebar);
	doneSeebar.setVisibility(View.INVISIBLE);

	// Done reverses what a second tap on a texture shows: the seek bar and Done go away and the
	// texture row and close button return.
	doneSeebar.setOnClickListener(new OnClickListener() {

	    @Override
	    public void onClick(View v) {
		seekBar.setVisibility(View.INVISIBLE);
		doneSeebar.setVisibility(View.INVISIBLE);
		scrollViewSanBox.setVisibility(View.VISIBLE);
		layoutCloseTexture.setVisibility(View.VISIBLE);
	    }
	});

	layoutCloseTexture = new FrameLayout(this);
	layoutCloseTexture.setBackgroundColor(Color.parseColor("#e7e7e7"));
	FrameLayout.LayoutParams paClose = new FrameLayout.LayoutParams(
		(int) (screenWidth * 0.2), (int) (screenWidth * 0.2));

	paClose.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;

	layoutCloseTexture.setLayoutParams(paClose);
	layoutBottom.addView(layoutCloseTexture);

	ImageView image = new ImageView(this);
	FrameLayout.LayoutParams paImage = new FrameLayout.LayoutParams(
		(int) (screenWidth * 0.12), (int) (screenWidth * 0.12));
	paImage.gravity = Gravity.CENTER;
	image.setLayoutParams(paImage);
	layoutCloseTexture.addView(image);
	image.setBackgroundResource(R.drawable.icon_down_close);

	// Closing hides the texture panel and shows layoutBlend in its place.
	layoutCloseTexture.setOnClickListener(new OnClickListener() {

	    @Override
	    public void onClick(View v) {
		layoutBottom.setVisibility(View.INVISIBLE);
		layoutBlend.setVisibility(View.VISIBLE);

	    }
	});

	layoutBottom.setVisibility(View.INVISIBLE);
    }

    /**
     * Builds a blend-mode tile with an icon named after the enum constant under "icon_effect/", or
     * a plain "normal" icon for NONE. A tap on NONE applies the pass-through filter; any other
     * mode records mTypeBlend and opens the texture panel in place of layoutBlend so a texture can
     * be picked next.
     */
    public FrameLayout createButtonBlend(Context context, int w, int h,
	    final FilterType typeBlend) {
	FrameLayout layoutSave = new FrameLayout(context);

	LinearLayout.LayoutParams par1 = new LinearLayout.LayoutParams(w, h);

	par1.leftMargin = 5;
	par1.topMargin = 5;
	par1.gravity = Gravity.CENTER;
	layoutSave.setBackgroundColor(Color.parseColor("#e7e7e7"));
	layoutSave.setLayoutParams(par1);

	if (typeBlend != FilterType.NONE) {
	    ImageView imageSample = new ImageView(this);
	    FrameLayout.LayoutParams paSimple = new FrameLayout.LayoutParams(
		    (int) (w * 0.9), (int) (0.9 * h));
	    paSimple.gravity = Gravity.CENTER;
	    imageSample.setLayoutParams(paSimple);
	    LOADERCACHE.getInstance(this).DisplayImage(
		    "icon_effect/" + typeBlend + ".png", imageSample,
		    (int) (screenWidth * 0.2));
	    layoutSave.addView(imageSample);
	} else {
	    ImageView imageSample = new ImageView(this);
	    FrameLayout.LayoutParams paSimple = new FrameLayout.LayoutParams(
		    (int) (w * 0.55), (int) (0.55 * h));
	    paSimple.gravity = Gravity.CENTER;
	    imageSample.setLayoutParams(paSimple);
	    LOADERCACHE.getInstance(this).DisplayImage(
		    "icon_effect/" + "icon_normal_text.png", imageSample,
		    (int) (screenWidth * 0.09));
	    layoutSave.addView(imageSample);
	}

	layoutSave.setOnClickListener(new OnClickListener() {

	    @Override
	    public void onClick(View v) {

		mTypeBlend = typeBlend;
		if (typeBlend == FilterType.NONE) {
		    GPUImageFilter filter = new GPUImageFilter(
			    "attribute vec4 position;\n"
				    + "attribute vec4 inputTextureCoordinate;\n"
				    + " \n"
				    + "varying vec2 textureCoordinate;\n"
				    + " \n"
				    + "void main()\n"
				    + "{\n"
				    + "    gl_Position = position;\n"
				    + "    textureCoordinate = inputTextureCoordinate.xy;\n"
				    + "}",
			    "varying highp vec2 textureCoordinate;\n"
				    + " \n"
				    + "uniform sampler2D inputImageTexture;\n"
				    + " \n"
				    + "void main()\n"
				    + "{\n"
				    + "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
				    + "}");

		    // No requestRender follows here, unlike the other NONE branches.
		    switchFilterTo(filter);

		} else {
		    layoutBottom.setVisibility(View.VISIBLE);
		    layoutBlend.setVisibility(View.INVISIBLE);

		}
	    }
	});

	TextView te = new TextView(this);
	FrameLayout.LayoutParams paSimple = new FrameLayout.LayoutParams(
		(int) (w * 0.55), (int) (0.55 * h));
	paSimple.gravity = Gravity.CENTER;
	te.setLayoutParams(paSimple);
	layoutSave.addView(te);
	te.setTextColor(Color.BLUE);
	te.setTextSize(10f);
	te.setText("" + typeBlend);

	return layoutSave;
    }

    /**
     * Clears every child of the root so that rebuilding after a crop does not stack a second title
     * bar, image view and bottom bar over the first.
     */
    public void resetAllLayout() {
	if (layoutRoot != null)
	    layoutRoot.removeAllViews();
    }

    /**
     * Builds the top bar, 7% of the screen tall, with save on the right, back on the left and crop
     * in the centre. The crop button keeps the Uri passed in, so after a crop the rebuilt bar
     * crops the cropped file.
     */
    public void initTitle(float ratio, final Uri linkImage) {
	layoutTitle = new FrameLayout(this);
	FrameLayout.LayoutParams paTop = new FrameLayout.LayoutParams(
		screenWidth, (int) (screenHeight * 0.07));
	paTop.gravity = Gravity.TOP;

	layoutTitle.setLayoutParams(paTop);
	layoutTitle.setBackgroundColor(Color.parseColor("#ffffff"));
	layoutRoot.addView(layoutTitle);

	ImageView save = new ImageView(this);
	save.setBackgroundResource(R.drawable.icon_text_save);
	FrameLayout.LayoutParams pa = new FrameLayout.LayoutParams(
		(int) (screenHeight * 0.06), (int) (screenHeight * 0.06));
	pa.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
	pa.rightMargin = (int) (screenHeight * 0.03);
	save.setLayoutParams(pa);
	layoutTitle.addView(save);

	save.setOnClickListener(new OnClickListener() {

	    @Override
	    public void onClick(View v) {

		// The check stops repeated taps from starting a second save while the dialog is up;
		// dimissDialog nulls the field afterwards, which lets the next save through.
		if (progressStatus == null || !progressStatus.isShowing()) {
		    progressStatus = ProgressDialog.show(
			    MainGalleryActivity.this, "Please wait..", "",
			    true);
		    addFrameFlag = false;
		    saveImage();
		}
	    }
	});

	TextView back = new TextView(this);
	back.setBackgroundResource(R.drawable.icon_back);
	FrameLayout.LayoutParams pabac = new FrameLayout.LayoutParams(
		(int) (screenHeight * 0.035), (int) (screenHeight * 0.035));
	pabac.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
	pabac.leftMargin = (int) (screenWidth * 0.03);
	back.setOnClickListener(new OnClickListener() {

	    @Override
	    public void onClick(View v) {

		Intent in = new Intent(MainGalleryActivity.this,
			MainActivity.class);
		// NEW_TASK together with CLEAR_TASK removes this screen and the rest of the task, so
		// MainActivity becomes the only activity.
		in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(in);
	    }
	});
	back.setLayoutParams(pabac);
	layoutTitle.addView(back);

	crop = new ImageView(this);
	FrameLayout.LayoutParams pacrop = new FrameLayout.LayoutParams(
		(int) (screenHeight * 0.07), (int) (screenHeight * 0.07));
	pacrop.gravity = Gravity.CENTER;
	crop.setBackgroundResource(R.drawable.icon_crop);
	crop.setLayoutParams(pacrop);
	layoutTitle.addView(crop);
	crop.setOnClickListener(new OnClickListener() {

	    @Override
	    public void onClick(View v) {
		startCropImage(linkImage);
	    }
	});

    }

    /**
     * The crop always writes to the same "cropped" file in the app cache, so each crop overwrites
     * the previous one; the result comes back to onActivityResult under Crop.REQUEST_CROP.
     */
    public void startCropImage(Uri inputUri) {
	Uri destination = Uri.fromFile(new File(getCacheDir(), "cropped"));
	Crop.of(inputUri, destination).start(this);

    }

    /**
     * Builds one texture tile for the texture panel; type 0 shows the plain "normal" icon and
     * types 1 to 25 show the numbered bokeh images.
     */
    public FrameLayout createButtonTexture(Context context, int w, int h,
	    final int type) {
	FrameLayout layoutSave = new FrameLayout(context);

	LinearLayout.LayoutParams par1 = new LinearLayout.LayoutParams(w, h);

	par1.gravity = Gravity.CENTER;
	layoutSave.setBackgroundColor(Color.parseColor("#e7e7e7"));
	layoutSave.setLayoutParams(par1);

	if (type != 0) {
	    ImageView imageSample = new ImageView(this);
	    FrameLayout.LayoutParams paSimple = new FrameLayout.LayoutParams(
		    (int) (w * 0.9), (int) (0.9 * h));
	    paSimple.gravity = Gravity.CENTER;
	    imageSample.setLayoutParams(paSimple);

	    LOADERCACHE.getInstance(this).DisplayImage(
		    "boke/boke" + type + ".png", imageSample,
		    (int) (screenWidth * 0.2));
	    layoutSave.addView(imageSample);
	} else {
	    ImageView imageSample = new ImageView(this);
	    FrameLayout.LayoutParams paSimple = new FrameLayout.LayoutParams(
		    (int) (w * 0.55), (int) (0.55 * h));
	    paSimple.gravity = Gravity.CENTER;
	    imageSample.setLayoutParams(paSimple);
	    LOADERCACHE.getInstance(this).DisplayImage(
		    "icon_effect/" + "icon_normal_text.png", imageSample,
		    (int) (screenWidth * 0.09));
	    layoutSave.addView(imageSample);
	}

	layoutSave.setOnClickListener(new OnClickListener() {

	    @Override
	    public void onClick(View v) {

		// The first tap on a texture stores its number in the static typeBoke and rebuilds the
		// filter; a second tap on the same number opens the seek bar and Done instead. For
		// example, tap 3 sets typeBoke to 3 and renders, and tapping 3 again shows the slider.
		if (GPUImageFilterTools.typeBoke == type) {
		    seekBar.setVisibility(View.VISIBLE);
		    layoutCloseTexture.setVisibility(View.INVISIBLE);

		    doneSeebar.setVisibility(View.VISIBLE);
		    scrollViewSanBox.setVisibility(View.INVISIBLE);

		} else {
		    // typeBoke is set before the filter is created, so a filter built by
		    // createFilterForType for mTypeBlend runs after the new texture number is in place.
		    GPUImageFilterTools.typeBoke = type;
		    GPUImageFilter filter = null;
		    if (mTypeBlend == GPUImageFilterTools.FilterType.NONE) {
			filter = new GPUImageFilter(
				"attribute vec4 position;\n"
					+ "attribute vec4 inputTextureCoordinate;\n"
					+ " \n"
					+ "varying vec2 textureCoordinate;\n"
					+ " \n"
					+ "void main()\n"
					+ "{\n"
					+ "    gl_Position = position;\n"
					+ "    textureCoordinate = inputTextureCoordinate.xy;\n"
					+ "}",
				"varying highp vec2 textureCoordinate;\n"
					+ " \n"
					+ "uniform sampler2D inputImageTexture;\n"
					+ " \n"
					+ "void main()\n"
					+ "{\n"
					+ "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
					+ "}");
		    } else {
			filter = GPUImageFilterTools.createFilterForType(
				MainGalleryActivity.this, mTypeBlend);

		    }

		    switchFilterTo(filter);

		    mGPUImageView.requestRender();
		}

	    }
	});

	return layoutSave;
    }

    /**
     * Builds a filter tile for a single filter type, with the same two-tap pattern as the texture
     * tiles but keyed on Mtype. The x and y arguments are not read. A new type applies its filter
     * and then a preset strength.
     */
    public FrameLayout createButton(Context context, int x, int y, int w,
	    int h, final FilterType type) {
	FrameLayout layoutSave = new FrameLayout(context);
	LinearLayout.LayoutParams par1 = new LinearLayout.LayoutParams(
		w, h);

	par1.leftMargin = 5;
	par1.topMargin = 5;
	par1.gravity = Gravity.CENTER;
	layoutSave.setBackgroundColor(Color.parseColor("#e7e7e7"));
	layoutSave.setLayoutParams(par1);

	if (type != FilterType.NONE) {
	    ImageView imageSample = new ImageView(this);
	    FrameLayout.LayoutParams paSimple = new FrameLayout.LayoutParams(
		    (int) (w * 0.9), (int) (0.9 * h));
	    paSimple.gravity = Gravity.CENTER;
	    imageSample.setLayoutParams(paSimple);

	    LOADERCACHE.getInstance(this).DisplayImage(
		    "icon_effect/" + type + ".png", imageSample,
		    (int) (screenWidth * 0.2));
	    layoutSave.addView(imageSample);
	} else {
	    ImageView imageSample = new ImageView(this);
	    FrameLayout.LayoutParams paSimple = new FrameLayout.LayoutParams(
		    (int) (w * 0.55), (int) (0.55 * h));
	    paSimple.gravity = Gravity.CENTER;
	    imageSample.setLayoutParams(paSimple);
	    LOADERCACHE.getInstance(this).DisplayImage(
		    "icon_effect/" + "icon_normal_text.png", imageSample,
		    (int) (screenWidth * 0.09));
	    layoutSave.addView(imageSample);
	}

	layoutSave.setOnClickListener(new OnClickListener() {

	    @Override
	    public void onClick(View v) {

		// Enum constants are compared by identity, so tapping the tile of the currently applied
		// type opens the seek bar instead of rebuilding the filter.
		if (type == Mtype) {
		    seekBar.setVisibility(View.VISIBLE);
		    doneSeebar.setVisibility(View.VISIBLE);
		    scrollViewSanBox.setVisibility(View.INVISIBLE);

		} else {

		    Mtype = type;
		    
		    GPUImageFilter filter;
		    if (type == FilterType.NONE) {
		    	filter = new GPUImageFilter(
		    			"attribute vec4 position;\n"
		    			+ "attribute vec4 inputTextureCoordinate;\n"
		    			+ " \n"
		    			+ "varying vec2 textureCoordinate;\n"
		    			+ " \n"
		    			+ "void main()\n"
		    			+ "{\n"
		    			+ "    gl_Position = position;\n"
		    			+ "    textureCoordinate = inputTextureCoordinate.xy;\n"
		    			+ "}",
		    			"varying highp vec2 textureCoordinate;\n"
		    			+ " \n"
		    			+ "uniform sampler2D inputImageTexture;\n"
		    			+ " \n"
		    			+ "void main()\n"
		    			+ "{\n"
		    			+ "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
		    			+ "}");
		    }else{
		    	filter = GPUImageFilterTools.createFilterForType(
		    			MainGalleryActivity.this, type);
		    }
		    
		    // switchFilterTo must come first, because it replaces mFilterAdjuster with one
		    // wrapping the new filter; the preset below then tunes that filter and not the
		    // previous one.
		    switchFilterTo(filter);
		    // Each type starts at a preset on the 0 to 100 adjuster scale, for example CARTOON1 at
		    // 10, VIGNETTE at 0, EXPOSURE at 50; any type not listed, including NONE, gets 80.
		    if (type == FilterType.CARTOON1)
			mFilterAdjuster.adjust(10);
		    else if (type == FilterType.CARTOON2)
			mFilterAdjuster.adjust(40);
		    else if (type == FilterType.CARTOON3)
			mFilterAdjuster.adjust(80);
		    else if (type == FilterType.CARTOON4)
			mFilterAdjuster.adjust(100);
		    else if (type == FilterType.BRIGHTNESS)
			mFilterAdjuster.adjust(80);
		    else if (type == FilterType.WHITE_BALANCE)
			mFilterAdjuster.adjust(30);
		    else if (type == FilterType.VIGNETTE)
			mFilterAdjuster.adjust(0);
		    else if (type == FilterType.BLEND_DISSOLVE)
			mFilterAdjuster.adjust(50);
		    else if (type == FilterType.EXPOSURE)
			mFilterAdjuster.adjust(50);
		    else
			mFilterAdjuster.adjust(80);

		    mGPUImageView.requestRender();
		}

	    }
	});

	return layoutSave;
    }

    /**
     * Creates the image area between the title bar and the bottom bar and fits a GPUImageView into
     * it at the picture's aspect ratio. For example, with a screen of 1080 by 1920 the free height
     * is (int)(1920 - 147 - 134.4) = 1638, and a ratio of 0.75 gives 1080 by 1440, which fits.
     */
    public void initCamera(float ratio) {
    	layoutTopRoot = new FrameLayout(this);
    	FrameLayout.LayoutParams paTopRoot = new FrameLayout.LayoutParams(
    		screenWidth, (int) (screenHeight - screenHeight / 13 - screenHeight * 0.07));
    	paTopRoot.gravity = Gravity.TOP;
    	paTopRoot.topMargin = (int) (screenHeight * 0.07);
    	layoutTopRoot.setLayoutParams(paTopRoot);
    	layoutRoot.addView(layoutTopRoot); 
    	
	topLayout = new FrameLayout(this);
	int w = screenWidth;
	int h = (int) (screenWidth / ratio);

	// Fit the image into the space between the title bar and the bottom bar
	if (h > (int) (screenHeight - screenHeight / 13 - screenHeight * 0.07)) {
	    h = (int) (screenHeight - screenHeight / 13 - screenHeight * 0.07);
	    w = (int) (h * ratio);
	}

	// The holder is always the full screen width and the picture height; the view inside takes the
	// fitted w and is centred in it.
	FrameLayout.LayoutParams paTop = new FrameLayout.LayoutParams(screenWidth, h);
	paTop.gravity = Gravity.CENTER;
	topLayout.setLayoutParams(paTop);
	layoutTopRoot.addView(topLayout);

	mGPUImageView = new GPUImageView(this);
	FrameLayout.LayoutParams paSurface = new FrameLayout.LayoutParams(w, h);
	paSurface.gravity = Gravity.CENTER;
	mGPUImageView.setLayoutParams(paSurface);
	topLayout.addView(mGPUImageView);

	// This filter is not set on the view; wrapping it only ensures mFilterAdjuster is not null
	// before the first switchFilterTo, so seek bar events have something to adjust.
	GPUImageFilter filter = GPUImageFilterTools.createFilterForType(this,
		FilterType.BLEND_ADD);
	mFilterAdjuster = new FilterAdjuster(filter);

    }

    /**
     * Decodes the whole picture to get width divided by height and keeps a 150-pixel-wide copy in
     * dataImage. For example, 4000 by 3000 gives a ratio of 1.333 and a copy of 150 by (int)(150 /
     * 1.333) = 112. If the file cannot be opened or decoded the ratio stays 1 and dataImage is
     * left unchanged.
     */
    public float getRatioImage(Uri imageUri) {
	float ra = 1f;

	BitmapFactory.Options options = new BitmapFactory.Options();

	try {
	    InputStream stream = getContentResolver().openInputStream(imageUri);
	    Bitmap bitmap = BitmapFactory.decodeStream(stream, null, options);
	    stream.close();
	    if (bitmap == null)
		return ra;

	    ra = (float) bitmap.getWidth() / bitmap.getHeight();

	    dataImage = Util.getResizedBitmap(bitmap, 150,
		    (int) (150f / ra));
	    // The full-size bitmap is released as soon as the small copy exists, because only the
	    // ratio and the copy are needed.
	    Util.recyleBitmap(bitmap);

	} catch (IOException e) {
	    e.printStackTrace();
	}

	return ra;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
	    Intent data) {

	switch (requestCode) {
	// The first pick starts from an empty root, so the screen is built without resetAllLayout;
	// cancelling the pick leaves nothing to show, so the activity finishes.
	case REQUEST_PICK_IMAGE:
	    if (resultCode == RESULT_OK) {
		float RatiImage = getRatioImage(data.getData());
		initTitle(RatiImage, data.getData());
		initCamera(RatiImage);
		initButtonFeature();
		handleImage(data.getData());
	    } else {
		finish();
	    }
	    break;
	case Crop.REQUEST_CROP:
	    // A successful crop clears the root and rebuilds every layer from the cropped file, which
	    // resets all filter buttons and strips; a cancelled crop falls through and keeps the
	    // current screen.
	    if (resultCode == RESULT_OK) {
		resetAllLayout();
		float RatiImage = getRatioImage(Crop.getOutput(data));
		initTitle(RatiImage, Crop.getOutput(data));

		initCamera(RatiImage);
		initButtonFeature();

		handleImage(Crop.getOutput(data));

	    } else if (resultCode == Crop.RESULT_ERROR) {
		Toast.makeText(this, Crop.getError(data).getMessage(),
			Toast.LENGTH_SHORT).show();
	    }

	    break;
	default:
	    super.onActivityResult(requestCode, resultCode, data);
	}
    }


    /**
     * Handles a finished save the same way as the listener built in saveImage: close the progress
     * dialog, turn the returned content Uri into a file path and open SaveActivity with it under
     * the key chosen by addFrameFlag.
     */
    @Override
    public void onPictureSaved(Uri uri) {
	dimissDialog();
	
	if(!addFrameFlag){
	    Intent in = new Intent(MainGalleryActivity.this, SaveActivity.class);
	    in.putExtra("linksave", getRealPathFromURI(uri));
	    startActivity(in);
	}else{
	    Intent in = new Intent(MainGalleryActivity.this, SaveActivity.class);
	    in.putExtra("link", getRealPathFromURI(uri));
	    startActivity(in);
	}

    }
    
    /**
     * Closes the progress dialog if it is up and swallows any exception from dismissing; the
     * finally block always nulls progressStatus, even after a return in a catch, so the save
     * button's null check lets the next save start.
     */
    public void dimissDialog(){
	
	try {
	    if (progressStatus != null && progressStatus.isShowing())
		progressStatus.dismiss();
	} catch (final IllegalArgumentException e) {
	    return;
	} catch (final Exception e) {
	    return;
	} finally {
	   progressStatus =null;
	}
	
    }

    /**
     * Queries the media store DATA column for the given Uri and returns the first row's value as a
     * file path; loadInBackground is called directly, so the query runs on the calling thread.
     */
    private String getRealPathFromURI(Uri contentUri) {
	String[] proj = { MediaStore.Images.Media.DATA };
	CursorLoader loader = new CursorLoader(this, contentUri, proj, null,
		null, null);
	Cursor cursor = loader.loadInBackground();
	int column_index = cursor
		.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	// The first row is read without checking the result of moveToFirst, so the Uri is expected to
	// match a media row.
	cursor.moveToFirst();
	String result = cursor.getString(column_index);
	cursor.close();
	return result;
    }

    /**
     * Saves the rendered picture under the app's package name in the pictures folder; the listener
     * runs when the write finishes and passes the file's path to SaveActivity.
     */
    private void saveImage() {
	
	// The name is the current time in milliseconds followed by Mtype's enum name, such as
	// "<millis>CARTOON2.jpg"; if no filter tile has been tapped, Mtype is null and string
	// concatenation inserts "null".
	String fileName = "" + System.currentTimeMillis() + Mtype + ".jpg";
	mGPUImageView.saveToPictures(getPackageName(),fileName,new OnPictureSavedListener(){

		@Override
		public void onPictureSaved(Uri uri) {
			dimissDialog();	    
		    if(!addFrameFlag){
			    Intent in = new Intent(MainGalleryActivity.this, SaveActivity.class);
			    in.putExtra("linksave", getRealPathFromURI(uri));
			    startActivity(in);
			}else{
			    Intent in = new Intent(MainGalleryActivity.this, SaveActivity.class);
			    in.putExtra("link", getRealPathFromURI(uri));
			    startActivity(in);
			}
		}

	});
    }

    /**
     * The single place a filter becomes active: it stores the filter, hands it to the view and
     * wraps it in a new adjuster, so the seek bar and presets always act on the filter being
     * shown.
     */
    private void switchFilterTo(final GPUImageFilter filter) {
	mFilter = filter;
	mGPUImageView.setFilter(mFilter);
	mFilterAdjuster = new FilterAdjuster(mFilter);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
	    boolean fromUser) {
	// Progress runs from 0 to 100 because the texture seek bar is created with max 100; each
	// change is applied and rendered at once.
	if (mFilterAdjuster != null) {
	    mFilterAdjuster.adjust(progress);
	}
	mGPUImageView.requestRender();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    private void handleImage(final Uri selectedImage) {
	// mGPUImageView exists only after initCamera, so every caller runs initCamera first.
	mGPUImageView.setImage(selectedImage);
	
    }

}
