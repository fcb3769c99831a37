/*
 * A BrushBase whose constructor marks it visible from the start.
 */
package com.samsung.sdraw;

public final class VisibleItem extends BrushBase {
	
	public VisibleItem() {
		this.visible = true;
	}

}
