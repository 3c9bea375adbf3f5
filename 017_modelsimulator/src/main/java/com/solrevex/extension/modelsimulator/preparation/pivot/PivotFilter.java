package com.solrevex.extension.modelsimulator.preparation.pivot;

/**
 * Internal filter representation of the pivot viewer. Defines an attribute, filter type and a value for the filter to
 * operate on.
 *
 */
class PivotFilter {

	/**
	 * Values are set once in the constructor and never changed. filterType holds a CustomFilters
	 * label, which is resolved with getByLabel.
	 */
	private String attributeName;
	private String filterType;
	private String filterText;

	PivotFilter(String attributeName, String filterType, String filterText) {
		this.attributeName = attributeName;
		this.filterType = filterType;
		this.filterText = filterText;
	}

	/**
	 * @return the attributeName
	 */
	public String getAttributeName() {
		return attributeName;
	}

	/**
	 * @return the filterType
	 */
	public String getFilterType() {
		return filterType;
	}

	/**
	 * @return the filterText
	 */
	public String getFilterText() {
		return filterText;
	}

}
