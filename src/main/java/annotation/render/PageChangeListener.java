/*
 * Listener contract for page events such as add, remove, move, load, show, hide, scroll and
 * select, each receiving a d value. Touch and release events also pass their MotionEvent, and
 * there are hooks for done, reset, refresh and setting a modification callback.
 */
package annotation.render;

import android.view.MotionEvent;

import androidx.viewpager2.widget.d;

import udk.android.reader.pdf.annotation.ModifiedCallback;

public interface PageChangeListener {
	
	void onPageAdded(d adapter);
	
	void onPageRemoved(d adapter);
	
	void onPageMoved(d adapter);
	
	void onPageLoaded(d adapter);

	void onPageHidden(d adapter);
	
	void onPageShown(d adapter);
	
	void onPageTouched(d adapter, MotionEvent event);

	void onPageReleased(d adapter, MotionEvent event);

	void onPageScrolled(d adapter);

	void onPageSelected(d adapter);
	
	void setModifiedCallback(ModifiedCallback mc);
	
	void onDone();
	
	void onReset();
	
	void onRefresh();

	void onRemoved(d adapter);

	void onFlattened(d adapter);

	void onImported(d adapter);

}
