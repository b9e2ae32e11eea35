package com.zennono.hula.core.db.model;

/**
 * Music file picked for voice rooms; file is its path, letter the first letter of the name.
 */
public class LiveMusic {
	private String file, dir, name, letter;
	private boolean added;

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public String getDir() {
		return dir;
	}

	public void setDir(String dir) {
		this.dir = dir;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLetter() {
		return letter;
	}

	public void setLetter(String letter) {
		this.letter = letter;
	}

	public void setAdded(boolean added) {
		this.added = added;
	}
}
