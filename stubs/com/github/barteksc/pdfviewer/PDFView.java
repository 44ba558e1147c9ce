/*
 * Stand-in for android-pdf-viewer's com.github.barteksc.pdfviewer.PDFView and its Configurator
 * (the library and its native PDF engine aren't served). A plain renderer: load() opens the file
 * with Android's PdfRenderer, reports the page count to the load listener and shows one page at a
 * time as an image; a fling (vertical, or horizontal with swipeHorizontal) turns the page and
 * reports it to the page-change listener, a double tap zooms in and out. A file that can't be read
 * is reported to the error listener. Where PdfRenderer itself can't run (its native engine is
 * absent on the JVM under Robolectric), the pages are counted from the file's page objects and
 * none is drawn.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.github.barteksc.pdfviewer.link.LinkHandler;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Only one rendered page is shown at a time, in an ImageView, where the library scrolls
 * continuously through all pages. Fling and double tap are the only gestures: there is no pinch
 * zoom, and a zoomed page can't be dragged.
 */
public class PDFView extends RelativeLayout {

    private static final Pattern PAGE_OBJECT = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final Pattern PAGE_COUNT = Pattern.compile("/Count\\s+(\\d+)");

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ImageView pageView;
    private final GestureDetector gestureDetector;
    private Configurator config;
    private ParcelFileDescriptor descriptor;
    private PdfRenderer renderer;
    private int pageCount;
    private int currentPage;
    private boolean zoomed;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pageView = new ImageView(context);
        pageView.setAdjustViewBounds(true);
        pageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(pageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (config == null || !config.enableSwipe || e1 == null) {
                    return false;
                }
                float delta = config.swipeHorizontal ? e2.getX() - e1.getX() : e2.getY() - e1.getY();
                jumpTo(delta < 0 ? currentPage + 1 : currentPage - 1);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (config == null || !config.enableDoubletap) {
                    return false;
                }
                zoomed = !zoomed;
                // Double tap toggles a fixed 2x scale of the whole image about its centre, where
                // the library zooms in steps around the tapped point.
                pageView.setScaleX(zoomed ? 2f : 1f);
                pageView.setScaleY(zoomed ? 2f : 1f);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    private void load(Configurator configurator) {
        recycle();
        config = configurator;
        currentPage = 0;
        zoomed = false;
        pageView.setScaleX(1f);
        pageView.setScaleY(1f);
        // spacing becomes padding above and below the single page, where the library uses it as a
        // gap between pages.
        pageView.setPadding(0, dp(config.spacing), 0, dp(config.spacing));
        Throwable rendererError = null;
        try {
            descriptor = ParcelFileDescriptor.open(config.file, ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(descriptor);
            pageCount = renderer.getPageCount();
        } catch (Throwable t) {
            rendererError = t;
            recycle();
        }
        if (renderer == null) {
            // PdfRenderer refused the file or can't run here: count the pages from the file.
            try {
                pageCount = countPages(config.file);
            } catch (IOException e) {
                pageCount = 0;
            }
            if (pageCount <= 0) {
                final Throwable error = rendererError != null ? rendererError : new IOException("No pages in " + config.file);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (config.onErrorListener != null) {
                            config.onErrorListener.onError(error);
                        }
                    }
                });
                return;
            }
        }
        final int count = pageCount;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (config.onLoadCompleteListener != null) {
                    config.onLoadCompleteListener.loadComplete(count);
                }
            }
        });
        jumpTo(config.defaultPage);
    }

    private void jumpTo(int page) {
        if (pageCount <= 0) {
            return;
        }
        currentPage = Math.max(0, Math.min(page, pageCount - 1));
        showPage(currentPage);
        final int shown = currentPage;
        final int count = pageCount;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (config.onPageChangeListener != null) {
                    config.onPageChangeListener.onPageChanged(shown, count);
                }
            }
        });
    }

    private void showPage(int index) {
        if (renderer == null) {
            return;
        }
        try (PdfRenderer.Page page = renderer.openPage(index)) {
            int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
            int height = Math.max(1, width * page.getHeight() / Math.max(1, page.getWidth()));
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            pageView.setImageBitmap(bitmap);
        } catch (RuntimeException e) {
            pageView.setImageBitmap(null);
        }
    }

    private void recycle() {
        if (renderer != null) {
            renderer.close();
            renderer = null;
        }
        if (descriptor != null) {
            try {
                descriptor.close();
            } catch (IOException ignored) {
            }
            descriptor = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        recycle();
        super.onDetachedFromWindow();
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /** Page objects of a PDF file, or else the largest page-tree count in it; 0 when not a PDF. */
    private static int countPages(File file) throws IOException {
        byte[] bytes = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
        }
        String text = new String(bytes, StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF-")) {
            return 0;
        }
        int pages = 0;
        Matcher pageMatcher = PAGE_OBJECT.matcher(text);
        while (pageMatcher.find()) {
            pages++;
        }
        if (pages == 0) {
            Matcher countMatcher = PAGE_COUNT.matcher(text);
            while (countMatcher.find()) {
                pages = Math.max(pages, Integer.parseInt(countMatcher.group(1)));
            }
        }
        return pages;
    }

    /** The settings of one load(), chained from fromFile. */
    public class Configurator {

        private final File file;
        private int defaultPage = 0;
        private int spacing = 0;
        private LinkHandler linkHandler;
        private boolean enableSwipe = true;
        private boolean swipeHorizontal = false;
        private boolean enableDoubletap = true;
        private OnLoadCompleteListener onLoadCompleteListener;
        private OnPageChangeListener onPageChangeListener;
        private OnErrorListener onErrorListener;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        /** Space above and below the page, in dp. */
        public Configurator spacing(int spacing) {
            this.spacing = spacing;
            return this;
        }

        /**
         * The handler is stored but never consulted, so taps on links do nothing here, unlike the
         * library, which passes link taps to it.
         */
        public Configurator linkHandler(LinkHandler linkHandler) {
            this.linkHandler = linkHandler;
            return this;
        }

        public Configurator enableSwipe(boolean enableSwipe) {
            this.enableSwipe = enableSwipe;
            return this;
        }

        public Configurator swipeHorizontal(boolean swipeHorizontal) {
            this.swipeHorizontal = swipeHorizontal;
            return this;
        }

        public Configurator enableDoubletap(boolean enableDoubletap) {
            this.enableDoubletap = enableDoubletap;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener onLoadCompleteListener) {
            this.onLoadCompleteListener = onLoadCompleteListener;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener onPageChangeListener) {
            this.onPageChangeListener = onPageChangeListener;
            return this;
        }

        public Configurator onError(OnErrorListener onErrorListener) {
            this.onErrorListener = onErrorListener;
            return this;
        }

        public void load() {
            PDFView.this.load(this);
        }
    }
}
