package sk.branovan.videoarchiv.other.model;

/**
 * A section of a show, opened as a list of episodes.
 */
public class Series {
	private String id;
	private String name;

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
}
