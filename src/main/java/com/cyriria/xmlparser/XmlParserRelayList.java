/*
 * Parses a relay-list XML stream into AlarmCenterRelay objects with a SAX handler, and builds two
 * outgoing XML strings: a relay list and a single relay control command. getRelayList runs the
 * inner XmlRelayListHandler, which appends each relay element to the outer relayList field that
 * getRelayList returns.
 */
package com.cyriria.xmlparser;

import android.text.TextUtils;
import android.util.Log;

import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlParserRelayList extends DefaultHandler {
	
	private AlarmCenterRelay tmpRelay = null;
	
	private List<AlarmCenterRelay> relayList = new ArrayList<AlarmCenterRelay>();
	/**
	 * Every relay found during the parse is added to the relayList field, and that field is what
	 * is returned; malformed XML surfaces as a thrown exception.
	 */
	public List<AlarmCenterRelay> getRelayList(InputStream xml) throws Exception {
		SAXParserFactory spf = SAXParserFactory.newInstance();
		SAXParser sp = spf.newSAXParser();
		XmlRelayListHandler handler= new XmlRelayListHandler();
		sp.parse(xml, handler);
		return relayList;
	}
	
	/**
	 * Writes the name attribute before on, the order the handler reads them in; for example, name
	 * "A&B" switched on becomes <relay name="A&amp;B" on="1"/>.
	 */
	public static String buildRelayList(List<AlarmCenterRelay> relayList) {
		String xml="";
		xml += "<?xml version=\"1.0\" encoding=\"utf-8\" ?>";
		xml += "<relaylist>";
		for (int i = 0; i < relayList.size(); i++) {
			xml += "<relay name=\"";
			xml += TextUtils.htmlEncode(relayList.get(i).name);
			xml += "\" on=\"";
			xml += relayList.get(i).on ? "1" : "0";
			xml += "\"/>";
		}
		xml += "</relaylist>";
		return xml;
	}
	
	/**
	 * Both values are written as decimal text, so index 3 with onoff 1 yields <ctrldev  index="3"
	 * onoff="1"  />.
	 */
	public static String buildControlRelay(int index, int onoff) {
		String xml="";
		xml += "<?xml version=\"1.0\" encoding=\"utf-8\" ?>";
		xml += "<ctrldev  index=\"";
		xml += index;
		xml += "\" onoff=\"";
		xml += onoff;
		xml += "\"  />";
		return xml;
	}
	
	class XmlRelayListHandler extends DefaultHandler {
		
		@Override
		public void startDocument() throws SAXException {
			super.startDocument();
		}
		
		@Override
		public void endDocument() throws SAXException {
			super.endDocument();
		}
		
		// External entities are never loaded.
		@Override
		public InputSource resolveEntity(String publicId, String systemId) {
			return new InputSource(new StringReader(""));
		}
		
		@Override
		public void startElement(String uri, String localName, String qName,
								 Attributes attributes) throws SAXException {
			Log.i("xml", "startelement:" + qName);
			//发现节点
			if (qName.equals("relay")) {

				tmpRelay = new AlarmCenterRelay();
				// Attributes are read by position, not by name: the first is the name and the
				// second must parse as an integer, where only 1 means on; a missing or non-numeric
				// second attribute throws NumberFormatException.
				tmpRelay.name = attributes.getValue(0);
				tmpRelay.on = Integer.parseInt(attributes.getValue(1)) == 1;
	
				relayList.add(tmpRelay);
				
				Log.i("xml", "tmpRelay=" + tmpRelay);
				Log.i("xml", "add timer alm name=" + tmpRelay.name +  " on=" + tmpRelay.on);
			}
			super.startElement(uri, localName, qName, attributes);
		}
		
		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			super.endElement(uri, localName, qName);
		}
		
		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
		}
	}
}
