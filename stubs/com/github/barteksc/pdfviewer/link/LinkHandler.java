/*
 * Stand-in for android-pdf-viewer's com.github.barteksc.pdfviewer.link.LinkHandler (the library
 * isn't served): what handles taps on links in a page. The stand-in PDFView shows pages as images
 * (Android's PdfRenderer gives no links), so no link event reaches it.
 */
package com.github.barteksc.pdfviewer.link;

public interface LinkHandler {
}
