/*
 * An immutable record of one chapter's four int values. All of them are fixed in the constructor
 * and only read through the getters.
 */
package com.weldefen.tinnitus.adapter;

/**
 * One chapter of the muscle relaxation exercise: its label, its place in the list, its audio and
 * the body shape it highlights.
 */
public class ExerciseChapter {

	private final int labelId;
	/**
	 * The index is stored exactly as the caller passes it, with no range check.
	 */
	private final int index;
	private final int audioId;
	private final int shapeId;

	public ExerciseChapter(int labelId, int index, int audioId, int shapeId) {
		this.labelId = labelId;
		this.index = index;
		this.audioId = audioId;
		this.shapeId = shapeId;
	}

	public int getLabelId() {
		return labelId;
	}

	public int getIndex() {
		return index;
	}

	public int getAudioId() {
		return audioId;
	}

	public int getShapeId() {
		return shapeId;
	}
}
