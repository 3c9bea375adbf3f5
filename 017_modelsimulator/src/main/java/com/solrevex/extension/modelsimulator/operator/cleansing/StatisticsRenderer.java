/*
 * Shows the statistics wrapped in a StatisticsIOObject as a ColumnInfoPanel with one entry per
 * attribute known to the statistics, listed in alphabetical order. Users whose active license
 * precedence is below 30 see a LicenseRestrictionStep instead, matching the precedence in the
 * LicenseLevel annotation on StatisticsOperator. Reports hold only the object's toString text.
 */
package com.solrevex.extension.modelsimulator.operator.cleansing;

import com.solrevex.core.license.ProductConstraintManager;
import com.solrevex.extension.modelsimulator.columninfo.ColumnAttributeNameProvider;
import com.solrevex.extension.modelsimulator.columninfo.ColumnInfoPanel;
import com.solrevex.extension.modelsimulator.modelwizard.LicenseRestrictionStep;
import com.solrevex.extension.modelsimulator.preparation.statistics.PreparationStatistics;
import com.solrevex.gui.renderer.AbstractRenderer;
import com.solrevex.gui.renderer.DefaultReadable;
import com.solrevex.operator.IOContainer;
import com.solrevex.report.Reportable;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A {@link Renderer} for visualizing the statistics calculated by the {@link StatisticsOperator}.
 * 
 *
 */
public class StatisticsRenderer extends AbstractRenderer {

	/** the type of this renderer */
	public static final String RENDERER_NAME = "data_statistics";

	@Override
	public String getName() {
		return RENDERER_NAME;
	}

	@Override
	public Component getVisualizationComponent(Object renderable, IOContainer ioContainer) {
		// License precedence below 30 returns the restriction step before the renderable is cast
		// or read.
		if (ProductConstraintManager.INSTANCE.getActiveLicense().getPrecedence() < 30) {
			return new LicenseRestrictionStep();
		}
		final StatisticsIOObject statisticsIOObject = (StatisticsIOObject) renderable;
		final PreparationStatistics statistics = statisticsIOObject.getStatistics();
		// The attribute names are copied out of the statistics and sorted, so the anonymous
		// provider below can index them by position; for example, known attributes {"b", "a"} give
		// index 0 = "a" and index 1 = "b".
		final List<String> attributeNames = new ArrayList<>(statistics.getKnownAttributes().keySet());
		Collections.sort(attributeNames);
		ColumnAttributeNameProvider columnAttributeNameProvider = new ColumnAttributeNameProvider() {

			@Override
			public int getNumberOfAttributes() {
				return attributeNames.size();
			}

			@Override
			public String getAttributeName(int index) {
				return attributeNames.get(index);
			}
		};
		return new ColumnInfoPanel(statistics, columnAttributeNameProvider, 0, false);
	}

	@Override
	public Reportable createReportable(Object renderable, IOContainer ioContainer, int desiredWidth, int desiredHeight) {
		// For a StatisticsIOObject this yields the fixed text "Statistics", not the computed
		// values.
		return new DefaultReadable(renderable.toString());
	}

}
