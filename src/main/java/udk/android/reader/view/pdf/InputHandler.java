/*
 * Contract for handling text input on the PDF view: it exposes the text, builds an input
 * connection, tracks composing, cursor and selection, and takes key events and editor actions.
 */
package udk.android.reader.view.pdf;

import android.os.ResultReceiver;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import input.TextInputListener;

public interface InputHandler {

	TextInputListener getText();
	
	InputConnection createInputConnection(EditorInfo outAttrs);

	boolean isComposing();
	
	void setCursor(int index);
	
	boolean hasSelection();
	
	void setSelection(PDFView.TextRange range, boolean strict);
	
	void onKeyDown(KeyEvent event);
	
	void onKeyUp(KeyEvent event);

	void sendAction(TextInputListener text, int actionCode, PDFView.EditorActionHandler handler, ResultReceiver eventSource);
		
}
