/*
 * Stand-in for android-pdf-viewer's com.github.barteksc.pdfviewer.listener.OnPageChangeListener
 * (the library isn't served): told the zero-based page PDFView shows, and the page count.
 */
package com.github.barteksc.pdfviewer.listener;

public interface OnPageChangeListener {

    void onPageChanged(int page, int pageCount);
}
