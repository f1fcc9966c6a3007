package com.lu.block;

/**
 * The settings that SetGameActivity changes and the game screen reads when it starts.
 */
public class DataSet {
	public static boolean music = true;
	public static boolean vibrator = true;
}
