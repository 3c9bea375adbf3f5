package com.solrevex.extension.modelsimulator.tools;

import com.solrevex.tools.SystemInfoUtilities;

import java.nio.charset.StandardCharsets;

/**
 * This class provides functions that work with Strings and deal with
 * internationalization but are actually not tied to other classes.
 * 
 */
public class StringTools {
	
	/**
	 * Used to mark strings that must change the font family in order to be displayed correctly.
	 * 
	 * @param string  A String
	 * 
	 * @return The string itself if no special characters are contained or the string encapsulated
	 * 			into HTML tags that also include a font tag
	 */
	public static String fontFix(String string) {
		// Only non-ASCII strings outside Windows are wrapped. The result gets a font tag and a
		// left-to-right mark but no html wrapper, so it renders as markup only inside an HTML
		// string.
		if( SystemInfoUtilities.getOperatingSystem()!=SystemInfoUtilities.OperatingSystem.WINDOWS && ! StandardCharsets.US_ASCII.newEncoder().canEncode(string)){
			return "<font face='Dialog'>\u200e" + string + "</font>";
		}
		return string;
	}

}
