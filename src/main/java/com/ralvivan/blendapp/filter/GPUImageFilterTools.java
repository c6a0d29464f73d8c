/*
 * Turns each FilterType into a new GPUImage filter with fixed starting settings, and lets one
 * slider value tune whichever filter was built. createFilterForType picks the filter in one
 * switch. The BLEND_* types go through createBlendFilter, which reads the picture named by the
 * shared static bitmapBlendString at build time, and asset pictures are read through loadAsset.
 * FilterAdjuster then takes a built filter and, on each adjust call, maps 0 to 100 onto that
 * filter's one setting with the linear range helper.
 */
package com.ralvivan.blendapp.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import jp.co.cyberagent.android.gpuimage.filter.*;

/**
 * Builds the GPUImage filter of each FilterType, and FilterAdjuster, which tunes a filter from one
 * 0 to 100 value.
 */
public class GPUImageFilterTools {

	/** Asset path of the picture that the next BLEND_* filter blends in. */
	public static String bitmapBlendString = "boke/21.png";
	public static int typeBoke;

	/**
	 * Every constant but NONE has its own case in createFilterForType; NONE falls to the default,
	 * a plain GPUImageFilter.
	 */
	public enum FilterType {
		NONE, CARTOON1, CARTOON2, CARTOON3, CARTOON4, CONTRAST, EMBOSS, EXPOSURE, FILTER_GROUP,
		GRAYSCALE, HIGHLIGHT_SHADOW, HUE, INVERT, LOOKUP_AMATORKA, MONOCHROME, PIXELATION,
		POSTERIZE, SATURATION, SEPIA, SHARPEN, SOBEL_EDGE_DETECTION, THREE_X_THREE_CONVOLUTION,
		TONE_CURVE, VIGNETTE, WHITE_BALANCE, BRIGHTNESS,
		I_1977, I_AMARO, I_BRANNAN, I_INKWELL, I_LORDKELVIN, I_NASHVILLE, I_RISE, I_SIERRA,
		I_SUTRO, I_VALENCIA,
		BLEND_ADD, BLEND_ALPHA, BLEND_COLOR, BLEND_COLOR_BURN, BLEND_COLOR_DODGE, BLEND_DARKEN,
		BLEND_DIFFERENCE, BLEND_DISSOLVE, BLEND_DIVIDE, BLEND_EXCLUSION, BLEND_HARD_LIGHT,
		BLEND_HUE, BLEND_LIGHTEN, BLEND_LINEAR_BURN, BLEND_MULTIPLY, BLEND_OVERLAY,
		BLEND_SATURATION, BLEND_SCREEN, BLEND_SOFT_LIGHT, BLEND_SUBTRACT
	}

	/**
	 * Builds a fresh filter on each call, so two calls never share settings; the context is read
	 * only by the lookup and blend cases, which load asset pictures through it.
	 */
	public static GPUImageFilter createFilterForType(final Context context, final FilterType type) {
		switch (type) {
		// All four cartoon types give the same toon filter with its default settings.
		case CARTOON1:
		case CARTOON2:
		case CARTOON3:
		case CARTOON4:
			return new GPUImageToonFilter();
		case CONTRAST:
			// 2.0 equals range(100, 0, 2), the top of FilterAdjuster's contrast scale.
			return new GPUImageContrastFilter(2.0f);
		case EMBOSS:
			return new GPUImageEmbossFilter();
		case EXPOSURE:
			return new GPUImageExposureFilter(0.0f);
		case FILTER_GROUP:
			// The three filters run in list order: contrast at 1.5, then sepia, then the vignette
			// on the sepia result.
			return new GPUImageFilterGroup(Arrays.<GPUImageFilter>asList(new GPUImageContrastFilter(1.5f),
					new GPUImageSepiaToneFilter(), new GPUImageVignetteFilter()));
		case GRAYSCALE:
			return new GPUImageGrayscaleFilter();
		case HIGHLIGHT_SHADOW:
			// Shadows 0 and highlights 1 are what FilterAdjuster gives at 0: range(0, 0, 1) = 0
			// and range(0, 1, 0) = 1.
			return new GPUImageHighlightShadowFilter(0.0f, 1.0f);
		case HUE:
			return new GPUImageHueFilter(90.0f);
		case INVERT:
			return new GPUImageColorInvertFilter();
		case LOOKUP_AMATORKA:
			GPUImageLookupFilter lookup = new GPUImageLookupFilter();
			// If the lookup picture can't be read, loadAsset logs it and the filter gets null.
			lookup.setBitmap(loadAsset(context, "lookup_amatorka.png"));
			return lookup;
		case MONOCHROME:
			return new GPUImageMonochromeFilter(1.0f, new float[] { 0.6f, 0.45f, 0.3f, 1.0f });
		case PIXELATION:
			return new GPUImagePixelationFilter();
		case POSTERIZE:
			return new GPUImagePosterizeFilter();
		case SATURATION:
			return new GPUImageSaturationFilter(1.0f);
		case SEPIA:
			return new GPUImageSepiaToneFilter();
		case SHARPEN:
			return new GPUImageSharpenFilter();
		case SOBEL_EDGE_DETECTION:
			return new GPUImageSobelEdgeDetectionFilter();
		case THREE_X_THREE_CONVOLUTION:
			// The kernel weights the left column -1, -2, -1 and the right column 1, 2, 1, summing
			// to zero, so flat areas go to zero and left-to-right changes in brightness stand out.
			return new GPUImage3x3ConvolutionFilter(new float[] { -1, 0, 1, -2, 0, 2, -1, 0, 1 });
		case TONE_CURVE:
			GPUImageToneCurveFilter curve = new GPUImageToneCurveFilter();
			// With the ends fixed, the curve maps 0.3 to 0.2 and 0.7 to 0.85, darkening the darks
			// and lifting the lights.
			curve.setRgbCompositeControlPoints(new PointF[] { new PointF(0, 0), new PointF(0.3f, 0.2f),
					new PointF(0.7f, 0.85f), new PointF(1, 1) });
			return curve;
		case VIGNETTE:
			// Centre at mid picture, black edge, fade from 0.3 to 0.75; the adjuster moves only
			// the start, and range(30, 0, 1) gives this 0.3 back.
			return new GPUImageVignetteFilter(new PointF(0.5f, 0.5f), new float[] { 0, 0, 0 }, 0.3f, 0.75f);
		case WHITE_BALANCE:
			// 5000 is range(50, 2000, 8000) on the adjuster's temperature scale; tint stays 0.
			return new GPUImageWhiteBalanceFilter(5000.0f, 0.0f);
		case BRIGHTNESS:
			return new GPUImageBrightnessFilter(0.5f);

		// Each look is a colour matrix of its own class: the camera keeps a filter of the same class.
		case I_1977:
			return new GPUImageColorMatrixFilter(1.0f, look(1.1f, 0.95f, 0.9f, 0.1f, 0.0f, 0.1f)) {};
		case I_AMARO:
			return new GPUImageColorMatrixFilter(1.0f, look(1.1f, 1.05f, 0.95f, 0.05f, 0.05f, 0.1f)) {};
		case I_BRANNAN:
			return new GPUImageColorMatrixFilter(1.0f, look(1.2f, 1.05f, 0.8f, 0.05f, 0.0f, -0.05f)) {};
		case I_INKWELL:
			// The weights 0.3, 0.59 and 0.11 sum to 1.0, and the matrix ends in the same 0, 0, 0,
			// 1 group that look uses.
			return new GPUImageColorMatrixFilter(1.0f, new float[] { 0.3f, 0.3f, 0.3f, 0, 0.59f, 0.59f,
					0.59f, 0, 0.11f, 0.11f, 0.11f, 0, 0, 0, 0, 1 }) {};
		case I_LORDKELVIN:
			return new GPUImageColorMatrixFilter(1.0f, look(1.25f, 1.0f, 0.7f, 0.1f, 0.05f, 0.0f)) {};
		case I_NASHVILLE:
			return new GPUImageColorMatrixFilter(1.0f, look(1.1f, 0.95f, 0.85f, 0.15f, 0.05f, 0.15f)) {};
		case I_RISE:
			return new GPUImageColorMatrixFilter(1.0f, look(1.05f, 1.0f, 0.9f, 0.1f, 0.08f, 0.05f)) {};
		case I_SIERRA:
			return new GPUImageColorMatrixFilter(1.0f, look(0.95f, 0.95f, 0.9f, 0.1f, 0.1f, 0.1f)) {};
		case I_SUTRO:
			return new GPUImageColorMatrixFilter(1.0f, look(0.9f, 0.85f, 0.95f, 0.0f, -0.05f, 0.0f)) {};
		case I_VALENCIA:
			return new GPUImageColorMatrixFilter(1.0f, look(1.08f, 1.0f, 0.92f, 0.06f, 0.03f, 0.0f)) {};

		case BLEND_ADD:
			return createBlendFilter(context, GPUImageAddBlendFilter.class);
		case BLEND_ALPHA:
			return createBlendFilter(context, GPUImageAlphaBlendFilter.class);
		case BLEND_COLOR:
			return createBlendFilter(context, GPUImageColorBlendFilter.class);
		case BLEND_COLOR_BURN:
			return createBlendFilter(context, GPUImageColorBurnBlendFilter.class);
		case BLEND_COLOR_DODGE:
			return createBlendFilter(context, GPUImageColorDodgeBlendFilter.class);
		case BLEND_DARKEN:
			return createBlendFilter(context, GPUImageDarkenBlendFilter.class);
		case BLEND_DIFFERENCE:
			return createBlendFilter(context, GPUImageDifferenceBlendFilter.class);
		case BLEND_DISSOLVE:
			return createBlendFilter(context, GPUImageDissolveBlendFilter.class);
		case BLEND_DIVIDE:
			return createBlendFilter(context, GPUImageDivideBlendFilter.class);
		case BLEND_EXCLUSION:
			return createBlendFilter(context, GPUImageExclusionBlendFilter.class);
		case BLEND_HARD_LIGHT:
			return createBlendFilter(context, GPUImageHardLightBlendFilter.class);
		case BLEND_HUE:
			return createBlendFilter(context, GPUImageHueBlendFilter.class);
		case BLEND_LIGHTEN:
			return createBlendFilter(context, GPUImageLightenBlendFilter.class);
		case BLEND_LINEAR_BURN:
			return createBlendFilter(context, GPUImageLinearBurnBlendFilter.class);
		case BLEND_MULTIPLY:
			return createBlendFilter(context, GPUImageMultiplyBlendFilter.class);
		case BLEND_OVERLAY:
			return createBlendFilter(context, GPUImageOverlayBlendFilter.class);
		case BLEND_SATURATION:
			return createBlendFilter(context, GPUImageSaturationBlendFilter.class);
		case BLEND_SCREEN:
			return createBlendFilter(context, GPUImageScreenBlendFilter.class);
		case BLEND_SOFT_LIGHT:
			return createBlendFilter(context, GPUImageSoftLightBlendFilter.class);
		case BLEND_SUBTRACT:
			return createBlendFilter(context, GPUImageSubtractBlendFilter.class);
		default:
			return new GPUImageFilter();
		}
	}

	/** A colour matrix that scales red, green and blue and lifts each channel by an offset. */
	private static float[] look(float red, float green, float blue, float liftRed, float liftGreen,
			float liftBlue) {
		// The sixteen values go in four groups of four. The scales sit in places 0, 5 and 10;
		// liftRed fills places 1 and 2, liftGreen places 4 and 6, and liftBlue places 8 and 9. For
		// I_1977 the first group is 1.1, 0.1, 0.1, 0.
		return new float[] { red, liftRed, liftRed, 0, liftGreen, green, liftGreen, 0, liftBlue, liftBlue,
				blue, 0, 0, 0, 0, 1 };
	}

	/** The blend filter of that class, with the picture at bitmapBlendString as its second input. */
	private static GPUImageFilter createBlendFilter(Context context,
			Class<? extends GPUImageTwoInputFilter> filterClass) {
		// newInstance needs a public no-argument constructor; any failure there or in setBitmap is
		// rethrown unchecked with its cause, so the caller never gets null from this path.
		try {
			GPUImageTwoInputFilter filter = filterClass.newInstance();
			// Reads the shared path now, so changing bitmapBlendString later leaves filters
			// already built as they are; a missing asset leaves the filter with a null picture.
			filter.setBitmap(loadAsset(context, bitmapBlendString));
			return filter;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Decodes at full size and closes the stream even if decoding throws; an IOException from
	 * opening or closing is logged and gives null.
	 */
	private static Bitmap loadAsset(Context context, String path) {
		try {
			InputStream in = context.getAssets().open(path);
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Log.e("GPUImageFilterTools", "no asset " + path);
			return null;
		}
	}

	/** Maps one 0 to 100 value onto the filter's own setting; does nothing where there is none. */
	public static class FilterAdjuster {
		/**
		 * The filter being tuned; if it is null, no instanceof test matches and adjust does
		 * nothing.
		 */
		private final GPUImageFilter filter;

		public FilterAdjuster(final GPUImageFilter filter) {
			this.filter = filter;
		}

		/**
		 * Expects 0 to 100 but doesn't clamp: 150 on the 0 to 2 saturation scale gives 3.0.
		 */
		public void adjust(final int percentage) {
			// The first matching instanceof wins, so a filter of two of these classes gets only
			// the earlier branch. Highlight-shadow alone sets two values, moving them oppositely:
			// 30 gives shadows 0.3 and highlights 0.7. Posterize casts to int: 33 gives 34.16, so
			// 34 levels.
			if (filter instanceof GPUImageToonFilter)
				((GPUImageToonFilter) filter).setQuantizationLevels(range(percentage, 20.0f, 4.0f));
			else if (filter instanceof GPUImageEmbossFilter)
				((GPUImageEmbossFilter) filter).setIntensity(range(percentage, 0.0f, 4.0f));
			else if (filter instanceof GPUImageContrastFilter)
				((GPUImageContrastFilter) filter).setContrast(range(percentage, 0.0f, 2.0f));
			else if (filter instanceof GPUImageExposureFilter)
				((GPUImageExposureFilter) filter).setExposure(range(percentage, -3.0f, 3.0f));
			else if (filter instanceof GPUImageHighlightShadowFilter) {
				((GPUImageHighlightShadowFilter) filter).setShadows(range(percentage, 0.0f, 1.0f));
				((GPUImageHighlightShadowFilter) filter).setHighlights(range(percentage, 1.0f, 0.0f));
			} else if (filter instanceof GPUImageHueFilter)
				((GPUImageHueFilter) filter).setHue(range(percentage, 0.0f, 360.0f));
			else if (filter instanceof GPUImageMonochromeFilter)
				((GPUImageMonochromeFilter) filter).setIntensity(range(percentage, 0.0f, 1.0f));
			else if (filter instanceof GPUImagePixelationFilter)
				((GPUImagePixelationFilter) filter).setPixel(range(percentage, 1.0f, 100.0f));
			else if (filter instanceof GPUImagePosterizeFilter)
				((GPUImagePosterizeFilter) filter).setColorLevels((int) range(percentage, 50.0f, 2.0f));
			else if (filter instanceof GPUImageSaturationFilter)
				((GPUImageSaturationFilter) filter).setSaturation(range(percentage, 0.0f, 2.0f));
			else if (filter instanceof GPUImageSharpenFilter)
				((GPUImageSharpenFilter) filter).setSharpness(range(percentage, -4.0f, 4.0f));
			else if (filter instanceof GPUImageSobelEdgeDetectionFilter)
				((GPUImageSobelEdgeDetectionFilter) filter).setLineSize(range(percentage, 0.0f, 5.0f));
			else if (filter instanceof GPUImageVignetteFilter)
				((GPUImageVignetteFilter) filter).setVignetteStart(range(percentage, 0.0f, 1.0f));
			else if (filter instanceof GPUImageWhiteBalanceFilter)
				((GPUImageWhiteBalanceFilter) filter).setTemperature(range(percentage, 2000.0f, 8000.0f));
			else if (filter instanceof GPUImageBrightnessFilter)
				((GPUImageBrightnessFilter) filter).setBrightness(range(percentage, -1.0f, 1.0f));
			else if (filter instanceof GPUImageColorMatrixFilter)
				((GPUImageColorMatrixFilter) filter).setIntensity(range(percentage, 0.0f, 1.0f));
			else if (filter instanceof GPUImageMixBlendFilter)
				((GPUImageMixBlendFilter) filter).setMix(range(percentage, 0.0f, 1.0f));
			else if (filter instanceof GPUImageLookupFilter)
				((GPUImageLookupFilter) filter).setIntensity(range(percentage, 0.0f, 1.0f));
		}

		/**
		 * Linear from start at 0 to end at 100, and start may be the larger: range(50, 20, 4) = (4
		 * - 20) * 50 / 100 + 20 = 12.
		 */
		private static float range(final int percentage, final float start, final float end) {
			return (end - start) * percentage / 100.0f + start;
		}
	}
}
