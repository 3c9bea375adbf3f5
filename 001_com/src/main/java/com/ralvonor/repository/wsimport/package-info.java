/**
 * Places every bound type of this package in the service's XML namespace.
 */
@javax.xml.bind.annotation.XmlSchema(namespace = "http://service.web.rapidanalytics.de/")
package com.ralvonor.repository.wsimport;
