package com.weltetia.app.tv.startAnimation;

/**
 * One spark of the start animation: where it is, how opaque it is and how long it lives.
 */
public class FluorescentRound {
	private int cx;
	private int cy;
	private final long startTime;
	private final int lifeTime;
	private final int alpha;

	/**
	 * The radius is not kept: sparks are drawn as bitmaps.
	 */
	public FluorescentRound(int cx, int cy, int radius, long startTime, int lifeTime, int alpha) {
		this.cx = cx;
		this.cy = cy;
		this.startTime = startTime;
		this.lifeTime = lifeTime;
		this.alpha = alpha;
	}

	public int getCx() {
		return cx;
	}

	public void setCx(int cx) {
		this.cx = cx;
	}

	public int getCy() {
		return cy;
	}

	public void setCy(int cy) {
		this.cy = cy;
	}

	public long getStartTime() {
		return startTime;
	}

	public int getLifeTime() {
		return lifeTime;
	}

	public int getAlpha() {
		return alpha;
	}
}
