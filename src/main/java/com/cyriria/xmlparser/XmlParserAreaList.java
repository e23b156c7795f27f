/*
 * Parses area-list XML replies with SAX and builds the XML request strings for asking for, setting
 * and deleting areas. getAreaList runs XmlAreaListHandler over the stream. The handler appends
 * each area element to areaList and stores the arealist paging counters, which getTotalSize,
 * getCurrentSum and isDownloadAll then read. areaList and the counters live on the parser object
 * and the list is never cleared, so repeated calls on one instance keep adding to the same list.
 */
package com.cyriria.xmlparser;

import android.util.Log;

import com.melnevik.cyriria.MyAppContext;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlParserAreaList {

	private AlarmCenterAreaData tmpArea = null;
	
	private List<AlarmCenterAreaData> areaList = new ArrayList<AlarmCenterAreaData>();

	private int sumNumber = 0; // 防区的总个数
	private int startNumber = 0; // 第1个防区的索引
	private int count = 0; // 现在又多少个防区
	
	/**
	 * Returns the areaList field itself, so the caller sees every area this instance has parsed so
	 * far.
	 */
	public List<AlarmCenterAreaData> getAreaList(InputStream inStream) throws Exception {

		SAXParserFactory factory = SAXParserFactory.newInstance(); 
		SAXParser parser = factory.newSAXParser(); 
		XmlAreaListHandler handler = new XmlAreaListHandler(); 
		parser.parse(inStream, handler); 

		return areaList;
	}
	
	/**
	 * Produces a single self-closing area element whose attributes come in the order
	 * XmlAreaListHandler reads by position.
	 */
	public static String buildSingleArea(int type, int index, String s, int status, int switchflag)
	{
		String s2 = "<?xml version=\"1.0\" encoding=\"utf-8\" ?>"
			+ "<area type=\"" + type + "\""
			+ " NO=\"" + index + "\""
			+ " name=\"" + s + "\""
			+ " stat=\"" + status + "\""
			+ " sw=\"" + switchflag + "\""
			+ "/>";
		Log.i("xml", s2);
		return s2;
	}
	
	public static String buildAskArea(int start, int end)
	{
		String s2 ="<?xml version=\"1.0\" encoding=\"utf-8\" ?>"
				+ "<askarea>"
				+ "<start>" + start + "</start>" 
				+ "<end>" + end + "</end>"
				+ "</askarea>";
		return s2;
	}
	
	public static String buildDeleteArea(int index)
	{
		String s = "<?xml version=\"1.0\" encoding=\"utf-8\" ?>"
				+ "<delarea>"
				+ "<index>" + index + "</index>"
				+ "</delarea>";
		return s;
	}
	
	public int getTotalSize()
	{
		return this.sumNumber;
	}
	
	/** 已加载的最后一个防区的索引 */
	public int getCurrentSum()
	{
		// Example: start 1 and count 10 give 10, the index of the last area in that page.
		return this.startNumber + this.count - 1;
	}
	
	/**
	 * True once the last loaded index reaches the total. Example: sum 25, start 21, count 5 gives
	 * 25 <= 25, so everything is loaded.
	 */
	public boolean isDownloadAll()
	{
		if (this.sumNumber <= this.startNumber + this.count - 1)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	
	class XmlAreaListHandler extends DefaultHandler{
		
		@Override
		public void startDocument() throws SAXException {
			super.startDocument();
		}

		@Override
		public void endDocument() throws SAXException {
			super.endDocument();
		}

		
		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			Log.i("xml", "startelement:" + qName);
			if(qName.equals("area")){
				tmpArea = new AlarmCenterAreaData();
				
				// Attributes are read by position, not by name, so the reply must list type, NO,
				// name, stat and sw in that order. A missing or non-numeric value throws
				// NumberFormatException.
				tmpArea.type = Integer.parseInt(attributes.getValue(0));
				tmpArea.index = Integer.parseInt(attributes.getValue(1));
				tmpArea.name = attributes.getValue(2);
				tmpArea.status = Integer.parseInt(attributes.getValue(3));
				tmpArea.switchflag = Integer.parseInt(attributes.getValue(4));
				areaList.add(tmpArea);
				Log.i("xml", "tmpArea=" + tmpArea);
				Log.i("xml", "add timer alm type="+tmpArea.type + " index=" + tmpArea.index + " name="+tmpArea.name + " status=" + tmpArea.status + " switchflag=" + tmpArea.switchflag);
			}else if (qName.equals("arealist")){
				sumNumber = Integer.parseInt(attributes.getValue(0));
				startNumber = Integer.parseInt(attributes.getValue(1));
				count = Integer.parseInt(attributes.getValue(2));
				// Marks the current node's area list as fully loaded when this page reaches the
				// total. Example: sum 25, start 21, count 5 gives 26 > 25. This handler only ever
				// sets the flag to true.
				if(startNumber+count > sumNumber){
					MyAppContext.getInstance().getCurrentNode().getAlarmCenterParam().setLoadAllAreaList(true);
				}
				Log.i("xml", "get arealist attributes, sum="+sumNumber+" start="+startNumber+" count="+count);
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
