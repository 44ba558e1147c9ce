/*
 * Stand-in for android-pdf-viewer's com.github.barteksc.pdfviewer.listener.OnErrorListener (the
 * library isn't served): told when PDFView can't open or read the document.
 */
package com.github.barteksc.pdfviewer.listener;

public interface OnErrorListener {

    void onError(Throwable t);
}
