package com.samsung.sdraw;

/**
 * Interface used for build text.
 * 
 */

public interface TextSource {

	/**
	 * @return Text builder.
	 */
	public StringBuilder buildText();
}
