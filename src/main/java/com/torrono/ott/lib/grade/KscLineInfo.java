/*
 * Holds one lyric line: its words with per-word durations and pitches matched by index, the line's
 * start and end times, a sex tag and the sentence text.
 */
package com.torrono.ott.lib.grade;

import java.util.ArrayList;
import java.util.List;

public class KscLineInfo {
	/**
	 * The getters return these live lists, so the code that fills them appends directly; only
	 * pitchs can be replaced wholesale.
	 */
	private List<String> words = new ArrayList<>();
	private List<Integer> singleWordsTime = new ArrayList<>();
	private List<Integer> pitchs = new ArrayList<>();
	private String sex = "";
	/**
	 * Both times stay null until set, and callers that unbox them into int throw
	 * NullPointerException if either is unset.
	 */
	private Integer starTime = null;
	private Integer endTime = null;
	private String sentence = null;

	/**
	 * set the end of the sentence time
	 * */
	public void setEndTime(Integer lastTime) {
		endTime = lastTime;
	}

	public void setStarTime(Integer startTime) {
		this.starTime = startTime;
	}

	public List<String> getWords() {
		return words;
	}

	public List<Integer> getSingleWordsTime() {
		return singleWordsTime;
	}
	
	public List<Integer> getPitchs() {
		return pitchs;
	}

	public void setPitchs(List<Integer> pitchs) {
		this.pitchs = pitchs;
	}
	
	public Integer getStarTime() {
		return starTime;
	}

	public Integer getEndTime() {
		return endTime;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getSentence() {
		return sentence;
	}

	public void setSentence(String sentence) {
		this.sentence = sentence;
	}
}
