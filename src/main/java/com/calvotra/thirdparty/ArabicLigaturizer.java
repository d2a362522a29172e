/*
 * Wraps the library's arabic_shape call for a whole char array, shaping into a scratch buffer the
 * size of the input.
 */
package com.calvotra.thirdparty;

/**
 * Contextual shaping of Arabic/Persian text, handed on to iText; other characters pass unchanged.
 */
public class ArabicLigaturizer {

	/**
	 * Appends the shaped text to dest. level takes iText's option bits: 1 = ar_novowel (drops harakat).
	 */
	public static void shape(char[] src, StringBuffer dest, int level){
		char[] shaped = new char[src.length];
		// The returned length is how many chars were written, and only that prefix of shaped is
		// appended.
		int length = com.itextpdf.text.pdf.languages.ArabicLigaturizer.arabic_shape(
				src, 0, src.length, shaped, 0, shaped.length, level);
		dest.append(shaped, 0, length);
	}
}
