/*
 * Stand-in for android-pdf-viewer's com.github.barteksc.pdfviewer.link.DefaultLinkHandler (the
 * library isn't served): the link handler of a PDFView. See LinkHandler: the stand-in PDFView
 * reports no link taps.
 */
package com.github.barteksc.pdfviewer.link;

import com.github.barteksc.pdfviewer.PDFView;

public class DefaultLinkHandler implements LinkHandler {

    private final PDFView pdfView;

    public DefaultLinkHandler(PDFView pdfView) {
        this.pdfView = pdfView;
    }
}
