/*
 * Pairs a public list of URL strings with a public int currentIndex, with no logic.
 */
package com.teltavik.rtd.lngh.entity;

import java.util.List;

@SuppressWarnings("unused")

public class ImageAndIndex {

	public List<String> imageURLs;
	public int currentIndex;

}
