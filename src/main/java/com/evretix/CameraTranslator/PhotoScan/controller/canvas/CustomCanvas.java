/*
 * Draws a translucent red finger stroke over a set of text boxes and selects each box the finger
 * passes through. Box outlines come from textBlocks and the addH offset, which a caller supplies
 * through the static onReDraw hook set by the attribute constructor. Every touch event runs the
 * point-in-polygon test in contains, which adds hit boxes to selectedIndexes, joins their
 * descriptions in index order and reports them through FragmentDetectPhotoScan.onGetText. Lifting
 * the finger reports the stored textTran through onGetTran. onDraw repaints the strokes, then all
 * boxes, then the selected boxes on top.
 */
package com.evretix.CameraTranslator.PhotoScan.controller.canvas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evretix.CameraTranslator.PhotoScan.R;
import com.evretix.CameraTranslator.PhotoScan.controller.listener.OnReDraw;
import com.evretix.CameraTranslator.PhotoScan.model.Point;
import com.evretix.CameraTranslator.PhotoScan.model.ToaDoDiem;
import com.evretix.CameraTranslator.PhotoScan.view.fragment.main.FragmentDetectPhotoScan;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CustomCanvas extends View {

    /**
     * Joined text of the current selection; it is static, so every instance shares it. It is
     * cleared on each touch down and passed on at touch up.
     */
    public static String textTran;

    private Bitmap bitmap;
    private Canvas bitmapCanvas;
    private Paint strokePaint;

    private List<Point> textBlocks = new ArrayList<>();
    /**
     * Indexes into textBlocks of the boxes hit during the current stroke, kept without duplicates
     * and sorted ascending by contains. They must stay valid for textBlocks, because onDraw and
     * contains look them up there.
     */
    private List<Integer> selectedIndexes = new ArrayList<>();

    private Paint notDetectedPaint;
    private Paint detectedPaint;
    private Context context;

    /**
     * Last accepted touch point; extendPath measures its 4 px threshold from here and finishPath
     * ends the stroke here.
     */
    private float lastX;
    private float lastY;

    private Path currentPath;
    private ArrayList<Path> completedPaths = new ArrayList<>();
    private ArrayList<Path> undonePaths = new ArrayList<>();
    private Canvas currentCanvas;


    /**
     * Vertical offset added to every box y coordinate, both when drawing and when hit testing, so
     * outlines and hits line up.
     */
    public int addH;

    /**
     * Set only by the two-argument constructor, which is the one Android uses when the view is
     * inflated from layout XML.
     */
    public static OnReDraw onReDraw;

    //code ve  hinh canh translate

    public CustomCanvas(Context context) {
        super(context);
        this.context = context;
        initPaints();
        currentPath = new Path();
    }

    public CustomCanvas(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaints();
        currentPath = new Path();
        onReDraw = new OnReDraw() {
            @Override
            public void reDraw(List<Point> textBlocks, int addH) {
                // Copies the entries into the canvas's own list; invalidate then schedules onDraw
                // with the new boxes and offset.
                CustomCanvas.this.textBlocks.clear();
                CustomCanvas.this.textBlocks.addAll(textBlocks);
                CustomCanvas.this.addH = addH;
                CustomCanvas.this.invalidate();
            }
        };


    }

    public CustomCanvas(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initPaints();
        currentPath = new Path();
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Released with the view, so the static field does not keep its screen alive.
        onReDraw = null;
    }

    private void initPaints() {
        setFocusable(true);
        setFocusableInTouchMode(true);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setColor(0xFFFF0000);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeWidth(50);
        // Set after the color, so this alpha of 100 out of 255 replaces the opaque alpha of
        // 0xFFFF0000 and strokes stay see-through over the image.
        strokePaint.setAlpha(100);

        notDetectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        notDetectedPaint.setColor(this.getResources().getColor(R.color.colornotdetect));
        notDetectedPaint.setStrokeWidth(4);

        detectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        detectedPaint.setColor(this.getResources().getColor(R.color.colordetect));
        // Selected boxes use twice the width of unselected ones, so their outline covers the
        // thinner one drawn underneath.
        detectedPaint.setStrokeWidth(8);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new bitmap is made for every size and finishPath draws into it, so strokes drawn
        // before a resize are not carried over.
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmapCanvas = new Canvas(bitmap);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        currentCanvas = canvas;
        for (Path p : completedPaths) {
            canvas.drawPath(p, strokePaint);
        }
        canvas.drawPath(currentPath, strokePaint);

        if (textBlocks.size() != 0 && textBlocks != null) {
            for (int i = 0; i < textBlocks.size(); i++) {
                drawTextBox(canvas, i, notDetectedPaint);
            }
        }

        if (selectedIndexes.size() != 0 && selectedIndexes != null && textBlocks.size() != 0 && textBlocks != null) {

            // Selected boxes are drawn after all boxes, so the highlight lies on top.
            for (int i = 0; i < selectedIndexes.size(); i++) {
                drawTextBox(canvas, selectedIndexes.get(i), detectedPaint);
            }
        }

    }

    private void drawTextBox(Canvas canvas, int i, Paint paint) {
        // Each vertex is pushed 4 px outward according to its index and moved down by addH; for
        // example, vertex 0 at (100, 50) with addH 20 becomes (96, 66). Each box needs at least
        // four vertices, and contains repeats these same numbers so the hit area matches the
        // outline.
        int x11 = textBlocks.get(i).getBoundingPoly().getVertices().get(0).getX() - 4;
        int y11 = textBlocks.get(i).getBoundingPoly().getVertices().get(0).getY() + addH - 4;
        int x21 = textBlocks.get(i).getBoundingPoly().getVertices().get(1).getX() + 4;
        int y21 = textBlocks.get(i).getBoundingPoly().getVertices().get(1).getY() + addH - 4;
        int x31 = textBlocks.get(i).getBoundingPoly().getVertices().get(2).getX() + 4;
        int y31 = textBlocks.get(i).getBoundingPoly().getVertices().get(2).getY() + addH + 4;
        int x41 = textBlocks.get(i).getBoundingPoly().getVertices().get(3).getX() - 4;
        int y41 = textBlocks.get(i).getBoundingPoly().getVertices().get(3).getY() + addH + 4;


        canvas.drawLine(x11, y11, x21, y21, paint);
        canvas.drawLine(x21, y21, x31, y31, paint);
        canvas.drawLine(x31, y31, x41, y41, paint);
        canvas.drawLine(x41, y41, x11, y11, paint);
    }


    private void startPath(float x, float y) {
        // Starting a stroke drops the undone list and restarts currentPath, so only the latest
        // stroke is held.
        undonePaths.clear();
        currentPath.reset();
        currentPath.moveTo(x, y);
        lastX = x;
        lastY = y;
    }

    private void extendPath(float x, float y) {
        float dx = Math.abs(x - lastX);
        float dy = Math.abs(y - lastY);
        // Moves under 4 px on both axes are ignored. A kept move adds a curve with the last point
        // as control, ending at the midpoint: last (10, 10) and touch (20, 14) give quadTo(10, 10,
        // 15, 12).
        if (dx >= 4 || dy >= 4) {
            currentPath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
            lastX = x;
            lastY = y;
        }
    }

    private void finishPath() {
        // Closes the stroke at the last accepted point, which the midpoint curves stop short of.
        // This needs onSizeChanged to have created bitmapCanvas.
        currentPath.lineTo(lastX, lastY);
        bitmapCanvas.drawPath(currentPath, strokePaint);
    }

    public void onClickUndo() {
        if (completedPaths.size() > 0) {
            // Moves the newest completed path to undonePaths.
            undonePaths.add(completedPaths.remove(completedPaths.size() - 1));
            invalidate();
        }

        // The selection is cleared even when no path was undone.
        selectedIndexes.clear();

    }


    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        float x = event.getX();
        float y = event.getY();
        // Hit testing runs on every action before the switch, so the selection grows along the
        // whole stroke.
        contains(new android.graphics.Point((int) x, (int) y));

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Starts a fresh selection: textTran and, through onClickUndo, selectedIndexes are
                // reset.
                textTran = "";
                onClickUndo();
                startPath(x, y);
                invalidate();
                return true;

            case MotionEvent.ACTION_MOVE:
                extendPath(x, y);
                invalidate();
                return true;

            case MotionEvent.ACTION_UP:
                finishPath();
                invalidate();
                // Sends the text collected during the stroke; this is skipped when no listener is
                // set.
                if (FragmentDetectPhotoScan.onGetTran != null) {
                    FragmentDetectPhotoScan.onGetTran.getTrans(textTran);
                }
                return true;
        }

        // Other actions are consumed too.
        return true;
    }


    public void contains(android.graphics.Point touchPoint) {

        for (int i = 0; i < textBlocks.size(); i++) {

            android.graphics.Point[] polygon = new android.graphics.Point[]{
                    new android.graphics.Point(textBlocks.get(i).getBoundingPoly().getVertices().get(0).getX() - 4,
                            textBlocks.get(i).getBoundingPoly().getVertices().get(0).getY() + addH - 4),
                    new android.graphics.Point(textBlocks.get(i).getBoundingPoly().getVertices().get(1).getX() + 4,
                            textBlocks.get(i).getBoundingPoly().getVertices().get(1).getY() + addH - 4),
                    new android.graphics.Point(textBlocks.get(i).getBoundingPoly().getVertices().get(2).getX() + 4,
                            textBlocks.get(i).getBoundingPoly().getVertices().get(2).getY() + addH + 4),
                    new android.graphics.Point(textBlocks.get(i).getBoundingPoly().getVertices().get(3).getX() - 4,
                            textBlocks.get(i).getBoundingPoly().getVertices().get(3).getY() + addH + 4)};

            // ray casting: the touch point is inside when the crossing count is odd
            int count = 0;
            // Walks each edge from vertex z to vertex w. The first test keeps only edges that
            // straddle the touch y, which also ensures the divisor polygon[z].y - polygon[w].y is
            // never zero. The second test checks that the edge's x at that height lies right of
            // the touch.
            for (int w = 0, z = polygon.length - 1; w < polygon.length; z = w++) {
                if ((polygon[w].y > touchPoint.y) != (polygon[z].y > touchPoint.y) && (touchPoint.x <
                        (polygon[z].x - polygon[w].x) * (touchPoint.y - polygon[w].y) / (polygon[z].y - polygon[w].y) + polygon[w].x)) {
                    // The ~ operator flips count between 0 and -1, so it is nonzero after an odd
                    // number of crossings.
                    count = ~count;
                }
            }

            if (count != 0) {
                int found = 0;
                // A linear scan keeps each index at most once.
                for (int w = 0; w < selectedIndexes.size(); w++) {
                    if (selectedIndexes.get(w).equals(i)) {
                        found = 1;
                    }
                }

                if (found == 0) {
                    selectedIndexes.add(i);
                }

            }
        }
        // Sorting makes the text follow textBlocks order rather than the order the boxes were
        // touched.
        Collections.sort(selectedIndexes);
        // The text is built only when a listener exists; otherwise textTran keeps its previous
        // value.
        if (FragmentDetectPhotoScan.onGetText != null) {
            String text = "";
            for (int f = 0; f < selectedIndexes.size(); f++) {
                // Each description gets a leading space: "Hello" and "world" give " Hello world".
                text += " " + textBlocks.get(selectedIndexes.get(f)).getDescription();
            }
            textTran = text;
            FragmentDetectPhotoScan.onGetText.getText(text);
        }

    }
}
