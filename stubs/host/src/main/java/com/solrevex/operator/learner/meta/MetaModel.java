/*
 * Stand-in for the absent host program: a model made of other models.
 */
package com.solrevex.operator.learner.meta;

import com.solrevex.operator.Model;

import java.util.List;

public interface MetaModel {

	List<? extends Model> getModels();

	List<String> getModelNames();
}
