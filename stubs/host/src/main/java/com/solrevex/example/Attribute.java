/*
 * Stand-in for the absent host program: a column of an example set, with a name, a value type
 * (see Ontology) and, if nominal, a mapping of its values.
 */
package com.solrevex.example;

import java.io.Serializable;

import com.solrevex.example.table.NominalMapping;
import com.solrevex.operator.Annotations;

public interface Attribute extends Cloneable, Serializable {

	String getName();

	void setName(String name);

	int getValueType();

	boolean isNominal();

	boolean isNumerical();

	boolean isDateTime();

	/** The mapping of a nominal attribute's values to indices; {@code null} for other types. */
	NominalMapping getMapping();

	/** The column of the example table that holds this attribute's values. */
	int getTableIndex();

	void setTableIndex(int index);

	/** The attribute's key-value annotations; null where it keeps none. */
	default Annotations getAnnotations() {
		return null;
	}

	/** A copy with the same table index and mapping, so that views can rename it. */
	Attribute clone();
}
