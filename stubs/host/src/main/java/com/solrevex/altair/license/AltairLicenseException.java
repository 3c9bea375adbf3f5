/*
 * Stand-in for the absent host program: no units licence could be had; the causes are told in
 * the user's words.
 */
package com.solrevex.altair.license;

import java.util.List;

public class AltairLicenseException extends Exception {

	private static final long serialVersionUID = 1L;

	private final List<String> translatedCauses;

	public AltairLicenseException(String message, List<String> translatedCauses) {
		super(message);
		this.translatedCauses = List.copyOf(translatedCauses);
	}

	public List<String> getTranslatedCauses() {
		return translatedCauses;
	}
}
