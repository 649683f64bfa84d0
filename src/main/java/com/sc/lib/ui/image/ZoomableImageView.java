/*
 * Displays one bitmap on a SurfaceView, fitted and centred in the view, and lets the user pan it
 * by dragging or zoom it by holding still past the long-press timeout and then dragging up or
 * down. Every redraw goes through drawImage, which runs only while the surface exists and, under
 * the bmpInfo lock, rebuilds the destination rectangle from scale and moveOffset. Touch input
 * reaches onTouch only while zoom mode is on, where a DEFAULT/MOVE/ZOOM state machine picks
 * between panning and zooming and a delayed runnable switches it to ZOOM. A Callback, if set, sees
 * every touch event and every new scale.
 */
package com.sc.lib.ui.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;

import com.sc.lib.ScLibs;

public class ZoomableImageView extends SurfaceView implements SurfaceHolder.Callback, View.OnTouchListener 
{
	/**
	 * zoom clamps scale to this range after every step, and reaching MIN_ZOOM also re-centres the
	 * image.
	 */
	static final float MAX_ZOOM = 16.0f;
	static final float MIN_ZOOM = 1.0f;
	
	/**
	 * Both are read from ViewConfiguration in initialize: the timeout delays zoomRunnable, and the
	 * slop is the drag distance in pixels that turns a press into a pan.
	 */
	private int longPressTimeout = 0;
	private int touchSlop = 0;

	/**
	 * Fills the whole surface before each draw; setBackgroundColor only stores it and does not
	 * call the View version, so it shows on the next redraw.
	 */
	private int bgColor = Color.BLACK;
	/**
	 * True only between surfaceCreated and surfaceDestroyed; drawImage does nothing while it is
	 * false.
	 */
	private boolean surfaceReady = false;
	private boolean zoomMode = false;
	private boolean tileMode = false;
	/**
	 * Scratch rectangle for move and zoom, kept apart from dstRect, which drawImage fills.
	 */
	private Rect tmpRect = new Rect();
	private Rect srcRect = new Rect();
	private Rect dstRect = new Rect();
	/**
	 * nowPoint is updated after every move event, so pan and zoom deltas are per event; downPoint
	 * stays at the press and is used only for the slop test.
	 */
	private PointF nowPoint = new PointF();
	private PointF downPoint = new PointF();
	/**
	 * Pan in pixels added to the centred, scaled rectangle; reset to zero by reset and whenever
	 * zoom reaches MIN_ZOOM.
	 */
	private Point moveOffset = new Point();
	private float scale = 1.0f;
	private State state = State.DEFAULT;
	private Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

	/**
	 * Holds the bitmap and whether setImage may recycle it when replaced; the instance is also the
	 * lock for every bitmap access and draw.
	 */
	private class BmpInfo 
	{
		Bitmap bmp = null;
		boolean bCanRecycle = true;
	}
	private BmpInfo bmpInfo = new BmpInfo();

	private Callback callback = null;
	private Vibrator vibrator = null;
	private SurfaceHolder surfaceHolder = null;
	
	/**
	 * touchEvent runs first for every event onTouch receives; enterZoom runs after each zoom step
	 * with the already clamped scale.
	 */
	public interface Callback
	{
		void touchEvent(View v, MotionEvent event);
		void enterZoom(View v, float scale);
	}
	
	/**
	 * Stays DEFAULT until a drag passes the slop (MOVE) or the long-press delay elapses (ZOOM);
	 * any action other than down or move returns it to DEFAULT.
	 */
	private enum State
	{
		DEFAULT,
		MOVE,
		ZOOM,
	}
	
	public ZoomableImageView(Context context) 
	{
		super(context);
		ScLibs.Out("ZoomableImageView: (Context context) +\n");
		
		initialize(context);

		ScLibs.Out("ZoomableImageView: (Context context) -\n");
	}

	public ZoomableImageView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		ScLibs.Out("ZoomableImageView: (Context context, AttributeSet attrs) +\n");
		
		initialize(context);

		ScLibs.Out("ZoomableImageView: (Context context, AttributeSet attrs) -\n");
	}
	
	/**
	 * Registers this view for surface callbacks, so the first draw happens in surfaceCreated; the
	 * vibrator may be null, which zoomRunnable checks.
	 */
	void initialize(Context context) 
	{
		ScLibs.Out("ZoomableImageView: initialize: +\n");
		vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);  
		longPressTimeout = ViewConfiguration.getLongPressTimeout();
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		surfaceHolder = getHolder();
		surfaceHolder.addCallback(this);
		ScLibs.Out("ZoomableImageView: initialize: -\n");
	}
	
	/**
	 * Redraws so the fit is recomputed for the new width and height.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		drawImage();
	}

	public void surfaceCreated(SurfaceHolder holder)
	{
		surfaceReady = true;
		drawImage();
	}

	/**
	 * Clearing the flag makes later drawImage calls skip lockCanvas once the surface is gone.
	 */
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		surfaceReady = false;
	}

	public void reset()
	{
		scale = 1.0f;
		moveOffset.x = 0;
		moveOffset.y = 0;
		drawImage();
	}

	/**
	 * The old bitmap is recycled only if it came with can_recycle true, so a caller that keeps
	 * using its bitmap passes false; the swap holds the same lock as drawImage, so a draw never
	 * uses a bitmap recycled mid-way.
	 */
	public void setImage(Bitmap bmp, boolean can_recycle) 
	{
		synchronized (bmpInfo) 
		{
			if (bmpInfo.bmp != null && bmpInfo.bCanRecycle)
			{
				bmpInfo.bmp.recycle();
			}
			bmpInfo.bmp = bmp;
			bmpInfo.bCanRecycle = can_recycle;
		}
		drawImage();
	}
	
	/**
	 * Returns an immutable ARGB_8888 copy, which the caller owns even after setImage recycles the
	 * original; null when there is no image or the copy throws.
	 */
	public Bitmap getImage()
	{
		synchronized (bmpInfo) 
		{
			if (bmpInfo.bmp != null)
			{
				try 
				{
					return bmpInfo.bmp.copy(Bitmap.Config.ARGB_8888, false);
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
		}
		return null;
	}
	
	public boolean isZoomMode()
	{
		return zoomMode;
	}
	/**
	 * The touch listener is attached when on and removed when off; turning it off keeps the
	 * current scale and offset.
	 */
	public void setZoomMode(boolean on)
	{
		if (on != zoomMode)
		{
			zoomMode = on;
			setOnTouchListener(on?this:null);
		}
	}
	
	public boolean isTileMode()
	{
		return tileMode;
	}
	
	/**
	 * Tile mode stretches the bitmap over the whole view, ignoring its aspect ratio.
	 */
	public void setTileMode(boolean on)
	{
		if (on != tileMode)
		{
			tileMode = on;
			drawImage();
		}
	}
	
	public void setCallbackListener(Callback listener)
	{
		callback = listener;
	}
	
	/**
	 * unlockCanvasAndPost is in finally, so the surface is posted even if drawing throws.
	 */
	private void drawImage() 
	{
		synchronized (bmpInfo) 
		{
			if (surfaceReady)
			{
				Canvas canvas = surfaceHolder.lockCanvas();
				if (canvas != null) 
				{
					try 
					{
						canvas.drawColor(bgColor);
						if (bmpInfo.bmp != null)
						{
							srcRect.left = 0;
							srcRect.top = 0;
							srcRect.right = bmpInfo.bmp.getWidth();
							srcRect.bottom = bmpInfo.bmp.getHeight();
							getZoomRect(bmpInfo.bmp, dstRect);
							getMoveRect(dstRect, moveOffset.x, moveOffset.y);
							try 
							{
								canvas.drawBitmap(bmpInfo.bmp, srcRect, dstRect, paint);
							} catch (Exception e) 
							{
								e.printStackTrace();
							}
						}
					} 
					finally
					{
						surfaceHolder.unlockCanvasAndPost(canvas);
					}
				}
			}
		}
	}

	/**
	 * Builds the unpanned destination: the full view in tile mode, otherwise the bitmap at its own
	 * size if it fits, else shrunk to fit with its aspect ratio, then scaled by scale about the
	 * view centre. Example: a 2000x1000 bitmap in a 1000x1000 view has dw 2 > dh 1, so height is
	 * 1000/2 = 500 and the rect is 0,250,1000,750; at scale 2 it becomes -500,0,1500,1000. Returns
	 * false, leaving dst as it was, only for a null bitmap or rect.
	 */
	private boolean getZoomRect(Bitmap bmp, Rect dst)
	{
		boolean ok = false;
		int wScr, hScr;
		int wBmp, hBmp;
		float wh, dw, dh;
		int rectW, rectH;

		if (bmp != null && dst != null) 
		{
			wScr = getWidth();
			hScr = getHeight();
			wBmp = bmp.getWidth();
			hBmp = bmp.getHeight();
			
			srcRect.left = 0;
			srcRect.top = 0;
			srcRect.right = wBmp;
			srcRect.bottom = hBmp;

			if(tileMode)
			{
				dst.left = 0;
				dst.top = 0;
				dst.right = wScr;
				dst.bottom = hScr;
			}
			else
			{
				if (wBmp <= wScr && hBmp <= hScr) 
				{
					dst.left = (wScr - wBmp) / 2;
					dst.top = (hScr - hBmp) / 2;
					dst.right = dst.left + wBmp;
					dst.bottom = dst.top + hBmp;
				} 
				else 
				{
					wh = (float) wBmp / (float) hBmp;
					dw = (float) wBmp / (float) wScr;
					dh = (float) hBmp / (float) hScr;
					if (dw > dh)
					{
						hBmp = (int) ((float) wScr / wh);
						dst.left = 0;
						dst.top = (hScr - hBmp) / 2;
						dst.right = wScr;
						dst.bottom = dst.top + hBmp;
					}
					else
					{
						wBmp = (int) ((float) hScr * wh);
						dst.left = (wScr - wBmp) / 2;
						dst.top = 0;
						dst.right = dst.left + wBmp;
						dst.bottom = hScr;
					}
				}
			}

			rectW = (int) ((float)(dst.right - dst.left) * scale);
			rectH = (int) ((float)(dst.bottom - dst.top) * scale);
			dst.left = (wScr - rectW) / 2;
			dst.top = (hScr - rectH) / 2;
			dst.right = dst.left + rectW;
			dst.bottom = dst.top + rectH;

			ok = true;
		}

		return ok;
	}

	private boolean getMoveRect(Rect dst, int dx, int dy) 
	{
		boolean ok = false;
		
		if(dst == null)
		{
			ok = false;
		}
		else
		{
			dst.left += dx;
			dst.top += dy;
			dst.right += dx;
			dst.bottom += dy;
			ok = true;
		}

		return ok;
	}

	/**
	 * Shifts dst by the tentative offset p+(dx,dy) and accepts it, then undoes each axis step that
	 * would pull an edge inside the view, so an image narrower than the view cannot pan sideways.
	 * Example: width 1000, rect -500..1500, p.x -450, dx -100 gives right edge 950 < 1000, so p.x
	 * stays -450; dst keeps the tentative shift either way.
	 */
	private boolean chkMoveRect(Rect dst, Point p, int dx, int dy) 
	{
		boolean ok = false;
		int wScr;
		int hScr;

		if (p != null && getMoveRect(dst, p.x + dx, p.y + dy)) 
		{
			p.x += dx;
			p.y += dy;

			wScr = getWidth();
			hScr = getHeight();

			if (dx < 0) 
			{
				if (dst.right < wScr)
				{
					p.x -= dx;
				}
			} 
			else 
			{
				if (dst.left > 0)
				{
					p.x -= dx;
				}
			}
			if (dy < 0) 
			{
				if (dst.bottom < hScr)
				{
					p.y -= dy;
				}
			}
			else
			{
				if (dst.top > 0)
				{
					p.y -= dy;
				}
			}

			ok = true;
		}

		return ok;
	}

	/**
	 * Rebuilds the unpanned rect under the lock because chkMoveRect adds the offset itself; deltas
	 * are truncated to whole pixels.
	 */
	private void move(float dx, float dy) 
	{
		synchronized (bmpInfo) 
		{
			getZoomRect(bmpInfo.bmp, tmpRect);
		}

		if (chkMoveRect(tmpRect, moveOffset, (int) dx, (int) dy)) 
		{
			drawImage();
		}
	}

	/**
	 * When shrinking, any gap at an edge pushes the offset toward closing it, and each axis sum is
	 * halved. Example: width 1000, panned rect 100..1300 gives xOfs -100, so moveOffset.x drops by
	 * 50.
	 */
	private void zoom(float factor, float dx, float dy) 
	{
		scale *= factor;

		if (scale < MIN_ZOOM)
		{
			scale = MIN_ZOOM;
		}
		if (scale > MAX_ZOOM)
		{
			scale = MAX_ZOOM;
		}

		if(MIN_ZOOM == scale) 
		{// 미 원래 크기보다 작게 축소 되면 중앙으로 돌린다.
			moveOffset.x = 0;
			moveOffset.y = 0;
		} 
		else if (factor < 1.0f) 
		{// 축소 모드
			synchronized (bmpInfo) 
			{
				getZoomRect(bmpInfo.bmp, tmpRect);
			}

			getMoveRect(tmpRect, moveOffset.x, moveOffset.y);

			int xOfs = 0;
			int yOfs = 0;
			int wScr = getWidth();
			int hScr = getHeight();

			if (tmpRect.right < wScr)
			{
				xOfs += wScr - tmpRect.right;
			}
			if (tmpRect.left > 0)
			{
				xOfs -= tmpRect.left;
			}
			if (tmpRect.bottom < hScr)
			{
				yOfs += hScr - tmpRect.bottom;
			}
			if (tmpRect.top > 0)
			{
				yOfs -= tmpRect.top;
			}

			moveOffset.x += xOfs / 2;
			moveOffset.y += yOfs / 2;
		}

		drawImage();

		if(callback != null)
		{
			callback.enterZoom(ZoomableImageView.this, scale);
		}
	}

	/**
	 * Always consumes the event; down records the press and schedules zoomRunnable, and in DEFAULT
	 * a drag reaching touchSlop from the press cancels it and starts panning.
	 */
	public boolean onTouch(View v, MotionEvent event)
	{
		float xOfs, yOfs;
	
		if(callback != null)
		{
			callback.touchEvent(ZoomableImageView.this, event);
		}

		float x = event.getX();
		float y = event.getY();
	
		switch (event.getAction()) 
		{
		case MotionEvent.ACTION_DOWN:
			nowPoint.x = downPoint.x = x;
			nowPoint.y = downPoint.y = y;
			postDelayed(zoomRunnable, longPressTimeout);
			break;
		case MotionEvent.ACTION_MOVE:
			switch(state)
			{
			case MOVE:
				move((x - nowPoint.x), (y - nowPoint.y));
				break;
			case ZOOM:
				final float ZOOM_CONSTANT = 20.0f; 
				// A drag up by the full view height multiplies scale by 20 and one down divides it
				// by 20; 10% of the height upward gives 20^0.1, about 1.35, for that event.
				zoom((float) Math.pow(ZOOM_CONSTANT, (nowPoint.y - y) / getHeight()), x - nowPoint.x, y - nowPoint.y);
				break;
			default:// MoveEvent Recognize
				xOfs = downPoint.x - x;
				yOfs = downPoint.y - y;
				if (Math.sqrt(xOfs * xOfs + yOfs * yOfs) >= touchSlop) 
				{
					removeCallbacks(zoomRunnable);
					state = State.MOVE;
				}
				break;
			}
			nowPoint.x = x;
			nowPoint.y = y;
			break;
		default:
			removeCallbacks(zoomRunnable);
			state = State.DEFAULT;
			break;
		}
	
		return true;
	}
	
	@Override
	public void setBackgroundColor(int color) 
	{
		bgColor = color;
	}

	/**
	 * Runs on the UI thread after the long-press timeout unless a drag or release removed it,
	 * switching to ZOOM with a 50 ms vibration.
	 */
	private Runnable zoomRunnable = new Runnable() 
	{
		public void run() 
		{
			state = State.ZOOM;
			if(vibrator != null)
			{
				vibrator.vibrate(50);
			}
		}
	};

}
