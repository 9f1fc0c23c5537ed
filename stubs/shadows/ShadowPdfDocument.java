// Host stand-in: a Robolectric shadow of the natives of android.graphics.pdf.PdfDocument, which
// has no native part under Robolectric. It counts the finished pages and writes a minimal PDF
// with that many (blank) pages of their sizes.
package shadows;

import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Implements(PdfDocument.class)
public class ShadowPdfDocument {

	private static final Map<Long, ShadowPdfDocument> documents = new HashMap<Long, ShadowPdfDocument>();
	private static long lastHandle;

	private final List<int[]> pages = new ArrayList<int[]>();
	private int[] currentPage;

	@Implementation
	protected long nativeCreateDocument() {
		synchronized (documents) {
			documents.put(++lastHandle, this);
			return lastHandle;
		}
	}

	// Returns the handle of a new canvas for the page, made as Canvas makes its own.
	@Implementation
	protected static long nativeStartPage(long document, int pageWidth, int pageHeight,
			int contentLeft, int contentTop, int contentRight, int contentBottom) {
		synchronized (documents) {
			documents.get(document).currentPage = new int[] {pageWidth, pageHeight};
		}
		try {
			Method initRaster = Canvas.class.getDeclaredMethod("nInitRaster", long.class);
			initRaster.setAccessible(true);
			return (Long) initRaster.invoke(null, 0L);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	@Implementation
	protected void nativeFinishPage(long document) {
		pages.add(currentPage);
	}

	/**
	 * Nothing drawn on a page's canvas is written, so each page is blank at its given size, while
	 * the platform writes what was drawn.
	 */
	@Implementation
	protected void nativeWriteTo(long document, OutputStream out, byte[] chunk) throws IOException {
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		List<Integer> offsets = new ArrayList<Integer>();
		StringBuilder kids = new StringBuilder();
		for (int i = 0; i < pages.size(); i++) {
			kids.append(3 + i).append(" 0 R ");
		}
		addObject(pdf, offsets, "<< /Type /Catalog /Pages 2 0 R >>");
		addObject(pdf, offsets, "<< /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >>");
		for (int[] size : pages) {
			addObject(pdf, offsets, "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + size[0] + " " + size[1] + "] >>");
		}
		int xref = pdf.length();
		pdf.append("xref\n0 ").append(offsets.size() + 1).append("\n0000000000 65535 f \n");
		for (int offset : offsets) {
			pdf.append(String.format("%010d 00000 n \n", offset));
		}
		pdf.append("trailer\n<< /Size ").append(offsets.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
				.append(xref).append("\n%%EOF\n");
		out.write(pdf.toString().getBytes("US-ASCII"));
	}

	@Implementation
	protected void nativeClose(long document) {
		synchronized (documents) {
			documents.remove(document);
		}
	}

	private static void addObject(StringBuilder pdf, List<Integer> offsets, String body) {
		offsets.add(pdf.length());
		pdf.append(offsets.size()).append(" 0 obj\n").append(body).append("\nendobj\n");
	}
}
