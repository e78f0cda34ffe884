package com.renvinor.utils;

/**
 * Small numeric helpers.
 */
public class Utils {

	/**
	 * @return the smallest power of two that is at least x (1 for x below 1)
	 */
	public static int upperPow2(int x) {
		int pow = 1;
		// This doubles from 1. For x = 5 the steps are 1, 2, 4, 8, giving 8; for x = 8 the result
		// is 8.
		while (pow < x) {
			pow <<= 1;
		}
		return pow;
	}
}
