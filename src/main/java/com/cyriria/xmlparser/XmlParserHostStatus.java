/*
 * Reads the panel's status and SIM number from a reply into fields of this object, and builds the
 * request that sets the status. getHostStatus must run before getHostNumber, and values persist on
 * the instance between calls.
 */
package com.cyriria.xmlparser;

import java.io.InputStream;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The panel's arm state, read with cmd 100 and set with cmd 101:
 * <pre>
 * &lt;hoststatus&gt;&lt;status&gt;1&lt;/status&gt;&lt;hostnum&gt;the panel's SIM number&lt;/hostnum&gt;&lt;/hoststatus&gt;
 * </pre>
 * status 1 is away armed, 2 stay armed, 3 disarmed. The set request holds the status alone.
 */
public class XmlParserHostStatus {
	/**
	 * 0 until a reply with a status element is read; a reply without one leaves the earlier value,
	 * and hostNumber behaves the same way.
	 */
	private int status = 0;
	private String hostNumber = null;

	public int getHostStatus(InputStream inStream) throws Exception {
		SAXParserFactory.newInstance().newSAXParser().parse(inStream, new DefaultHandler() {
			private StringBuilder text;

			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes) {
				// Every start tag begins a new buffer, so an end tag gets only the text since the
				// last start tag.
				text = new StringBuilder();
			}

			@Override
			public void characters(char[] ch, int start, int length) {
				text.append(ch, start, length);
			}

			@Override
			public void endElement(String uri, String localName, String qName) {
				if ("status".equals(qName)) {
					// A status that is not a whole number throws NumberFormatException out of
					// getHostStatus.
					status = Integer.parseInt(text.toString().trim());
				} else if ("hostnum".equals(qName)) {
					hostNumber = text.toString().trim();
				}
			}
		});
		return status;
	}

	/** The panel's SIM number from the last reply read; null when it held none. */
	public String getHostNumber() {
		return hostNumber;
	}

	public static String buildHostStatusXml(int status) {
		// Status 3 gives the declaration followed by <hoststatus><status>3</status></hoststatus>.
		return "<?xml version=\"1.0\" encoding=\"utf-8\" ?>"
				+ "<hoststatus><status>" + status + "</status></hoststatus>";
	}
}
