/*
 * Returns a new StringBuffer holding source_text shaped by ArabicLigaturizer.shape with option 1.
 * A null source throws at toCharArray.
 */
package com.calvotra.utilities;

import com.calvotra.thirdparty.ArabicLigaturizer;

public class ALWrapper{
	
	public static StringBuffer getString(String source_text){
		StringBuffer shaped_text = new StringBuffer();
		ArabicLigaturizer.shape(source_text.toCharArray(), shaped_text, 1);
		
		return shaped_text;
	}
}
