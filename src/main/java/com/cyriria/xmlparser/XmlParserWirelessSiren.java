/*
 * Reads a siren's name, alarm time and linkage from XML through XmlParserBySax.ItemHandler, and
 * builds the same document for sending. Fields outside a siren element are never delivered, since
 * ItemHandler only buffers text inside an item.
 */
package com.cyriria.xmlparser;

import java.io.InputStream;

import javax.xml.parsers.SAXParserFactory;

/**
 * The wireless siren, read with cmd 110 and set with cmd 111, in the same document:
 * <pre>
 * &lt;siren&gt;&lt;name&gt;..&lt;/name&gt;&lt;alarmtime&gt;seconds&lt;/alarmtime&gt;&lt;linkage&gt;1&lt;/linkage&gt;&lt;/siren&gt;
 * </pre>
 */
public class XmlParserWirelessSiren {

	/** Null when the document holds no siren element. */
	public AlarmCenterWirelessSiren getWirelessSiren(InputStream inStream) throws Exception {
		// A one-slot array lets the anonymous handler store the siren it creates.
		final AlarmCenterWirelessSiren[] result = new AlarmCenterWirelessSiren[1];
		SAXParserFactory.newInstance().newSAXParser().parse(inStream, new XmlParserBySax.ItemHandler("siren") {
			@Override
			void startItem() {
				// A second siren element replaces the first, so the last one wins.
				result[0] = new AlarmCenterWirelessSiren();
			}

			@Override
			void field(String name, String value) {
				if ("name".equals(name)) {
					result[0].name = value;
				} else if ("alarmtime".equals(name)) {
					// A time that is not a number throws NumberFormatException out of the call.
					result[0].alarmTime = Integer.parseInt(value);
				} else if ("linkage".equals(name)) {
					// Only the exact text 1 means linked.
					result[0].linkage = "1".equals(value);
				}
			}
		});
		return result[0];
	}

	public static String buildWirelessXml(String name, boolean linkage, int alarmTime) {
		// The name goes in as given; Hall, true and 180 give
		// <siren><name>Hall</name><alarmtime>180</alarmtime><linkage>1</linkage></siren> after the
		// declaration.
		return "<?xml version=\"1.0\" encoding=\"utf-8\" ?>"
				+ "<siren><name>" + name + "</name><alarmtime>" + alarmTime
				+ "</alarmtime><linkage>" + (linkage ? 1 : 0) + "</linkage></siren>";
	}
}
