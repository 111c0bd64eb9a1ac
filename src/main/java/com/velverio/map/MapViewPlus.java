/*
 * Draws an ordered list of map layers onto a TextureView from a dedicated HandlerThread, under a
 * pan/zoom matrix driven by one- and two-finger touch. When the surface texture becomes available
 * a RenderThread starts; once its looper is ready it runs any init runnable and queues the first
 * frame. Each frame fills the background, applies _matrix and gives every layer the visible map
 * extent computed through _invertMatrix. Touch handling, the centering methods and session
 * callbacks run on the caller's thread, then change the matrix or forward to layers and queue a
 * redraw. _matrix and _invertMatrix are always updated together, so screen-to-map conversion
 * matches what is drawn.
 */
package com.velverio.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.TextureView;

import com.velverio.map.geometry.Envelop;
import com.velverio.map.geometry.Point;
import com.velverio.map.socket.JCSessionResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MapViewPlus extends TextureView implements TextureView.SurfaceTextureListener {
	/**
	 * Gesture state: DRAG is set when the first finger goes down, ZOOM only when a second finger
	 * lands more than 10 px away, and NONE when a second finger lifts.
	 */
	protected static final int NONE = 0;
	protected static final int DRAG = 1;
	protected static final int ZOOM = 2;

	/**
	 * Screen position of the first finger at ACTION_DOWN; each drag offset is measured from it.
	 */
	protected PointF _start = new PointF();
	/**
	 * Pinch pivot and the finger spacing at pinch start; the zoom scale is the current spacing
	 * divided by _oldDist.
	 */
	protected PointF _mid = new PointF();
	protected float _oldDist = 1f;
	protected int _mode = NONE;

	/**
	 * Drawn in insertion order; add, clear, draw and touch loops all lock the view itself, not the
	 * list.
	 */
	protected List<MapLayer> _layerList = Collections
			.synchronizedList(new ArrayList<MapLayer>());
	/**
	 * _matrix maps map coordinates to screen, _savedMatrix holds it as it was at gesture start,
	 * and _invertMatrix maps screen back to map.
	 */
	protected Matrix _matrix = new Matrix();
	protected Matrix _savedMatrix = new Matrix();
	protected Matrix _invertMatrix = new Matrix();
	/**
	 * Visible map rectangle, recomputed at the start of each frame and passed to every layer.
	 */
	protected Envelop _extent = new Envelop();
	// screen坐标变换为地图坐标
	protected float[] _points = new float[4];
	// 地图固定在屏幕上，不可取消点选或滚动
	protected boolean _lockMap = false;
	// 刷新地图的线程
	private RenderThread _renderThread;

	protected boolean _alive = true;

	private float _width, _height;

	/**
	 * Only read when a render thread's looper becomes ready, so it runs once per started thread.
	 */
	private Runnable _initRunnable;

	/**
	 * All frames, posted changes, pause and close run in order on this one looper, so a posted
	 * change never runs in the middle of a frame.
	 */
	public class RenderThread extends HandlerThread {
		// Not 0, the what of posted runnables, so pause can remove queued frames alone.
		private static final int ACTION_INVALIDATE = 4;
		private static final int ACTION_INVALIDATE_RECT = 1;
		private static final int ACTION_CLOSE = 2;
		private static final int ACTION_PAUSE = 3;

		private static final String NAME = "MapRender";

		/**
		 * Null until onLooperPrepared runs on the new thread.
		 */
		private Handler _handlerThread;

		public RenderThread() {
			super(NAME);
		}

		/**
		 * Sent to the front of the queue so it runs before pending frames; it drops every queued
		 * draw, while posted changes still run. Before the handler exists nothing is queued to drop.
		 */
		public void pause() {
			if (_handlerThread != null)
				_handlerThread.sendMessageAtFrontOfQueue(_handlerThread
						.obtainMessage(ACTION_PAUSE));
		}

		/**
		 * Expects the handler already created by onLooperPrepared.
		 */
		public void postChange(Runnable runable) {
			_handlerThread.post(runable);
		}

		/**
		 * Before the handler exists the frame is left out; onLooperPrepared queues the first one.
		 */
		public void postInvalidate() {
			if (_handlerThread != null)
				_handlerThread.sendEmptyMessage(ACTION_INVALIDATE);
		}

		/**
		 * Jumps ahead of queued work; the handler then drops everything still queued and quits the
		 * looper, which ends the thread.
		 */
		public void close() {
			_handlerThread.sendMessageAtFrontOfQueue(_handlerThread
					.obtainMessage(ACTION_CLOSE));
		}

		@Override
		protected void onLooperPrepared() {
			_handlerThread = new Handler(getLooper()) {
				@Override
				public void handleMessage(Message msg) {
					int action = msg.what;
					switch (action) {
					case ACTION_INVALIDATE:
						Canvas canvas = lockCanvas(null);
						// The finally block hands the canvas back even if a layer throws.
						try {

							onMyDraw(canvas);
						} finally {
							unlockCanvasAndPost(canvas);
						}
						break;
					case ACTION_INVALIDATE_RECT:

						break;
					case ACTION_CLOSE:
						_handlerThread.removeCallbacksAndMessages(null);
						Looper.myLooper().quit();
						break;
					case ACTION_PAUSE:
						_handlerThread.removeMessages(ACTION_INVALIDATE);
						break;
					}
				}
			};
			// Called only after the handler is assigned, because _renderThreadInit posts through
			// it.
			_renderThreadInit();
		}

		private void _renderThreadInit() {
			if (_initRunnable != null) {
				// Queued ahead of the first frame so that frame already reflects it; clearing the
				// field keeps it from running again.
				postChange(_initRunnable);
				_initRunnable = null;
			}
			postInvalidate();
		}
	}

	/**
	 * Takes effect at the next render thread start, so it must be set before the surface becomes
	 * available to run at first startup.
	 */
	public void setInitRunnable(Runnable r) {
		_initRunnable = r;
	}

	private int _backgroundColor;

	@Override
	public void setBackgroundColor(int color) {
		_backgroundColor = color;
	}

	// 退出不删除数据，只停止绘制
	public void setAlive(boolean alive) {
		_alive = alive;
		// Drops queued frames only; setting true queues nothing, so onResume or postInvalidate is
		// needed for the next frame.
		onPause();
	}

	public MapViewPlus(Context context) {
		super(context);
		_init();
		_backgroundColor = 0xff002100;
	}

	public MapViewPlus(Context context, AttributeSet attrs) {
		super(context, attrs);
		_init();
		_backgroundColor = 0xff002100;
	}

	public MapViewPlus(Context context, AttributeSet ats, int defaultStyle) {
		super(context, ats, defaultStyle);
		_init();
		_backgroundColor = 0xff002100;
	}

	private void _init() {
		setFocusable(true);
		setClickable(true);
		// Surface callbacks below start and stop the render thread.
		setSurfaceTextureListener(this);
	}

	protected void onMyDraw(Canvas canvas) {
		if (!_alive) {
			return;
		}
		if (canvas == null) {
			return;
		}
		// Computed first so layers receive the region for the current inverse matrix.
		_updateExtent();
		// Background is filled before the matrix is applied, so it covers the whole screen
		// unscaled.
		canvas.drawColor(_backgroundColor);
		// Count taken before save, so restoreToCount also undoes any save a layer leaves open.
		int mapSaveCount = canvas.getSaveCount();
		canvas.save();
		canvas.concat(_matrix);
		synchronized (this) {
			for (MapLayer layer : _layerList) {
				layer.draw(canvas, _extent);
			}
		}
		canvas.restoreToCount(mapSaveCount);
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int w,
			int h) {
		// A new thread is started each time a texture becomes available; the size arguments are
		// not used.
		_renderThread = new RenderThread();
		_renderThread.start();
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
		if (_renderThread != null) {
			_renderThread.close();
			_renderThread = null;
		}
		// Returning false tells TextureView not to release the SurfaceTexture itself.
		return false;
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture,
			int width, int height) {

	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (!_alive) {
			return true;
		}
		// Layers see every event first, even while the map is locked.
		synchronized (this) {
			for (MapLayer layer : _layerList) {
				layer.onTouch(e);
			}
		}
		// the map is locked, no zoom or drag happens
		if (_lockMap) {
			return true;
		}
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Snapshot taken so each move rebuilds from the gesture start instead of accumulating.
			_savedMatrix.set(_matrix);
			_start.set(e.getX(), e.getY());
			_mode = DRAG;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			_oldDist = _spacing(e);
			// Below 10 px the gesture stays a drag. Example: fingers 20 px apart moving to 40 px
			// give scale 2 around their midpoint.
			if (_oldDist > 10f) {
				_savedMatrix.set(_matrix);
				_midPoint(_mid, e);
				_mode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (_mode == DRAG) {
				_matrix.set(_savedMatrix);
				// Example: down at (100,100), move to (130,90) translates the saved matrix by
				// (30,-10).
				_matrix.postTranslate(e.getX() - _start.x, e.getY() - _start.y);
				// Re-inverted right away so toMapPoint and the next extent match the new view.
				_matrix.invert(_invertMatrix);

			} else if (_mode == ZOOM) {
				float newDist = _spacing(e);
				if (newDist > 10f) {
					_matrix.set(_savedMatrix);
					float scale = (newDist / _oldDist);
					_matrix.postScale(scale, scale, _mid.x, _mid.y);
					_matrix.invert(_invertMatrix);
				}
			}
			postInvalidate();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// After a finger lifts, the other finger does not drag until a new ACTION_DOWN; queued
			// frames are dropped and one fresh frame is queued.
			_mode = NONE;
			onPause();
			postInvalidate();
			break;
		}
		return true;
	}

	public void onLocationResp(JCSessionResult.JCSessionResultLocation loc) {
		// Forwarded in list order on the caller's thread.
		for (MapLayer layer : _layerList) {
			layer.onLocationResp(loc);
		}
	}

	public void onTargetResp(JCSessionResult.JCSessionResultTarget targetResult) {
		for (MapLayer layer : _layerList) {
			layer.onTargetResp(targetResult);
		}
	}

	public void onProfileChange(JCSessionResult.JCSessionResultProfile profile) {
		for (MapLayer layer : _layerList) {
			layer.setProfile(profile);
		}
	}

	public void toggleLockmap() {
		_lockMap = !_lockMap;
	}

	public void addLayer(MapLayer layer) {
		synchronized (this) {
			_layerList.add(layer);
		}
	}

	public void clear() {
		synchronized (this) {
			// Layers are notified before removal; the matrices then reset to identity and no
			// redraw is queued.
			for (MapLayer l : _layerList) {
				l.onClear();
			}
			_layerList.clear();
		}

		_matrix = new Matrix();
		_savedMatrix = new Matrix();
		_invertMatrix = new Matrix();
	}

	public void removeLayer(final MapLayer layer) {
		// Removal runs on the render thread between frames; without a render thread nothing is
		// removed.
		if (_renderThread != null) {
			_renderThread.postChange(new Runnable() {

				@Override
				public void run() {
					_layerList.remove(layer);
				}
			});
		}
	}

	public void onResume() {
		if (_renderThread != null) {
			_renderThread.postInvalidate();
		}
	}

	public void onPause() {
		if (_renderThread != null) {
			_renderThread.pause();
		}
	}

	public Point toMapPoint(float x, float y) {
		float[] pts = new float[] { x, y };
		_invertMatrix.mapPoints(pts);
		return new Point(pts[0], pts[1]);
	}

	public Point toScreenPoint(float x, float y) {
		float[] pts = new float[] { x, y };
		_matrix.mapPoints(pts);
		return new Point(pts[0], pts[1]);
	}

	/**
	 * Scales the map width w to the view width and centres it vertically. Example: view 1080x1920,
	 * map 540x600 gives scale 2, content height 1200 and offset 360.
	 */
	public void centerFitWidth(int w, int h) {
		_matrix = new Matrix();
		_savedMatrix = new Matrix();
		_invertMatrix = new Matrix();
		_width = getWidth();
		_height = getHeight();
		float scale = _width / w;
		float offset = (_height - h * scale) / 2;
		_matrix.postScale(scale, scale, 0, 0);
		_matrix.postTranslate(0, offset);
		_matrix.invert(_invertMatrix);
		postInvalidate();
	}

	public void centerTo(float x, float y, float scale) {
		_matrix = new Matrix();
		_savedMatrix = new Matrix();
		_invertMatrix = new Matrix();
		_width = getWidth();
		_height = getHeight();
		// Places map point (x,y) at the view centre. Example: width 1000, x 200, scale 2 gives
		// offsetX 100, and 200*2+100 is 500.
		float offsetX = _width - x * scale - _width / 2;
		float offsetY = _height - y * scale - _height / 2;

		_matrix.postScale(scale, scale, 0, 0);
		_matrix.postTranslate(offsetX, offsetY);
		_matrix.invert(_invertMatrix);
		postInvalidate();
	}

	public void centerToRotation(float x, float y, float scale, float rotation) {
		_matrix = new Matrix();
		_savedMatrix = new Matrix();
		_invertMatrix = new Matrix();
		_width = getWidth();
		_height = getHeight();
		float offsetX = _width - x * scale - _width / 2;
		float offsetY = _height - y * scale - _height / 2;

		_matrix.postScale(scale, scale, 0, 0);
		_matrix.postTranslate(offsetX, offsetY);
		// Rotating about the view centre after centering keeps the centred map point fixed.
		_matrix.postRotate(rotation, _width / 2, _height / 2);
		_matrix.invert(_invertMatrix);
		postInvalidate();
	}

	public void lockMap(boolean lock) {
		_lockMap = lock;
	}

	// Determine the space between the first two fingers
	private float _spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	private void _updateExtent() {
		// Screen corners (0,0) and (width,height) are mapped through the inverse matrix to get the
		// extent.
		_points[0] = 0;
		_points[1] = 0;
		_points[2] = getWidth();
		_points[3] = getHeight();
		_invertMatrix.mapPoints(_points);
		_extent.frame(_points[0], _points[1], _points[2], _points[3]);
	}

	// Calculate the mid point of the first two fingers
	private void _midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * Requires a render thread whose looper is ready.
	 */
	public void postChange(Runnable r) {
		_renderThread.postChange(r);
	}

	@Override
	public void postInvalidate() {
		if (_alive) {
			if (_renderThread != null) {
				_renderThread.postInvalidate();
			}
		}
	}
}
