/*
 * A finger-drawing view that stamps brush images into an offscreen bitmap, which can then be
 * saved, shared or combined with another view. ACTION_DOWN calls beginStroke to reset the stroke
 * state. Each ACTION_MOVE records a timed point and draws from the average of the latest points.
 * ACTION_UP calls endStroke, which may extend the stroke along its predicted path. Brush size
 * shrinks as speed rises, and each segment is filled with tinted stamps of hude. onSizeChanged
 * must run before any drawing, saving or setBack, because it creates the bitmap and canvas that
 * all of them use.
 */
package com.meldero.lineshodo;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Shader;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.zalraren.jsWaffle.WaffleActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;

public class DrawNoteView extends View
        implements View.OnTouchListener {

    private Paint paint;
    private Path path;
    private Bitmap bmp, keshi;
    private Canvas bmpCanvas;
    private Point oldpos = new Point(-1, -1);
    private MediaPlayer mp = null;
    private ImageView imageView;
    private LightingColorFilter filter22;
    private boolean drawFlag;
    // お絵描き設定
    private int selectColor;
    /**
     * Base brush size in pixels. draw scales it down with speed, but never below a tenth of this
     * value.
     */
    private int hutosa = 30;
    private boolean erase;
    private double prex;
    private double prey;
    private boolean first;

    private Bitmap back;
    private Bitmap matrix;
    double oldX = 0.0;
    double oldY = 0.0;
    private MatrixImageView iv;
    int timerObservable;
    int timerInterval = 1000;
    boolean isHandVisible = false;
    boolean isInStroke = false;
    boolean isLocked = false;
    /**
     * Divisor in the speed curve. With hutosa 30, the size is 30 - 33v/5, which reaches the floor
     * of 3 at about 4.1 pixels per millisecond.
     */
    double velocityPressureCoff = 5.0;
    /**
     * Number of copies of the predicted point that endStroke appends. This matches the 4 used in
     * getBufferedCurrentPosition, so the average then lands exactly on that point.
     */
    int bufferingSize = 4;		//あまりbufferingsizeを変えないほうがいい

    /**
     * The previous* fields and expectedNextPosition carry one segment's end state into the next
     * draw call. beginStroke resets them.
     */
    Position previousPosition = null;
    double previousBrushSize;
    double previousVelocity = 0;
    double previousDistance = 0;
    Position expectedNextPosition = null;
    double accelerate = 0;
    long strokeBeginTime;
    /**
     * Raw timed points of the current stroke. beginStroke creates it, so addStrokePosition depends
     * on an ACTION_DOWN having come first.
     */
    ArrayList strokeBuffer;

    // 筆・紙
    private Bitmap hude;
    private Paint mainPaint;


    public DrawNoteView(Context c) {
        super(c);

        setFocusable(true);

        // Decoded once here; drawStroke stamps this image for every brush dab.
        hude = BitmapFactory.decodeResource(c.getResources(), R.drawable.kasure3);
        mainPaint = new Paint();
    }

    public void setBack(Bitmap back, int sizes_w, int sizes_h) {
        this.back = back;
        Paint paint = new Paint();
        Shader s = new BitmapShader(this.back, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        paint.setShader(s);
        Rect src = new Rect(0, 0, back.getWidth(), back.getHeight());
        Rect dst = new Rect(0, 0, sizes_w, sizes_h);
        // The tiled fill covers the rectangle first, then drawBitmap stretches the whole source
        // over the same rectangle on top of it.
        bmpCanvas.drawRect(dst, paint);
        bmpCanvas.drawBitmap(back, src, dst, paint);
        invalidate();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Consumes events delivered through the listener without drawing; drawing is handled by
        // onTouchEvent.
        return true;
    }

    /**
     * Reads the digits right to left and multiplies the weight by 16 after each one, so "1F" gives
     * 15*1 + 1*16 = 31. Only 0-9 and uppercase A-F add value; any other character adds nothing but
     * still advances the weight, so "1f" gives 16.
     */
    public int HexToInt(String hexStr) {
        int value = 0;
        int wt = 1;
        char[] s = hexStr.toCharArray();
        for (int i = hexStr.length() - 1; i > -1; i--) {
            switch (s[i]) {
                case '0':
                    value += wt * 0;
                    break;
                case '1':
                    value += wt * 1;
                    break;
                case '2':
                    value += wt * 2;
                    break;
                case '3':
                    value += wt * 3;
                    break;
                case '4':
                    value += wt * 4;
                    break;
                case '5':
                    value += wt * 5;
                    break;
                case '6':
                    value += wt * 6;
                    break;
                case '7':
                    value += wt * 7;
                    break;
                case '8':
                    value += wt * 8;
                    break;
                case '9':
                    value += wt * 9;
                    break;
                case 'A':
                    value += wt * 10;
                    break;
                case 'B':
                    value += wt * 11;
                    break;
                case 'C':
                    value += wt * 12;
                    break;
                case 'D':
                    value += wt * 13;
                    break;
                case 'E':
                    value += wt * 14;
                    break;
                case 'F':
                    value += wt * 15;
                    break;
            }
            wt = wt * 16;
        }
        return value;
    }

    public void setColor(int color) {
        selectColor = color;
        erase = false;
    }

    public void eraser() {
        // Erasing stamps white, so erased areas become opaque white rather than transparent.
        selectColor = Color.parseColor("#ffffff");
        hutosa = 30;
        erase = true;
    }

    public void clearDrawList() {
        // 画面をクリア
        bmpCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        invalidate();
    }

    /**
     * Writes the drawing as a PNG and starts an ACTION_SEND activity that points at the file. The
     * internal files directory is used when external storage isn't mounted. A failure in writing
     * or starting the activity shows an alert instead.
     */
    public void sendFile(WaffleActivity act) {
        File fout;
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            fout = getContext().getFilesDir();
        } else {
            fout = new File("/sdcard/kanji/");
            fout.mkdirs();
        }
        Date d = new Date();
        String fname = fout.getAbsolutePath() + "/";
        // The name is fixed, so each send overwrites the previous temporary file.
        fname += "tmp.png";
        Log.e("fname", fname);
        try (FileOutputStream out = new FileOutputStream(fname)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);

            out.flush();
            out.close();
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/png");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + fname));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            act.startActivity(intent);
        } catch (Exception e) {
            AlertDialog.Builder ab = new AlertDialog.Builder(act);
            ab.setMessage("送信できませんでした。");
            ab.setPositiveButton("OK", null);
            ab.show();
        }

    }

    public void sendPuzzle(WaffleActivity act) {
        PackageManager packageManager = act.getPackageManager();
        try {
            // Throws when the package isn't installed, which jumps to the catch and offers its
            // store page. A failure to write or launch ends in the same dialog.
            packageManager.getApplicationInfo("com.meldero.jigsaw", 0);
            File fout;
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                fout = getContext().getFilesDir();
            } else {
                fout = new File("/sdcard/kanji/");
                fout.mkdirs();
            }
            Date d = new Date();
            String fname = fout.getAbsolutePath() + "/";
            fname += "tmp.png";
            Log.e("fname", fname);
            try (FileOutputStream out = new FileOutputStream(fname)) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);

                out.flush();
                out.close();
            }
            Intent it = new Intent();
            it.setClassName("com.meldero.jigsaw", "com.meldero.jigsaw.jigsaw");
            it.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + fname));

            it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            act.startActivity(it);
        } catch (Exception e) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(act);
            alertDialogBuilder.setTitle("アラート");
            alertDialogBuilder.setMessage("「ジグソーパズル」アプリが必要です。Google Playサイトへ遷移しますか？");
            // Yesボタンがクリックされたときの処理
            alertDialogBuilder.setPositiveButton("はい", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Uri uri = Uri.parse("market://details?id=com.meldero.jigsaw");
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    act.startActivity(it);
                }
            });
            // NOボタンがクリックされたときの処理
            alertDialogBuilder.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            // バックキーでキャンセルできるようにする
            alertDialogBuilder.setCancelable(true);
            // 表示する
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }

    /** Returns whether the picture was written. */
    public boolean saveToFile() {
        File fout;
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            fout = getContext().getFilesDir();
        } else {
            fout = new File("/sdcard/DrawNoteK/");
            fout.mkdirs();
        }
        Date d = new Date();
        String fname = fout.getAbsolutePath() + "/";
        // Date counts years from 1900 and months from 0, so the offsets give names of the form
        // yyyyMMdd-HHmmss.png.
        fname += String.format("%4d%02d%02d-%02d%02d%02d.png",
                d.getYear() + 1900, d.getMonth() + 1, d.getDate(),
                d.getHours(), d.getMinutes(), d.getSeconds());
        Log.e("fname", fname);
        try (FileOutputStream out = new FileOutputStream(fname)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);

            out.flush();
            out.close();
            Context context = this.getContext();
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
            // Wallpaper errors are swallowed, so the method still returns true once the PNG has
            // been written.
            try {
                context.clearWallpaper();   //requires android.permission.SET_WALLPAPER
                wallpaperManager.clear();

                wallpaperManager.setBitmap(bmp);
            } catch (Exception e) {
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public void makeWall(WaffleActivity act, int sizes_w, int sizes_h) {
        // Bundles the target size, this view and the drawing bitmap into a Param for SetWallTask.
        // An exception while starting the task is ignored.
        Param param = new Param();
        param.setsizes_w(sizes_w);
        param.setsizes_h(sizes_h);
        param.setDrawNoteView(this);
        param.setBitmap(bmp);
        try {
            SetWallTask task = new SetWallTask(act);
            task.execute(param);
        } catch (Exception e) {
        }
    }

    public void saveFile2(WaffleActivity act, int sizes_w, int sizes_h) {
        // Same bundling as makeWall, but the Param is handed to saveImgTask.
        Param param = new Param();
        param.setsizes_w(sizes_w);
        param.setsizes_h(sizes_h);
        param.setDrawNoteView(this);
        param.setBitmap(bmp);
        try {
            saveImgTask task = new saveImgTask(act);
            task.execute(param);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new bitmap starts fully transparent, and each resize discards the previous drawing.
        bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888); // ビットマップ作成
        bmpCanvas = new Canvas(bmp); // キャンバスにビットマップ付与
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bmp, 0, 0, null);
    }

    /**
     * Euclidean distance: (0,0) to (3,4) gives sqrt(9 + 16) = 5.
     */
    public double getDistance(final double x1, final double y1, final double x2, final double y2) {
        final double dx = Math.pow((x1 - x2), 2);
        final double dy = Math.pow((y1 - y2), 2);
        final double distance = Math.sqrt(dx + dy);
        return distance;
    }

    public void setHUTOSA(int hutosa) {
        this.hutosa = hutosa;
    }

    public int getHUTOSA() {
        return this.hutosa;
    }

    public void beginStroke() {
        if (!this.isLocked) {

            // Finishing any open stroke first lets it get its extension before the shared state is
            // reset.
            this.endStroke();

            this.isInStroke = true;
            this.strokeBeginTime = System.currentTimeMillis();
            this.strokeBuffer = new ArrayList();
            this.previousPosition = null;
            this.previousBrushSize = 0;
            this.previousVelocity = 0;
            this.previousDistance = 0;
            this.expectedNextPosition = null;
            this.accelerate = 0;
        }
    }

    public void addStrokePosition(double x, double y) {
        if (!this.isLocked) {
            //bufferingSizeでバッファリング
            Position pos = new Position(x, y, System.currentTimeMillis() - strokeBeginTime);
            this.strokeBuffer.add(pos);
            draw(false);
        }
    }

    /**
     * Averages the last min(4, size) points to smooth the pointer path, returning null for an
     * empty buffer. For example, x values 10, 20, 30 and 40 average to 25, so the drawn line
     * trails the finger slightly.
     */
    public Position getBufferedCurrentPosition() {
        Position pos = new Position(0.0, 0.0, 0.0);
        int bufferingSize = Math.min(4, this.strokeBuffer.size());

        if (bufferingSize != 0) {
            Position p;
            for (int i = 1; i < (bufferingSize + 1); i++) {
                p = (Position) this.strokeBuffer.get(this.strokeBuffer.size() - i);
                pos.x += p.x;
                pos.y += p.y;
                pos.t += p.t;
            }
            pos.x /= bufferingSize;
            pos.y /= bufferingSize;
            pos.t /= bufferingSize;

            return pos;
        } else {
            return null;
        }
    }

    /**
     * Linear interpolation: 0 gives p0, 1 gives p1, and values above 1 extrapolate past p1. The
     * result always has time 0.
     */
    public Position getInterpolatedPos(Position p0, Position p1, double moveLen) {
        final double x = p0.x + (p1.x - p0.x) * moveLen;
        final double y = p0.y + (p1.y - p0.y) * moveLen;
        final Position pos = new Position(x, y, 0.0);

        return pos;
    }

    public void drawStroke(Position startPos, Position endPos, double brushSize, double distance, double velocity) {
        final double brushMargin = 1.0;
        final double brushDensity = 1.0;
        final double jitterWhenFast = 1.2;
        final double angleRange = 0.2;
        final double maxJitterWhenFast = 1.0;

        // Stamps are spaced about one pixel apart: a 50-pixel segment gives a step of 0.02 and
        // about 50 iterations. With distance 0 the step is infinite, so only t = 0 runs before the
        // break below.
        double timeStep = brushMargin / distance;

        timeStep *= brushDensity;
        double brushSizeDelta = brushSize - this.previousBrushSize;
        double angle = Math.atan2(endPos.y - startPos.y, endPos.x - startPos.x);


        double vjit = Math.random() * maxJitterWhenFast;

        for (double t = 0; t < 1; t += timeStep) {
            // Size ramps linearly from the previous segment's size to this one's, so width changes
            // smoothly along the stroke.
            double brushSizeCur = this.previousBrushSize + brushSizeDelta * t;
            Position pos = getInterpolatedPos(startPos, endPos, t);

            // Roughly 80% of steps stamp. Skipped steps give the stroke a broken texture.
            if (Math.random() > angleRange) {
                final double s = (Math.random() > 0.5) ? 1 : -1;
                // The offset has a random sign and a size up to 1.2 pixels. It is added equally to
                // x and y, so the jitter runs along the diagonal.
                vjit = s * (Math.random() * jitterWhenFast);
                // 筆画像をスタンプ描画
                int n = 1;
                for (int i = 0; i < n; i++) {

                    // Centres the square stamp on the point: at (100,100) with size 30, the stamp
                    // covers (85,85) to (115,115).
                    double px = pos.x - (brushSizeCur / 2) + vjit;
                    double py = pos.y - (brushSizeCur / 2) + vjit;
                    int w = hude.getWidth();
                    int h = hude.getHeight();
                    Rect src = new Rect(0, 0, w, h);
                    Rect dst = new Rect((int) px, (int) py,
                            (int) px + (int) brushSizeCur * n,
                            (int) py + (int) brushSizeCur * n);

                    Paint p = new Paint();
                    // A multiply of 0xffffff leaves each channel as it is, and the add term raises
                    // it by selectColor, capped at 255. Black stamp pixels therefore take
                    // selectColor, white ones stay white, and alpha passes through.
                    LightingColorFilter tint = new LightingColorFilter(
							  /* 乗算 */ 0xffffff, 
							  /* 加算 */ this.selectColor);
                    p.setFilterBitmap(true);
                    p.setColorFilter(tint);
                    bmpCanvas.drawBitmap(hude, src, dst, p);
                }
            }
            if (distance == 0) break;
        }
    }

    public void endStroke() {
        if (!this.isLocked) {
            if (this.isInStroke) {
                this.isInStroke = false;
                // A speed ratio above 1 means the stroke was speeding up when it ended. Because
                // that needs a nonzero previous velocity and therefore a nonzero distance, the
                // divisor below is never zero.
                if (this.accelerate > 1) {
                    //bufferingSizeだけ延長
                    Position pos = new Position(this.expectedNextPosition.x,
                            this.expectedNextPosition.y,
                            this.accelerate / (this.previousDistance * this.previousVelocity) + this.previousPosition.t);
                    // With every averaged slot holding the predicted point, the final draw extends
                    // the stroke to exactly that point.
                    for (int i = 0, n = this.bufferingSize; i < n; i++) {
                        this.strokeBuffer.add(pos);
                    }

                    this.draw(true);
                }
            }
        }
    }

    public double curve(double t, double b, double c, double d) {
        // Straight-line falloff from b at t = 0 by c over d. For example, 30 - 33*1/5 = 23.4 at
        // speed 1.
        return c * t / d + b;
    }

    public void draw(boolean isEnding) {

        Position pos = this.getBufferedCurrentPosition();

        if (pos != null) {
            if (this.previousPosition == null) {
                // The first call of a stroke starts its segment at the current point, so the
                // distance is 0 and drawStroke runs only once.
                this.previousPosition = pos;
            }

            double t = pos.t - this.previousPosition.t;
            double distance = this.getDistance(pos.x, pos.y, this.previousPosition.x, this.previousPosition.y);
            // Speed is in pixels per millisecond. The max guards against dividing by zero when two
            // averages share a timestamp.
            double velocity = distance / Math.max(1, t);
            // Ratio of this speed to the last one; it is 0 on the first segment, so no extension
            // is predicted yet.
            final double r = (this.previousVelocity == 0) ? 0 : velocity / this.previousVelocity;
            final double minBrushSize = this.hutosa * 0.1;
            double brushSize = this.hutosa;
            final double sizeBySpeed = curve(velocity,
                    this.hutosa,
                    (-1 * this.hutosa) - minBrushSize,
                    this.velocityPressureCoff);
            double newBrushSize = Math.max(minBrushSize, sizeBySpeed);
            brushSize = newBrushSize;
            pos.setS(brushSize);
            this.drawStroke(this.previousPosition, pos, brushSize, distance, velocity);

            this.accelerate = r;
            // Predicts the next point by carrying the segment past pos in proportion to the
            // acceleration. With r = 1.5, the point lies 2.5 times the segment length from
            // previousPosition.
            this.expectedNextPosition = this.getInterpolatedPos(this.previousPosition, pos, 1 + this.accelerate);
            this.previousPosition = pos;
            this.previousBrushSize = brushSize;
            this.previousVelocity = velocity;
            this.previousDistance = distance;

        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 指定位置
        Point cur = new Point((int) event.getX(), (int) event.getY());
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            drawFlag = true;
            this.oldX = cur.x;
            this.oldY = cur.y;
            beginStroke();
        }
        // ドラッグ時
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (drawFlag) {
                addStrokePosition(cur.x, cur.y);
                this.oldX = cur.x;
                this.oldY = cur.y;
            }
        }
        // ドラッグ終了後
        if (event.getAction() == MotionEvent.ACTION_UP) {
            drawFlag = false;
            this.oldX = cur.x;
            this.oldY = cur.y;
            endStroke();
        }
        // Redraws after every event so new stamps appear during the drag.
        invalidate();

        return true;
    }

    public void gosei(MatrixImageView mv) {
        // Turning the cache off and on again forces a fresh capture of the other view's current
        // contents.
        mv.setDrawingCacheEnabled(false);
        mv.setDrawingCacheEnabled(true);
        Bitmap bitmap0 = Bitmap.createBitmap(mv.getDrawingCache());
        Paint p = new Paint();
        //アンチエイリアシングをオン。
        p.setAntiAlias(true);
        // Draws the captured image at the origin, on top of the existing drawing.
        bmpCanvas.drawBitmap(bitmap0, 0, 0, p);
        invalidate();
    }
}
