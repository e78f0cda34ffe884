package com.renvinor.utils;

/**
 * 4x4 matrix operations on column-major double arrays.
 */
public class Matrix {

	/**
	 * result = lhs * rhs. The result must not share storage with lhs or rhs.
	 */
	public static void multiplyMM(double[] result, int resultOffset, double[] lhs, int lhsOffset, double[] rhs, int rhsOffset) {
		for (int col = 0; col < 4; col++) {
			for (int row = 0; row < 4; row++) {
				double sum = 0;
				for (int k = 0; k < 4; k++) {
					// In column-major order, element (row, col) is at col * 4 + row, so this walks
					// a row of lhs and a column of rhs.
					sum += lhs[lhsOffset + k * 4 + row] * rhs[rhsOffset + col * 4 + k];
				}
				// Each cell is written while lhs and rhs are still being read, which is why result
				// must not share their storage.
				result[resultOffset + col * 4 + row] = sum;
			}
		}
	}
}
