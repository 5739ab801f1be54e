/*
 * Runs a drawing board split across two threads: the UI thread takes touches and remote line
 * messages and appends points to StrokeBuffers in the shared strokes list, while a HandlerThread
 * owns the EGL context and redraws every stroke on request. onSurfaceTextureAvailable creates that
 * thread and the Renderer and unlocks input; onSurfaceTextureDestroyed locks input, drops both and
 * posts release before quitting the thread. requestRender coalesces requests through renderPending
 * so at most one frame waits in the queue. Each frame clears to the background, fits the content
 * area into the view, smooths new points into vertices and builds a triangle mesh per stroke.
 */
package com.valvirex.module.call.board.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.TextureView;

import com.valvirex.module.call.board.data.LineMessage;
import com.valvirex.module.call.board.data.SharingMessage;
import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The whiteboard canvas: draws local and remote strokes with OpenGL ES 2.0 on its own render
 * thread, and turns local touches into line messages for the board listener.
 *
 * Points are in board units, 0 to 1000 across the width and down the height of the shared
 * content; the content keeps its aspect ratio inside the view. Strokes are smoothed by
 * StrokeBuffer, sampled into vertices (BoardPoint.toVertex) and turned into triangles by
 * MeshBuilder: a quad per segment and a hexagon at every joint.
 */
public class WhiteBoardTextureView extends TextureView implements TextureView.SurfaceTextureListener {

    private static final Logger2 LOG = LoggerManager.getLogger("WhiteBoardTextureView");

    /** Line widths in board units. */
    private static final int PENCIL_WIDTH = 4;
    /**
     * The marker is four times the pencil and the eraser ten times; divided by 1000 in drawStroke
     * they become half-widths of 0.004, 0.016 and 0.04 in vertex space.
     */
    private static final int MARKER_WIDTH = 16;
    private static final int ERASER_WIDTH = 40;

    /** Samples per smoothed curve segment. */
    private static final int CURVE_STEPS = 8;

    /**
     * uScale maps the ratio-compressed vertex space back to clip space: x passes unchanged and y
     * is multiplied by 1/ratio, while the z read from the three-float position buffer is dropped.
     */
    private static final String VERTEX_SHADER =
            "uniform vec2 uScale;\n"
                    + "attribute vec4 aPosition;\n"
                    + "attribute vec4 aColor;\n"
                    + "varying vec4 vColor;\n"
                    + "void main() {\n"
                    + "  gl_Position = vec4(aPosition.x * uScale.x, aPosition.y * uScale.y, 0.0, 1.0);\n"
                    + "  vColor = aColor;\n"
                    + "}\n";

    /**
     * A flat per-vertex colour; the blending enabled in init is what lets the marker's alpha show
     * strokes underneath.
     */
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
                    + "varying vec4 vColor;\n"
                    + "void main() {\n"
                    + "  gl_FragColor = vColor;\n"
                    + "}\n";

    /**
     * Set while there is no surface to draw on; touches and toolbar input are ignored then.
     */
    public volatile boolean locked = true;

    /**
     * Drawn in list order, newest on top; CopyOnWriteArrayList lets the render thread iterate
     * while the UI thread adds or clears without a lock.
     */
    private final List<StrokeBuffer> strokes = new CopyOnWriteArrayList<>();
    /**
     * Remote strokes still receiving points, keyed by line id and guarded by their own monitor; an
     * entry is removed as soon as its stroke finishes.
     */
    private final Map<String, StrokeBuffer> remoteStrokes = new HashMap<>();
    /**
     * True from the post in requestRender until drawFrame starts, so at most one frame sits in the
     * render queue.
     */
    private final AtomicBoolean renderPending = new AtomicBoolean();

    /**
     * The stroke under the finger, set on ACTION_DOWN and nulled on ACTION_UP, ACTION_CANCEL or
     * clearBoard.
     */
    private StrokeBuffer localStroke;
    private PenType localPenType = PenType.OPAQUE;
    private long localColor;
    /**
     * A colour change swaps in a new array rather than writing into this one, so the render thread
     * never sees a half-written colour and any holder of the old array keeps the old colour.
     */
    private volatile float[] backgroundColor = { 0f, 0f, 0f, 1f };
    /**
     * A 16:9 default used by contentArea and draw until setContentSize supplies the real size.
     */
    private volatile int contentWidth = 1280;
    private volatile int contentHeight = 720;
    private String deviceUrl;
    private OffScreenRenderListener offScreenRender;
    private BoardMessageListener listener;

    private HandlerThread renderThread;
    private Handler renderHandler;
    private Renderer renderer;

    public WhiteBoardTextureView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    public WhiteBoardTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setCurrentLocalPenType(PenType penType) {
        this.localPenType = penType;
    }

    /**
     * rgb is 0xRRGGBB.
     */
    public void setLocalColor(long rgb) {
        this.localColor = rgb;
    }

    /**
     * Size of the shared content, whose aspect ratio the board keeps.
     */
    public void setContentSize(int width, int height) {
        // Non-positive sizes are ignored, which keeps the divisions in contentArea and draw away
        // from zero.
        if (width > 0 && height > 0) {
            contentWidth = width;
            contentHeight = height;
            requestRender();
        }
    }

    public void setWhiteBoardBackgroundColor(int argb) {
        // Splits ARGB into the low 24 bits as colour and the top byte as alpha; e.g. 0x80FFFFFF
        // gives white at alpha 128/255, about 0.50.
        backgroundColor = toColor(argb & 0xffffff, (argb >>> 24) & 0xff);
        requestRender();
    }

    /**
     * This device's url; lines whose id starts with it are its own strokes, already drawn locally.
     */
    public void setDeviceUrl(String url) {
        this.deviceUrl = url;
    }

    public void setOffScreenRender(OffScreenRenderListener listener) {
        this.offScreenRender = listener;
    }

    public void setWhiteBoardViewListener(BoardMessageListener listener) {
        this.listener = listener;
    }

    /**
     * Adds the points of a remote line to its stroke. Returns true when the board needs a redraw.
     */
    public boolean drawRemoteLine(LineMessage message) {
        // An empty message neither creates a stroke nor asks for a redraw.
        if (message.p.isEmpty()) {
            return false;
        }
        // Echoes of this device's own lines are dropped by id prefix; with no url set, every line
        // is drawn.
        if (deviceUrl != null && message.id != null && message.id.startsWith(deviceUrl)) {
            return false;
        }
        // Guards remoteStrokes, which clearBoard also empties under the same lock.
        synchronized (remoteStrokes) {
            StrokeBuffer stroke = remoteStrokes.get(message.id);
            int first = 0;
            if (stroke == null) {
                // The first point of a new id fixes colour and width for the whole stroke, a width
                // of 0 or less there falling back to the pencil width; the loop below starts after
                // it, so a zero head width does not finish the stroke.
                LineMessage.PointInfo head = message.p.get(0);
                int width = head.getLineWidth() > 0 ? head.getLineWidth() : PENCIL_WIDTH;
                stroke = new StrokeBuffer(parseColor(head.getColor()), width);
                remoteStrokes.put(message.id, stroke);
                strokes.add(stroke);
                new BoardPoint(head.getX(), head.getY()).attachTo(stroke);
                first = 1;
            }
            // Finishes on the message flag or on any later point of width 0; e.g. points with
            // widths 4, 4, 0 in one message finish the stroke.
            boolean finished = message.isFinished();
            for (int i = first; i < message.p.size(); i++) {
                LineMessage.PointInfo info = message.p.get(i);
                new BoardPoint(info.getX(), info.getY()).attachTo(stroke);
                // A zero width marks the last point of a stroke.
                finished |= info.getLineWidth() == 0;
            }
            // Marks the stroke started, as ACTION_UP does for local strokes, and forgets its id,
            // so a later message with that id begins a new stroke.
            if (finished) {
                stroke.setStarted(true);
                remoteStrokes.remove(message.id);
            }
        }
        // True even when the points only extend an existing stroke; this method never calls
        // requestRender, so the caller must.
        return true;
    }

    /**
     * Empties the id map under its lock, drops the local stroke and the draw list, then queues a
     * frame showing just the background; a finger still down then has its moves rejected, since
     * ACTION_MOVE returns false with no local stroke.
     */
    public void clearBoard() {
        synchronized (remoteStrokes) {
            remoteStrokes.clear();
        }
        localStroke = null;
        strokes.clear();
        requestRender();
    }

    /**
     * Clears the board here and asks the other side to clear it too.
     */
    public void requestClear() {
        clearBoard();
        if (listener != null) {
            // Sent only after the local clear; with no listener set, only this board is cleared.
            listener.onSharingMessage(SharingMessage.CLOSE);
        }
    }

    public void requestRender() {
        // Read once so the null check and the post use the same handler; with no handler the
        // request is dropped, and onSurfaceTextureAvailable requests a frame itself.
        Handler handler = renderHandler;
        // Only the call that flips false to true posts, so a burst of requests yields one queued
        // drawFrame.
        if (handler != null && renderPending.compareAndSet(false, true)) {
            handler.post(this::drawFrame);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while locked leaves the touch unconsumed, and after a refused
        // ACTION_DOWN this view gets no further events of that gesture.
        if (locked) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new stroke per press, added to the draw list at once so the first point shows
                // before any move.
                localStroke = new StrokeBuffer(localStrokeColor(), localStrokeWidth());
                strokes.add(localStroke);
                addLocalPoint(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                if (localStroke == null) {
                    return false;
                }
                // Batched historical samples are added first so a fast stroke keeps every position
                // the device reported, not just the latest.
                for (int h = 0; h < event.getHistorySize(); h++) {
                    addLocalPoint(event.getHistoricalX(h), event.getHistoricalY(h));
                }
                addLocalPoint(event.getX(), event.getY());
                // A message goes out after each move batch; when buildLineMessage returns null,
                // nothing is sent.
                sendLocalLine();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (localStroke == null) {
                    return false;
                }
                addLocalPoint(event.getX(), event.getY());
                // Marked started before the final message, the same call drawRemoteLine makes when
                // a remote stroke finishes.
                localStroke.setStarted(true);
                sendLocalLine();
                localStroke = null;
                break;
            // Other actions, such as a second pointer, are consumed without adding points or
            // redrawing.
            default:
                return true;
        }
        requestRender();
        return true;
    }

    private void addLocalPoint(float x, float y) {
        // Maps view pixels into board units within the letterboxed content area. Example: a
        // 1080x1920 view with 1280x720 content gives area {0, 656, 1080, 607}, so a touch at (540,
        // 960) gives bx = 500 and by = round(304 * 1000 / 607) = 501.
        int[] area = contentArea(getWidth(), getHeight());
        int bx = Math.round((x - area[0]) * 1000f / area[2]);
        int by = Math.round((y - area[1]) * 1000f / area[3]);
        // Touches in the bars outside the content clamp to the nearest edge rather than being
        // dropped.
        BoardPoint point = new BoardPoint(Math.max(0, Math.min(1000, bx)), Math.max(0, Math.min(1000, by)));
        point.attachTo(localStroke);
        localStroke.addPoint(point);
    }

    private void sendLocalLine() {
        LineMessage message = localStroke.buildLineMessage(localColor, localPenType);
        if (message != null && listener != null) {
            listener.onLineMessage(message);
        }
    }

    /**
     * The eraser paints with the background colour, so it hides strokes by drawing over them
     * rather than removing them.
     */
    private float[] localStrokeColor() {
        switch (localPenType) {
            case ERASER:
                return backgroundColor;
            case TRANSLUCENT:
                // Alpha 0x7f is about half opacity, 127/255 or 0.498.
                return toColor(localColor, 0x7f);
            default:
                return toColor(localColor, 0xff);
        }
    }

    private int localStrokeWidth() {
        switch (localPenType) {
            case ERASER:
                return ERASER_WIDTH;
            case TRANSLUCENT:
                return MARKER_WIDTH;
            default:
                return PENCIL_WIDTH;
        }
    }

    /**
     * Takes 0xRRGGBB and an alpha of 0 to 255, each channel scaled to 0..1; e.g. 0xFF8000 with
     * 0xff gives {1, 0.502, 0, 1}.
     */
    private static float[] toColor(long rgb, long alpha) {
        return new float[] { ((rgb >> 16) & 0xff) / 255f, ((rgb >> 8) & 0xff) / 255f, (rgb & 0xff) / 255f,
                alpha / 255f };
    }

    /**
     * Colors arrive as "#" + hex of rgb << 8 | alpha; alpha 0 is the eraser.
     */
    private float[] parseColor(String color) {
        long value;
        try {
            // The first character is skipped unchecked; null or non-hex input throws a
            // RuntimeException and lands in the catch.
            value = Long.parseLong(color.substring(1), 16);
        } catch (RuntimeException e) {
            LOG.warn("parseColor: bad color " + color);
            // An unparseable colour draws in a fixed opaque colour instead of dropping the stroke.
            return toColor(0x181818, 0xff);
        }
        long alpha = value & 0xff;
        // Example: "#FF000080" gives value 0xFF000080, alpha 0x80 and rgb 0xFF0000, so
        // half-transparent red.
        return alpha == 0 ? backgroundColor : toColor(value >> 8, alpha);
    }

    /**
     * The part of a width x height area that shows the content: {left, top, width, height}.
     */
    private int[] contentArea(int width, int height) {
        int w = width;
        int h = height;
        // Compares aspect ratios by cross-multiplying in long, with no division and no int
        // overflow: a relatively wider view keeps full height and narrows w, otherwise it keeps
        // full width and shortens h.
        if ((long) width * contentHeight > (long) height * contentWidth) {
            w = (int) ((long) height * contentWidth / contentHeight);
        } else {
            h = (int) ((long) width * contentHeight / contentWidth);
        }
        // Centres the area in both directions; width and height are at least 1 so addLocalPoint
        // never divides by zero.
        return new int[] { (width - w) / 2, (height - h) / 2, Math.max(1, w), Math.max(1, h) };
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Each surface gets its own thread and Renderer; init is posted first, and the Handler
        // runs posts in order, so init precedes any drawFrame requested afterwards.
        renderThread = new HandlerThread("WhiteBoardRender");
        renderThread.start();
        renderer = new Renderer(surface, width, height);
        renderHandler = new Handler(renderThread.getLooper());
        renderHandler.post(renderer::init);
        // Input is unlocked only once the render thread exists, so no stroke can start before a
        // surface is there to draw it.
        locked = false;
        requestRender();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        Renderer current = renderer;
        if (current != null) {
            // resize runs on the render thread, ahead of the frame requested next, so draw sees
            // the new size on that frame.
            renderHandler.post(() -> current.resize(width, height));
            requestRender();
        }
    }

    /**
     * The render thread releases the GL surface and then the SurfaceTexture itself, so false is
     * returned.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        locked = true;
        Renderer current = renderer;
        Handler handler = renderHandler;
        // Nulling the fields first makes later requestRender calls no-ops, and a drawFrame already
        // queued finds renderer null and skips.
        renderer = null;
        renderHandler = null;
        if (handler != null) {
            handler.post(current::release);
            // quitSafely lets messages already queued, release included, run before the looper
            // stops.
            renderThread.quitSafely();
        }
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    private void drawFrame() {
        // Cleared before drawing, so a request arriving mid-frame posts one more frame instead of
        // being lost.
        renderPending.set(false);
        Renderer current = renderer;
        if (current != null) {
            current.draw();
        }
    }

    /**
     * The GL state; every method runs on the render thread.
     */
    private final class Renderer {
        private final SurfaceTexture surfaceTexture;
        private int width;
        private int height;
        private EGLDisplay display = EGL14.EGL_NO_DISPLAY;
        private EGLContext context = EGL14.EGL_NO_CONTEXT;
        private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
        private int program;
        private int positionHandle;
        private int colorHandle;
        private int scaleHandle;
        /**
         * Direct buffers in native byte order, as GLES20 client-side arrays need; grown in
         * ensureCapacity and reused across strokes and frames.
         */
        private FloatBuffer vertexBuffer;
        private FloatBuffer colorBuffer;
        private ShortBuffer indexBuffer;
        /**
         * Scratch array reused by smooth; smoothPoints fills some of its four entries and returns
         * how many.
         */
        private final BoardPoint[] controlPoints = new BoardPoint[4];

        Renderer(SurfaceTexture surfaceTexture, int width, int height) {
            this.surfaceTexture = surfaceTexture;
            this.width = width;
            this.height = height;
        }

        /**
         * Runs first on the render thread: initialises the default display, picks a config,
         * creates a context and a window surface on the SurfaceTexture, makes them current, then
         * builds the shader program and looks up its handles.
         */
        void init() {
            display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
            int[] version = new int[2];
            // Major and minor version go into the same array, at index 0 and 1.
            EGL14.eglInitialize(display, version, 0, version, 1);
            // Asks for 8 bits per channel including alpha and an ES 2.0 capable config; only the
            // first match is used.
            int[] configAttributes = {
                    EGL14.EGL_RED_SIZE, 8,
                    EGL14.EGL_GREEN_SIZE, 8,
                    EGL14.EGL_BLUE_SIZE, 8,
                    EGL14.EGL_ALPHA_SIZE, 8,
                    EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                    EGL14.EGL_NONE };
            EGLConfig[] configs = new EGLConfig[1];
            int[] count = new int[1];
            // With no config, init stops with eglSurface still EGL_NO_SURFACE, so every later draw
            // returns at once.
            if (!EGL14.eglChooseConfig(display, configAttributes, 0, configs, 0, 1, count, 0) || count[0] == 0) {
                LOG.error("init: no EGL config");
                return;
            }
            context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                    new int[] { EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE }, 0);
            eglSurface = EGL14.eglCreateWindowSurface(display, configs[0], surfaceTexture,
                    new int[] { EGL14.EGL_NONE }, 0);
            // Binds the context to this thread; every later GL call must run on this same render
            // thread.
            EGL14.eglMakeCurrent(display, eglSurface, eglSurface, context);

            program = GLES20.glCreateProgram();
            GLES20.glAttachShader(program, ShaderHelper.compileShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
            GLES20.glAttachShader(program, ShaderHelper.compileShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
            GLES20.glLinkProgram(program);
            positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
            colorHandle = GLES20.glGetAttribLocation(program, "aColor");
            scaleHandle = GLES20.glGetUniformLocation(program, "uScale");
            // Source-over alpha blending, so each stroke mixes with what is already drawn and
            // marker strokes stay translucent over earlier ones.
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        }

        /**
         * Only stores the size; draw applies it through glViewport on the next frame.
         */
        void resize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        /**
         * If init never obtained the display, EGL teardown is skipped; the SurfaceTexture is
         * released in every case, since onSurfaceTextureDestroyed handed that job to this thread.
         */
        void release() {
            if (display != EGL14.EGL_NO_DISPLAY) {
                EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
                EGL14.eglDestroySurface(display, eglSurface);
                EGL14.eglDestroyContext(display, context);
                EGL14.eglTerminate(display);
                display = EGL14.EGL_NO_DISPLAY;
            }
            surfaceTexture.release();
        }

        /**
         * One full frame: skipped when init failed, otherwise clear, fit the viewport to the
         * content, smooth and draw each stroke, then swap.
         */
        void draw() {
            if (eglSurface == EGL14.EGL_NO_SURFACE) {
                return;
            }
            float[] background = backgroundColor;
            // The whole view is cleared first, so the bars outside the content area take the
            // background colour too.
            GLES20.glViewport(0, 0, width, height);
            GLES20.glClearColor(background[0], background[1], background[2], background[3]);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

            int[] area = contentArea(width, height);
            // GL's viewport origin is bottom-left, so the top offset is flipped; e.g. height 1920,
            // top 656 and h 607 give y = 1920 - 656 - 607 = 657.
            GLES20.glViewport(area[0], height - area[1] - area[3], area[2], area[3]);
            // Vertices are built in a space as tall as the content is relative to its width, so
            // strokes have the same width in both directions; the shader scales it back.
            float ratio = (float) contentHeight / contentWidth;
            GLES20.glUseProgram(program);
            // Example: 1280x720 content gives ratio 0.5625; a vertex y of 1 becomes 0.5625 in
            // scaled and returns to 1 here after multiplying by 1/0.5625.
            GLES20.glUniform2f(scaleHandle, 1f, 1f / ratio);
            // Every stroke is rebuilt into a mesh each frame from its accumulated vertices; only
            // newly arrived points are smoothed.
            for (StrokeBuffer stroke : strokes) {
                smooth(stroke);
                drawStroke(stroke, ratio);
            }
            EGL14.eglSwapBuffers(display, eglSurface);
        }

        /**
         * Moves the stroke's pending points into vertices, sampling each smoothed segment as a
         * curve through its control points.
         */
        private void smooth(StrokeBuffer stroke) {
            // Appends to the stroke's own vertex list, so samples made in earlier frames are kept
            // and not recomputed.
            List<Vec2f> vertices = stroke.getVertices();
            while (stroke.canSmooth()) {
                int count = stroke.smoothPoints(controlPoints);
                // A zero count ends the loop even if canSmooth still reports true, so a frame
                // cannot spin here.
                if (count == 0) {
                    break;
                }
                Vec2f[] p = new Vec2f[count];
                for (int i = 0; i < count; i++) {
                    p[i] = controlPoints[i].toVertex(1f);
                }
                // Two control points make a straight segment sampled once; three or four make a
                // quadratic or cubic curve sampled at eight steps.
                int steps = count == 2 ? 1 : CURVE_STEPS;
                // Once the list has vertices t = 0 is skipped, so the first batch adds steps + 1
                // samples and each later batch adds steps; e.g. two four-point batches add 9 then
                // 8.
                for (int s = vertices.isEmpty() ? 0 : 1; s <= steps; s++) {
                    vertices.add(curvePoint(p, (float) s / steps));
                }
            }
            // A finished stroke of a single point is drawn as a dot.
            BoardPoint last = stroke.getLastPoint();
            if (vertices.isEmpty() && stroke.isStarted() && last != null) {
                vertices.add(last.toVertex(1f));
            }
        }

        private Vec2f curvePoint(Vec2f[] p, float t) {
            float u = 1f - t;
            // Bernstein weights: cubic for four points, quadratic for three, a straight blend
            // otherwise; at t = 0.5 the cubic weights are 0.125, 0.375, 0.375, 0.125.
            if (p.length == 4) {
                float a = u * u * u;
                float b = 3 * u * u * t;
                float c = 3 * u * t * t;
                float d = t * t * t;
                return new Vec2f(a * p[0].x + b * p[1].x + c * p[2].x + d * p[3].x,
                        a * p[0].y + b * p[1].y + c * p[2].y + d * p[3].y);
            } else if (p.length == 3) {
                float a = u * u;
                float b = 2 * u * t;
                float c = t * t;
                return new Vec2f(a * p[0].x + b * p[1].x + c * p[2].x, a * p[0].y + b * p[1].y + c * p[2].y);
            }
            return new Vec2f(u * p[0].x + t * p[1].x, u * p[0].y + t * p[1].y);
        }

        private void drawStroke(StrokeBuffer stroke, float ratio) {
            List<Vec2f> vertices = stroke.getVertices();
            int count = vertices.size();
            if (count == 0) {
                return;
            }
            // Board width 1000 spans 2 in vertex space, so this is half the line width.
            MeshBuilder mesh = new MeshBuilder(count, stroke.getLineWidth() / 1000f);
            float[] color = stroke.getColor();
            Vec2f previous = scaled(vertices.get(0), ratio);
            // Joints and segments alternate, so n points give n hexagons and at most n - 1 quads,
            // 6n + 4(n - 1) vertices at most.
            int next = addJoint(mesh, previous, color, 0);
            for (int i = 1; i < count; i++) {
                Vec2f point = scaled(vertices.get(i), ratio);
                // Indices continue from the returned base; a zero-length segment adds nothing and
                // leaves the base unchanged.
                next = addSegment(mesh, previous, point, color, next);
                next = addJoint(mesh, point, color, next);
                previous = point;
            }
            // Example: 10 points need at most 96 vertices and 174 indices, and ensureCapacity
            // reserves 180 and 432.
            ensureCapacity(count);
            vertexBuffer.clear();
            colorBuffer.clear();
            indexBuffer.clear();
            mesh.writeTo(vertexBuffer, colorBuffer, indexBuffer);
            // Read before rewinding, since the index buffer's position after writeTo is taken as
            // the number of indices to draw.
            int indexCount = indexBuffer.position();
            vertexBuffer.position(0);
            colorBuffer.position(0);
            indexBuffer.position(0);
            // Three floats per vertex are read although the shader uses only x and y.
            GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer);
            GLES20.glEnableVertexAttribArray(positionHandle);
            GLES20.glVertexAttribPointer(colorHandle, 4, GLES20.GL_FLOAT, false, 0, colorBuffer);
            GLES20.glEnableVertexAttribArray(colorHandle);
            // Unsigned short indices keep one stroke's mesh under 65536 vertices, roughly 6500
            // points at ten vertices each.
            GLES20.glDrawElements(GLES20.GL_TRIANGLES, indexCount, GLES20.GL_UNSIGNED_SHORT, indexBuffer);
        }

        private Vec2f scaled(Vec2f vertex, float ratio) {
            // Compresses y by the content ratio so that, once the shader stretches y back by
            // 1/ratio, a joint stays round and widths match in both directions.
            return new Vec2f(vertex.x, vertex.y * ratio);
        }

        /**
         * A hexagon around the point, 6 vertices and 4 triangles. Returns the next vertex index.
         */
        private int addJoint(MeshBuilder mesh, Vec2f center, float[] color, int base) {
            // The hexagon's radius is half the line width, so joints match the thickness of the
            // segments.
            float radius = mesh.getWidth();
            for (int i = 0; i < 6; i++) {
                double angle = Math.PI / 3 * i;
                mesh.addVertex(new Vec2f(center.x + radius * (float) Math.cos(angle),
                        center.y + radius * (float) Math.sin(angle)));
                mesh.addColor(color);
            }
            // A fan from the first vertex: triangles (0,1,2), (0,2,3), (0,3,4) and (0,4,5) cover
            // the hexagon.
            for (int i = 1; i < 5; i++) {
                mesh.addIndex((short) base);
                mesh.addIndex((short) (base + i));
                mesh.addIndex((short) (base + i + 1));
            }
            return base + 6;
        }

        /**
         * A quad of the line width from one point to the next, 4 vertices and 2 triangles.
         */
        private int addSegment(MeshBuilder mesh, Vec2f from, Vec2f to, float[] color, int base) {
            Vec2f direction = Vec2f.subtract(to, from);
            // Coincident points give a zero-length direction that cannot be normalised, so no quad
            // is added; the joint still covers the point.
            if (direction.dot(direction) == 0f) {
                return base;
            }
            direction.normalize();
            // Perpendicular to the segment and scaled to half the line width, so the quad spans
            // the full width.
            Vec2f normal = new Vec2f(-direction.y, direction.x);
            normal.scale(mesh.getWidth());
            mesh.addVertex(new Vec2f(from.x + normal.x, from.y + normal.y));
            mesh.addVertex(new Vec2f(from.x - normal.x, from.y - normal.y));
            mesh.addVertex(new Vec2f(to.x + normal.x, to.y + normal.y));
            mesh.addVertex(new Vec2f(to.x - normal.x, to.y - normal.y));
            for (int i = 0; i < 4; i++) {
                mesh.addColor(color);
            }
            // Triangles (0,1,2) and (1,3,2) split the quad along its diagonal.
            mesh.addIndex((short) base);
            mesh.addIndex((short) (base + 1));
            mesh.addIndex((short) (base + 2));
            mesh.addIndex((short) (base + 1));
            mesh.addIndex((short) (base + 3));
            mesh.addIndex((short) (base + 2));
            return base + 4;
        }

        /**
         * Room for the largest mesh MeshBuilder may hold for this many points.
         */
        private void ensureCapacity(int points) {
            // Ten vertices per point cover one hexagon and one quad, with 8 points of slack; 24
            // indices per point exceed the 18 a joint and segment use.
            int vertices = (points + 8) * 10;
            // Grows only, and the three buffers are replaced together, so checking the vertex
            // buffer alone is enough.
            if (vertexBuffer == null || vertexBuffer.capacity() < vertices * 3) {
                vertexBuffer = ByteBuffer.allocateDirect(vertices * 3 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
                colorBuffer = ByteBuffer.allocateDirect(vertices * 4 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
                indexBuffer = ByteBuffer.allocateDirect((points + 8) * 24 * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
            }
        }
    }
}
