/*
 * Draws a product image taken from the adapter's local image cache under the current url, or a
 * grey text and logo placeholder while loading or when there is no image. Three state flags
 * (inLoading, noImage, loadedComplete) are kept mutually exclusive by their setters, and draw
 * picks what to render from them. When drawing, a cached bitmap is scaled to fit the bounds, the
 * scaled copy replaces the original in the cache and the original is recycled. The constructor
 * registers the drawable for the activity's lifecycle callbacks, and stopping clears the held
 * image and resets it to loading.
 */
package com.weltetia.app.tv.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.weltetia.app.tv.MainActivity;
import com.weltetia.app.tv.MyApplication;
import com.weltetia.app.tv.R;
import com.weltetia.app.tv.config.Configuration;
import com.weltetia.app.tv.http.HttpGroup;
import com.weltetia.app.tv.utils.DPIUtil;
import com.weltetia.app.tv.utils.Log;
import com.weltetia.app.tv.utils.MyActivity;
import com.weltetia.app.tv.utils.MySimpleAdapter;

public class ProductImageDrawable extends Drawable implements
		MyActivity.DestroyListener, MyActivity.PauseListener, MyActivity.ResumeListener, MyActivity.StopListener {

	private static final String TAG = "ProductImageDrawable";
	
	/**
	 * Tolerance for treating a scale factor as exactly 1, so a bitmap that already fits is not
	 * copied.
	 */
	private static final float ZERO = 0.000001f;
	
	private boolean inLoading = true;
	private boolean noImage = false;
	private boolean loadedComplete = false;
	private boolean hasInvalidate = false;
	private boolean hasLoading = false;  // 当前Item是否经历过loading状态
	private static final int STANDAR_SIZE = 300;
	private boolean needEnlarge = true; // 是否需要放大图片
	
	private Bitmap productImage;
	private String url;
	/**
	 * Resolved once when the class loads; the constructor uses it for the logo and draw uses it
	 * for the placeholder strings.
	 */
	private static final MainActivity mainActivity = MyApplication.getInstance().getMainActivity();
	
	private Paint paint;
	private Paint paintExceptionDrawable = new Paint();
	private MySimpleAdapter adapter;
	private Handler handler;
	private HttpGroup imageHttpGroup;
	private MyActivity myActivity;
	private String text;
	private int width, height;
	private Bitmap bitmap;
	private boolean isFinishing;

	/**
	 * Sets up the 12dp centred grey paint and the logo used by the placeholders, then registers
	 * with the activity, which from then on holds a reference to this drawable.
	 */
	public ProductImageDrawable(MyActivity activity, MySimpleAdapter adapter) {
		paintExceptionDrawable.setColor(Color.GRAY); 
		paintExceptionDrawable.setStyle(Paint.Style.FILL); 
		paintExceptionDrawable.setTextSize(DPIUtil.dip2px(12));
		paintExceptionDrawable.setTextAlign(Paint.Align.CENTER); 
		paintExceptionDrawable.setAntiAlias(true);
		
		BitmapDrawable bm = (BitmapDrawable) mainActivity.getResources().getDrawable(R.drawable.image_logo);
		bitmap = bm.getBitmap();
		width = bitmap.getWidth();
		height = bitmap.getHeight();
		
		this.adapter = adapter;
		this.myActivity = activity;
		this.handler = activity.getHandler();
		this.paint = new Paint();
		activity.addDestroyListener(this);
		activity.addPauseListener(this);
		activity.addResumeListener(this);
		activity.addStopListener(this);
	}

	
	
	public String getUrl() {
		return url;
	}



	@Override
	public void draw(Canvas canvas) {
		if(Log.D){
			Log.d(TAG, "draw -->> " + this);
			Log.d(TAG, "url -->> " + url);
		}
		Rect rect = getBounds();
		if(Log.D){
			Log.d(TAG, "rect.width() -->> " + rect.width());
			Log.d(TAG, "rect.height() -->> " + rect.height());
		}
		
		// Integer division before the subtraction: bounds left 0, right 101 give 101 / 2 = 50, so
		// x is 51.
		final float xPosition = rect.right - rect.width() / 2; 
		final float yPosition = rect.bottom - rect.height() / 2; 
		// A cache hit marks the drawable loaded even if no caller did, which also clears noImage
		// and inLoading.
		final Bitmap productBitmap = adapter.getLocalImageCache().get(url);
		if(productBitmap != null && !loadedComplete){
			setLoadedComplete(true);
		}
		if(noImage){
			text = mainActivity.getString(R.string.no_image);
			drawExceptionBitmap(canvas, text, xPosition, yPosition);
			if(Log.D){
				Log.d(TAG, "draw -->> inLoading noImage");
			}
		}else if(loadedComplete){
			if(Log.D){
				Log.d(TAG, "productImage -->> "+productImage);
				Log.d(TAG, "productBitmap -->> "+productBitmap);
			}
			if(productBitmap != null){
				final int mBitmapWidth = productBitmap.getWidth();
				final int mBitmapHeight = productBitmap.getHeight();
				float wf;
				
				// The longer side is fitted: a 600x400 bitmap in bounds 300 wide gets wf 0.5, and
				// a 200x400 bitmap in bounds 300 high gets 0.75.
				if(mBitmapWidth > mBitmapHeight){
					wf = Float.valueOf(getBounds().width()) / mBitmapWidth;
				}else{
					wf = Float.valueOf(getBounds().height()) / mBitmapHeight;
				}
				
				//对于宽或者高大于300的图片，在设置中没有选中放大功能时禁止放大
				if(wf > 1 && (mBitmapWidth > STANDAR_SIZE  || mBitmapHeight > STANDAR_SIZE) && !checkNeedEnlarge()){
					 // Decided again at each draw, so a later image of this drawable that needs
					 // shrinking is scaled.
					 needEnlarge = false;
				}else{
					 needEnlarge = true;
				}
				
				if(Log.D){
					Log.d(TAG, "sourceWidth -->> "+mBitmapWidth);
					Log.d(TAG, "sourceHeight -->> "+mBitmapHeight);
				}
				if((Math.abs(wf - 1) > ZERO) && needEnlarge){
					Matrix matrix = new Matrix();
					matrix.postScale(wf, wf);
					Bitmap scaleBitmap = Bitmap.createBitmap(productBitmap, 0, 0,
							productBitmap.getWidth(), productBitmap.getHeight(), matrix,
							true);
					productImage = scaleBitmap;
					if(Log.D){
						Log.d(TAG, "draw wf -->> "+ wf);
						Log.d(TAG, "draw productBitmap.getHeight() -->> "+productBitmap.getHeight());
						Log.d(TAG, "draw getBounds().height() -->> "+getBounds().height());
						Log.d(TAG, "draw productBitmap -->> "+productBitmap);
						Log.d(TAG, "draw scaleBitmap-->> "+scaleBitmap);
					}
					// Only when a new bitmap was produced is the original recycled and the cache
					// entry replaced. recycleBitmap also resets the state to loading and requests
					// a redraw. The next draw finds the scaled copy, marks the drawable loaded
					// again, and gets wf near 1, so it does not scale again.
					if(scaleBitmap != productBitmap){
						recycleBitmap(productBitmap);
						adapter.getLocalImageCache().put(url, productImage);
					}
				}else{
					productImage = productBitmap;
				}
				if(Log.D){
					Log.d(TAG, "productImage -->> "+productImage);
					Log.d(TAG, "productImage.getWidth() -->> "+productImage.getWidth());
					Log.d(TAG, "productImage.getHeight() -->> "+productImage.getHeight());
				}
				// The cached bitmap may have been recycled, for example by clearCache, which
				// recycles the same object held in the cache. A recycled bitmap cannot be drawn,
				// so the loading placeholder is shown instead.
				if(productImage.isRecycled()){
					text = mainActivity.getString(R.string.loading);
					drawExceptionBitmap(canvas, text, xPosition, yPosition);
				}else{
					canvas.drawBitmap(productImage, xPosition - productImage.getWidth() / 2, yPosition - productImage.getHeight() / 2, paint);
				}
			}
		}else if(inLoading){
			// If none of the three flags is set, draw paints nothing.
			text = mainActivity.getString(R.string.loading);
			drawExceptionBitmap(canvas, text, xPosition, yPosition);
		}
	}
	
	/*
	 * 检查用户在设置中是否选择了放大图片功能
	 * */
	private boolean checkNeedEnlarge(){
		return Configuration.getBooleanProperty("needEnlargeBigImage");
	}
	
	/**
	 * The text baseline sits at the centre. The logo is centred horizontally and shifted 10dp
	 * down, drawn with the text paint.
	 */
	private void drawExceptionBitmap(Canvas canvas, String text, float xPosition, float yPosition){
		if(Log.D){
			Log.d(TAG, "draw -->" + text);
		}
		canvas.drawText(text, xPosition, yPosition, paintExceptionDrawable);
		canvas.drawBitmap(bitmap, xPosition - width / 2, yPosition - height / 2 + DPIUtil.dip2px(10), paintExceptionDrawable);
	}

	@Override
	public int getOpacity() {
		// The content varies between a bitmap and text, so no fixed opacity is reported.
		return PixelFormat.UNKNOWN;
	}

	@Override
	public void setAlpha(int alpha) {
		
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		
	}

	public boolean isInLoading() {
		return inLoading;
	}

	/**
	 * Each of the three setters clears the other two flags when given true. Passing false leaves
	 * the others alone, so all three can be false. The nested calls pass false, so the mutual
	 * calls end.
	 */
	public void setInLoading(boolean inLoading) {
		this.inLoading = inLoading;
		if(inLoading){
			setNoImage(false);
			setLoadedComplete(false);
		}
	}

	public boolean isNoImage() {
		return noImage;
	}

	public void setNoImage(boolean noImage) {
		this.noImage = noImage;
		if(noImage){
			setInLoading(false);
			setLoadedComplete(false);
		}
	}

	public boolean isLoadedComplete() {
		return loadedComplete;
	}

	public void setLoadedComplete(boolean loadedComplete) {
		this.loadedComplete = loadedComplete;
		if(loadedComplete){
			setNoImage(false);
			setInLoading(false);
		}
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Bitmap getProductImage() {
		return productImage;
	}

	public void setProductImage(Bitmap productImage) {
		this.productImage = productImage;
	}

	/**
	 * Once set, hasInvalidate stays true; nothing in this class resets it.
	 */
	public void invalidateImage(){
		if(Log.D){
			Log.d(TAG, "invalidateImage -->> ");
		}
		invalidateSelf();
		hasInvalidate = true;
	}

	public boolean isHasInvalidate() {
		return hasInvalidate;
	}

	public int getDrawableState(){
		// Checked in the order loaded, no image, loading, giving 1, 2, 3, or -1 when no flag is
		// set.
		return isLoadedComplete() ? 1 : isNoImage() ? 2 : isInLoading() ? 3 : -1;
	}



	@Override
	public void onDestroy() {
		// Only recorded here; no method in this class reads it.
		isFinishing = true;
	}



	@Override
	public void onPause() {
		if(Log.D){
			Log.d(TAG, "onPause() -->> ");
		}
	}
	
	/**
	 * Resets to loading and requests a redraw before recycling. The held image may be the same
	 * object as the cache entry, and the isRecycled check in draw turns that case into the loading
	 * placeholder.
	 */
	public void clearCache(){
		if(Log.D){
			Log.d(TAG, "clearCache() -->> "+this);
		}
		hasLoading = false;
		setInLoading(true);
		hasLoading = false;
		invalidateImage();
		if(productImage != null && !productImage.isRecycled()){
			productImage.recycle();
		}
		productImage = null;
	}
	
	/**
	 * Switches to loading and redraws before freeing the given bitmap, so nothing tries to draw it
	 * once recycled.
	 */
	private void recycleBitmap(Bitmap bitmap){
		setInLoading(true);
		invalidateImage();
		if(bitmap != null && !bitmap.isRecycled()){
			bitmap.recycle();
		}
	}



	@Override
	public void onResume() {
		if(Log.D){
			Log.d(TAG, "onResume() -->> ");
		}
	}



	@Override
	public void onStop() {
		// Stopping the activity frees the held image memory; the next draw rebuilds the image from
		// the cache if a usable entry remains.
		clearCache();
	}
}
