package sk.branovan.videoarchiv.other.model;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * An episode as the UI lists it. extra is "voyo" for paid episodes and "free" for the rest.
 */
public class Episode {
	private String id;
	private String name;
	private String jsonUrl;
	private String imageUrl;
	private String extra;
	private String length;
	private Date date;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getJsonUrl() {
		return jsonUrl;
	}

	public void setJsonUrl(String jsonUrl) {
		this.jsonUrl = jsonUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public String getLength() {
		return length;
	}

	public void setLength(String length) {
		this.length = length;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	/** The publish date as day, month and year, for example "7. 3. 2024". */
	public String getReadableDate() {
		return new SimpleDateFormat("d. M. yyyy", Locale.getDefault()).format(date);
	}
}
