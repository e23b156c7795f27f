/*
 * Parses a paged history-log reply with SAX into HistoryLog objects and builds the askLog request
 * for a range of entries. getLogList runs XmlHistoryListHandler over the stream. The handler
 * appends one entry per log element and reads the loglist paging attributes, which getSumCount and
 * getIsLocal expose afterwards. The handler also records in the current node's alarm-centre
 * parameters whether the whole history is loaded.
 */
package com.cyriria.xmlparser;

import android.util.Log;

import com.melnevik.cyriria.MyAppContext;
import com.cyriria.data.HistoryLog;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlParserHistoryLog{

	private HistoryLog tmpHistory = null;
	
	private List<HistoryLog> historyList = new ArrayList<HistoryLog>();

	private int sumNumber = 0;
	private int startNumber = 0;
	private int count = 0;
	/**
	 * Set only when loglist carries a fourth attribute equal to 1. Once true, it stays true for
	 * this instance.
	 */
	private boolean isLocalTime = false;
	
	/**
	 * Returns the historyList field itself, which keeps growing if the same instance parses more
	 * than one reply.
	 */
	public List<HistoryLog> getLogList(InputStream inStream) throws Exception {

		SAXParserFactory factory = SAXParserFactory.newInstance(); 
		SAXParser parser = factory.newSAXParser(); 
		XmlHistoryListHandler handler = new XmlHistoryListHandler(); 
		parser.parse(inStream, handler); 
		
		return historyList;
	}
	
	public int getSumCount(){
		return sumNumber;
	}

	public static String buildAskHistory(int start, int end)
	{
		String s2 ="<?xml version=\"1.0\" encoding=\"utf-8\" ?>"
				+ "<askLog>"
				+ "<start>" + start + "</start>" 
				+ "<end>" + end + "</end>"
				+ "</askLog>";
		
		return s2;
	}
	
	public boolean getIsLocal(){
		return isLocalTime;
	}
	class XmlHistoryListHandler extends DefaultHandler{
		
		@Override
		public void startDocument() throws SAXException {
			super.startDocument();
		}

		@Override
		public void endDocument() throws SAXException {
			super.endDocument();
		}
		
		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			Log.i("xml", "startelement:" + qName);
			
			if(qName.equals("log")){
				tmpHistory = new HistoryLog();
				
				// Log attributes are looked up by name, so their order does not matter. id, t and
				// d are required numbers, while tp and p fall back to 0 when absent.
				tmpHistory.id = Integer.parseInt(attributes.getValue("id"));
				tmpHistory.timeSince1970 = Integer.parseInt(attributes.getValue("t"));
				tmpHistory.alarmId = Integer.parseInt(attributes.getValue("d"));
				tmpHistory.sensorName = attributes.getValue("nm");
				// 属性缺失时类型取0
				String typeStr = null;
				
				typeStr = attributes.getValue("tp");
				if(typeStr != null){
					tmpHistory.sensorType = Integer.parseInt(typeStr);
				}else{
					tmpHistory.sensorType = 0;
				}
				typeStr = attributes.getValue("p");
				if(typeStr != null){
					tmpHistory.notifyType = Integer.parseInt(typeStr);
				}else{
					tmpHistory.notifyType = 0;
				}

				historyList.add(tmpHistory);
				Log.i("xml", "add history alarmId=" + tmpHistory.alarmId + " time=" + tmpHistory.timeSince1970 + " sensorName=" + tmpHistory.sensorName);
			}else if (qName.equals("loglist")){
				// Unlike log, loglist attributes are read by position: total, start, count and an
				// optional fourth local-time flag.
				sumNumber = Integer.parseInt(attributes.getValue(0));
				startNumber = Integer.parseInt(attributes.getValue(1));
				count = Integer.parseInt(attributes.getValue(2));
				if(attributes.getLength() == 4){
					if(Integer.parseInt(attributes.getValue(3)) == 1){
						isLocalTime = true;
					}
				}
				// Example: sum 25, start 21, count 5 gives 26 >= 25, so the history is marked
				// fully loaded. Start 1 and count 10 give 11, which marks it not loaded.
				if(startNumber + count >= sumNumber){
					MyAppContext.getInstance().getCurrentNode().getAlarmCenterParam().setLoadAllHistory(true);
				}else{
					MyAppContext.getInstance().getCurrentNode().getAlarmCenterParam().setLoadAllHistory(false);
				}
				Log.i("xml", "get history attributes, sum="+sumNumber+" start="+startNumber+" count="+count);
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
