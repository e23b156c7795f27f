package com.cyriria.xmlparser;

import java.io.InputStream;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The wireless siren, read with cmd 110 and set with cmd 111, in the same document:
 * <pre>
 * &lt;siren&gt;&lt;name&gt;..&lt;/name&gt;&lt;alarmtime&gt;seconds&lt;/alarmtime&gt;&lt;linkage&gt;1&lt;/linkage&gt;&lt;/siren&gt;
 * </pre>
 */
public class XmlParserWirelessSiren {

	/** Null when the document holds no siren element. */
	public AlarmCenterWirelessSiren getWirelessSiren(InputStream inStream) throws Exception {
		final AlarmCenterWirelessSiren[] result = new AlarmCenterWirelessSiren[1];
		SAXParserFactory.newInstance().newSAXParser().parse(inStream, new DefaultHandler() {
			private StringBuilder text;

			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes) {
				if ("siren".equals(qName)) {
					result[0] = new AlarmCenterWirelessSiren();
				}
				text = new StringBuilder();
			}

			@Override
			public void characters(char[] ch, int start, int length) {
				text.append(ch, start, length);
			}

			@Override
			public void endElement(String uri, String localName, String qName) {
				if (result[0] == null) {
					return;
				}
				String value = text.toString().trim();
				if ("name".equals(qName)) {
					result[0].name = value;
				} else if ("alarmtime".equals(qName)) {
					result[0].alarmTime = Integer.parseInt(value);
				} else if ("linkage".equals(qName)) {
					result[0].linkage = "1".equals(value);
				}
			}
		});
		return result[0];
	}

	public static String buildWirelessXml(String name, boolean linkage, int alarmTime) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\" ?>"
				+ "<siren><name>" + name + "</name><alarmtime>" + alarmTime
				+ "</alarmtime><linkage>" + (linkage ? 1 : 0) + "</linkage></siren>";
	}
}
