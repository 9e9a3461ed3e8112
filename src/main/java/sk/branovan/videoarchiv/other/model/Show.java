package sk.branovan.videoarchiv.other.model;

import java.text.Normalizer;

/**
 * A show as the UI lists it. Filled from the archive's show in sk.branovan.archive.
 */
public class Show {
	private long id;
	private String name;
	private String imageUrl;
	private Integer extra;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public Integer getExtra() {
		return extra;
	}

	public void setExtra(Integer extra) {
		this.extra = extra;
	}

	/** The name without diacritics, spaces and punctuation, as SearchFragment treats a query. */
	public String getNormalizedName() {
		return Normalizer.normalize(name, Normalizer.Form.NFD).replaceAll("[^A-Za-z0-9]", "");
	}
}
