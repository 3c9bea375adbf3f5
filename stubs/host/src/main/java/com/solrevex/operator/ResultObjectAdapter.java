/*
 * Stand-in for the absent host program: the common base of result objects (source and annotations).
 */
package com.solrevex.operator;

public abstract class ResultObjectAdapter implements ResultObject {

	private static final long serialVersionUID = 1L;

	private String source;
	private final Annotations annotations = new Annotations();

	@Override
	public String getSource() {
		return source;
	}

	@Override
	public void setSource(String sourceName) {
		this.source = sourceName;
	}

	@Override
	public Annotations getAnnotations() {
		return annotations;
	}

	@Override
	public String getName() {
		return getClass().getSimpleName();
	}

	@Override
	public String toResultString() {
		return toString();
	}
}
