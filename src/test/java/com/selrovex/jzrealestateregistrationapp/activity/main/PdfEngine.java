/*
 * Replaces PdfRenderer and its Page under Robolectric. The constructor reads the whole file as
 * text, counts page objects and takes the first MediaBox size. openPage builds a Page through its
 * non-public constructor and copies that size into the page's shadow, which reports it back while
 * render draws nothing.
 */
package com.selrovex.jzrealestateregistrationapp.activity.main;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The device's PDF engine (pdfium), absent here: knows a document's pages and their sizes, draws nothing. */
@Implements(PdfRenderer.class)
public class PdfEngine {
    private int pages;
    /**
     * These defaults stay when no matching MediaBox is found.
     */
    private int width = 612;
    private int height = 792;

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        // ISO-8859-1 maps every byte to exactly one char, so binary streams inside the PDF cannot
        // break decoding before the regex scan.
        String pdf = new String(new FileInputStream(input.getFileDescriptor()).readAllBytes(), StandardCharsets.ISO_8859_1);
        // The negative lookahead skips "/Type /Pages", the page-tree node, so only leaf page
        // dictionaries are counted. For example, a one-page file containing both entries yields 1.
        Matcher page = Pattern.compile("/Type\\s*/Page(?!s)").matcher(pdf);
        while (page.find()) {
            pages++;
        }
        // Only a box starting at "0 0" with integer width and height matches, and only the first
        // match is used, so every page reports the same size.
        Matcher box = Pattern.compile("/MediaBox\\s*\\[\\s*0 0 (\\d+) (\\d+)").matcher(pdf);
        if (box.find()) {
            width = Integer.parseInt(box.group(1));
            height = Integer.parseInt(box.group(2));
        }
    }

    @Implementation
    protected int getPageCount() {
        return pages;
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) throws Exception {
        // The Page constructor is not public, so it is reached by reflection. The null renderer is
        // harmless because the shadowed constructor below ignores both arguments.
        java.lang.reflect.Constructor<PdfRenderer.Page> page =
                PdfRenderer.Page.class.getDeclaredConstructor(PdfRenderer.class, int.class);
        page.setAccessible(true);
        PdfRenderer.Page opened = page.newInstance(null, index);
        // Shadow.extract returns the PageEngine attached to the new Page, whose package-private
        // size fields are then set directly.
        PageEngine shadow = org.robolectric.shadow.api.Shadow.extract(opened);
        shadow.width = width;
        shadow.height = height;
        return opened;
    }

    @Implementation
    protected void close() {
    }

    @Implements(PdfRenderer.Page.class)
    public static class PageEngine {
        /**
         * Zero until openPage copies the document's size in.
         */
        int width;
        int height;

        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
        }

        @Implementation
        protected int getWidth() {
            return width;
        }

        @Implementation
        protected int getHeight() {
            return height;
        }

        @Implementation
        protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) {
        }

        @Implementation
        protected void close() {
        }
    }
}
