/*
 * Parses a whole XML stream into a DOM and keeps its root element. The stream is closed even when
 * parsing fails, and parse errors reach the caller.
 */
package com.aldelin.sgcp.util;

import org.w3c.dom.Element;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * 读取XML（如raw目录下的模块列表）
 */
public class XmlParser {
	private Element mRootElement;

	public XmlParser(InputStream inputStream) throws Exception {
		try {
			mRootElement = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(inputStream).getDocumentElement();
		} finally {
			inputStream.close();
		}
	}

	public Element getRootElement() {
		return mRootElement;
	}
}
