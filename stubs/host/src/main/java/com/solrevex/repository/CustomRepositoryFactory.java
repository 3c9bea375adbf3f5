/*
 * Stand-in for the absent host program: a kind of repository an extension adds, read from and
 * written to the repository configuration under its XML tag.
 */
package com.solrevex.repository;

import org.w3c.dom.Element;

import com.solrevex.repository.gui.RepositoryConfigurationPanel;
import com.solrevex.tools.XMLException;

public interface CustomRepositoryFactory {

	Repository fromXML(Element element) throws RepositoryException, XMLException;

	String getXMLTag();

	/** The key of the texts (gui.label.&lt;key&gt;...) that name this kind of repository. */
	String getI18NKey();

	Class<? extends Repository> getRepositoryClass();

	boolean enableRepositoryConfiguration();

	boolean showRepositoryConfigurationInNewRepositoryDialog();

	RepositoryConfigurationPanel getRepositoryConfigurationPanel();
}
