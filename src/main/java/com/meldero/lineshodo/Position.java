package com.meldero.lineshodo;

/**
 * A point of a brush stroke: where it is, its time in milliseconds from the stroke's start, and
 * the brush size that DrawNoteView.draw gives it.
 */
public class Position {
	public double x;
	public double y;
	public double t;
	public double s;

	public Position(double x, double y, double t) {
		this.x = x;
		this.y = y;
		this.t = t;
	}
	/**
	 * s stays 0 until this is called; the constructor leaves it unset.
	 */
	public void setS(double s) {
		this.s = s;
	}
}
