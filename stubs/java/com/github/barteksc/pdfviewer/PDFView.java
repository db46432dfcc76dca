// Stand-in for android-pdf-viewer's PDFView: renders the default page with Apache PDFBox and draws it to the view's width.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.annotation.AnnotationFilter;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

public class PDFView extends View {

    private static final float RENDER_DPI = 100f;

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final RectF pageRect = new RectF();
    private Bitmap pageBitmap;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    /** Renders one page; an unreadable file or page ends in a RuntimeException. */
    private void load(File file, int page, String password, boolean annotationRendering) {
        try (PDDocument document = PDDocument.load(file, password != null ? password : "")) {
            PDFRenderer renderer = new PDFRenderer(document);
            if (!annotationRendering) {
                renderer.setAnnotationsFilter(new AnnotationFilter() {
                    @Override
                    public boolean accept(PDAnnotation annotation) {
                        return false;
                    }
                });
            }
            BufferedImage image = renderer.renderImageWithDPI(page, RENDER_DPI);
            int width = image.getWidth();
            int height = image.getHeight();
            int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
            pageBitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (IOException e) {
            throw new RuntimeException("Cannot render " + file, e);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.WHITE);
        if (pageBitmap != null) {
            float scale = (float) getWidth() / pageBitmap.getWidth();
            pageRect.set(0, 0, getWidth(), pageBitmap.getHeight() * scale);
            canvas.drawBitmap(pageBitmap, null, pageRect, bitmapPaint);
        }
    }

    /** The chained options of a load; the listeners and gesture options are accepted and not used. */
    public class Configurator {

        private final File file;
        private int defaultPage;
        private String password;
        private boolean annotationRendering;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator enableSwipe(boolean enableSwipe) {
            return this;
        }

        public Configurator swipeHorizontal(boolean swipeHorizontal) {
            return this;
        }

        public Configurator enableDoubletap(boolean enableDoubletap) {
            return this;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public Configurator onDraw(Object onDrawListener) {
            return this;
        }

        public Configurator onLoad(Object onLoadCompleteListener) {
            return this;
        }

        public Configurator onPageChange(Object onPageChangeListener) {
            return this;
        }

        public Configurator onPageScroll(Object onPageScrollListener) {
            return this;
        }

        public Configurator onError(Object onErrorListener) {
            return this;
        }

        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            this.annotationRendering = annotationRendering;
            return this;
        }

        public Configurator password(String password) {
            this.password = password;
            return this;
        }

        public Configurator scrollHandle(Object scrollHandle) {
            return this;
        }

        public void load() {
            // Decodes synchronously on the calling thread and renders only the default page,
            // unlike the library, which loads in a background task, shows every page and reports
            // completion and errors through the onLoad and onError listeners.
            PDFView.this.load(file, defaultPage, password, annotationRendering);
        }
    }
}
