package com.solrevex.extension.html5charts.gui.chart.implementations.html5;

import com.solrevex.extension.html5charts.gui.chart.ChartEventCallbackHandler;
import com.solrevex.tools.LogService;
import com.teamdev.jxbrowser.js.JsAccessible;
import com.teamdev.jxbrowser.js.JsObject;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

/**
 * An adapter which is used to forward callbacks from javascript to a ChartEventCallbackHandler
 *
 */
public class CallbackAdapter {

	private volatile ChartEventCallbackHandler  callbackHandler;
	
	/**
	 * Create a new CallbackAdapter
	 * 
	 * @param callbackHandler the handler to forward the callback method calls to
	 */
	CallbackAdapter(ChartEventCallbackHandler callbackHandler) {
		this.callbackHandler = callbackHandler;
	}

	/**
	 * Forwards the callbacks to another handler from now on.
	 *
	 * @param callbackHandler the handler to forward the callback method calls to
	 */
	void setCallbackHandler(ChartEventCallbackHandler callbackHandler) {
		this.callbackHandler = callbackHandler;
	}
	
		
    /**
     * This method forwards a click event from javascript to the callback handler
     *
     * @param seriesName
     *            name of the series when a column plot was clicked
     * @param chartIndex
     * 			  the index of the clicked chart
     * @param x
     *            the x coordinate as string so that it is safe for categorial
     *            data, for example it can be queried with
     *            {@code dataAdapter.getColumnValues(0).get(x)}
     * @param y
     *            the y coordinate of the clicked point
     * @param z
     *            the z coordinate of the clicked point
     * @param additionalPropertiesObject
     *            an object containing the key value pairs for additional
     *            properties of the clicked point
     */
    @JsAccessible
    public void chartClicked(String chartIndex, String seriesName, String x, String y, String z, JsObject additionalPropertiesObject) {
    	// Stays -1 when chartIndex is not an integer; the click is still forwarded, so the handler
    	// must accept -1.
    	int index = -1;
    	try {
    		index = Integer.parseInt(chartIndex);
    	} catch(NumberFormatException e) {
    		LogService.getRoot().log(Level.WARNING, "Could not parse chart index for click event: " + e.getMessage());
    	}
    	
    	Map<String, String> propMap = new HashMap<>();
    	// Every own property of the JS object becomes a string entry keyed by its name; properties
    	// with no value are left out of the map.
    	for(String key : additionalPropertiesObject.ownPropertyNames()) {
    		additionalPropertiesObject.property(key).ifPresent(p -> {
    			propMap.put(key, p.toString());
    		});
    	}
    	
    	// x, y and z reach the handler as raw strings; converting them, or using x as a category,
    	// is left to the handler.
    	callbackHandler.pointClicked(index, seriesName, x, y, z, propMap);
    }
}
