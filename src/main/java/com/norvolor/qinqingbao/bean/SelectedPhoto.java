/*
 * Pairs an image path with its selection state. Both are stored as text, so the selected flag has
 * to be compared as a string.
 */
package com.norvolor.qinqingbao.bean;

public class SelectedPhoto {

	private String imagePath;
	private String isSelected;

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getIsSelected() {
		return isSelected;
	}

	public void setIsSelected(String isSelected) {
		this.isSelected = isSelected;
	}

}
