package com.draledex.commonlib.database;

import java.util.ArrayList;

public class Parameters extends ArrayList {

	/**
	 * 	Overrides ArrayList to resize array if necessary.
	 * */
	@Override
	public Object set(int index, Object element) {

		// Pads with nulls so any index is settable: set(3, x) on an empty list grows it to size 4
		// first.
		for (int i=size(); i < index+1; i++) {

			this.add(null);
		}

		return super.set(index, element);
	}
}
