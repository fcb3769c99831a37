/*
 * Runs one of three UI updates on a frame layout, chosen by mode. Mode 0 treats the target as a
 * PDF view: it clears text selection, dispatches pending image selection and closes context menus.
 * When typewriter use, typewriter creation and direct input are all enabled, mode 0 also clears
 * the annotation selection, cancels annotation editing and installs a new touch handler. Mode 1
 * shows a short toast, and any other mode treats the target as a setting view and re-lays out and
 * redraws a child.
 */
package udk.android.reader.view.pdf;

import android.widget.FrameLayout;
import android.widget.Toast;

import com.samsung.sdraw.AbstractSettingView;

import udk.android.reader.env.LibConfiguration;
import udk.android.reader.pdf.annotation.AnnotationManager;

public final class PdfViewUpdateTask implements Runnable {

	public final int mode;
	public final FrameLayout target;

	public PdfViewUpdateTask(FrameLayout target, int mode) {
		this.mode = mode;
		this.target = target;
	}

	@Override
	public void run() {
		// The casts need the target's type to match the mode, or they throw ClassCastException.
		if (mode == 0) {
				TextSelectionService textSelectionService = ((PDFView) target).getTextSelectionService();
				if (textSelectionService.isSelected()) {
						textSelectionService.clear();
				}

				PendingStatusNotifier imageSelection = ((PDFView) target).getImageSelectionService();
				if (imageSelection.hasPending()) {
						imageSelection.dispatchPending();
				}

				((PDFView) target).closeContextMenus();

				PDFView pdfView = (PDFView) target;
				
			if (LibConfiguration.USE_ANNOTATION_TYPEWRITER && LibConfiguration.USE_ANNOTATION_CREATE_TYPEWRITER && LibConfiguration.ENABLE_DIRECT_USER_INPUT) {	
				
				TextSelectionService textSelectionService2 = pdfView.getTextSelectionService();
				if (textSelectionService2.isSelected()) {
						textSelectionService2.clear();
				}
	
				PendingStatusNotifier imageSelection2 = pdfView.getImageSelectionService();
				if (imageSelection2.hasPending()) {
						imageSelection2.dispatchPending();
				}
				
				AnnotationManager annotationService = pdfView.pdf.getAnnotationService();
				annotationService.clearSelection();
				pdfView.cancelAnnotationEditing();

				// The new touch handler takes the annotation service and the view, and a
				// WeakHolder for the view is then posted to the view.
				pdfView.getInteractionService().touchHandler = new TouchHandler(annotationService, pdfView);
				pdfView.post(new WeakHolder(pdfView));
			}
		} else if (mode == 1) {
			Toast.makeText(((PDFView) target).getContext(), kotlinx.coroutines.flow.d0_2.b, Toast.LENGTH_SHORT).show();
		} else {
			((AbstractSettingView) target).y1.O.requestLayout();
			((AbstractSettingView) target).y1.O.invalidate();
		}
	}
}
