/*
 * Data holder for one reward item: image URL, title, description and points, all kept as strings.
 * SwagItemView shows the points text and parses it into a number.
 */
package com.lansara.hercmobileapp.incentives.swag;

public class SwagItem {
	private String imageUrl;
	private String title;
	private String description;
	private String points;

	public String getDescription() {
		return description;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getTitle() {
		return title;
	}

	public String getPoints() {
		return points;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	public void setPoints(String points) {
		this.points = points;
	}
}
