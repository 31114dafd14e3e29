package com.dravivik.ajamiEn;

public class Utilities {

	/**
	 * Timer text of a time in milliseconds: minutes and two-digit seconds, with the hours first
	 * when there are any; 65000 gives "1:05" and 3725000 gives "1:2:05".
	 */
	public String milliSecondsToTimer(long milliseconds) {
		long hours = milliseconds / (1000 * 60 * 60);
		long minutes = (milliseconds % (1000 * 60 * 60)) / (1000 * 60);
		long seconds = (milliseconds % (1000 * 60)) / 1000;
		String timer = hours > 0 ? hours + ":" : "";
		return timer + minutes + ":" + (seconds < 10 ? "0" + seconds : "" + seconds);
	}

	/**
	 * The percentage of the duration played, from 0 to 100.
	 */
	public double getProgressPercentage(long currentDuration, long totalDuration) {
		return ((double) currentDuration / totalDuration) * 100;
	}

	/**
	 * A percentage of the duration back to milliseconds.
	 */
	public int progressToTimer(int progress, int totalDuration) {
		return (int) ((double) progress / 100 * totalDuration);
	}
}
