/*
 * Reads three kinds of alarm-centre XML reply (general config, alarm phone numbers and auto-arm
 * timers) and builds the matching request strings. Each get method creates a fresh SAX parser and
 * one inner handler. That handler's startDocument replaces the matching outer field (config,
 * almphones or timers), fills it, and the get method returns it after parsing finishes. preTag is
 * shared state that records the element just opened and is cleared on each close, which lets the
 * config handler tie text to its tag.
 */
package com.cyriria.xmlparser;

import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlParserCenterConfig {
	
	private AlarmCenterConfig config = null;
	private List<String> almphones = null;
	private List<AlarmCenterConfig.Timeralm> timers = null;
	
	private String preTag = null;
	
	static void log(String s)
	{
		Log.i("xml", s);
	}
	
	/**
	 * Returns a new AlarmCenterConfig on each call, since startDocument replaces config. Fields
	 * whose tags are absent stay 0.
	 */
	public AlarmCenterConfig getConfig(InputStream inStream) throws Exception {

		SAXParserFactory factory = SAXParserFactory.newInstance(); 
		SAXParser parser = factory.newSAXParser(); 
		XmlCenterConfigHandler handler = new XmlCenterConfigHandler(); 
		parser.parse(inStream, handler); 
		
		log("after parse, config=" + config);

		return config;
	}
	
	/**
	 * Returns the list built by XmlCenterPhoneHandler. It holds seven entries when an almphone
	 * element was present and is empty otherwise.
	 */
	public List<String> getPhones(InputStream inStream) throws Exception {

		SAXParserFactory factory = SAXParserFactory.newInstance(); 
		SAXParser parser = factory.newSAXParser(); 
		XmlCenterPhoneHandler handler = new XmlCenterPhoneHandler(); 
		parser.parse(inStream, handler); 
		
		log("after parse, almphones.size=" + almphones.size());

		return almphones;
	}
	
	/**
	 * Each call starts a new timers list in startDocument, so results from earlier calls are not
	 * merged.
	 */
	public List<AlarmCenterConfig.Timeralm> getAutoArm(InputStream inStream) throws Exception {

		SAXParserFactory factory = SAXParserFactory.newInstance(); 
		SAXParser parser = factory.newSAXParser(); 
		XmlCenterTimerHandler handler = new XmlCenterTimerHandler(); 
		parser.parse(inStream, handler); 
		
		log("after parse, timers.size=" + timers.size());
		
		return timers;
	}
	
	/**
	 * @param cutAlmTime 未用
	 */
	public static String buildConfigXml(int ringTime, int bklTime, int cutAlmTime, int bfDelay, int cfDelay, int telRingTime, int volume, int pwdKey){
		 String s ="<?xml version=\"1.0\" encoding=\"utf-8\" ?>" 
			+ "<config>"
			+ "<ringtime>"+ringTime+"</ringtime>"
			+ "<bkltime>"+bklTime+"</bkltime>"
			+ "<bfdelay>"+bfDelay+"</bfdelay>"
			+ "<almdelay>"+cfDelay+"</almdelay>"
			+ "<telringtime>"+telRingTime+"</telringtime>"
			+ "<volume>"+volume+"</volume>"
			+ "<pwdkey>"+pwdKey+"</pwdkey>"
			+ "</config>";

		 log(s);
		 return s;
	}
	
	/**
	 * Gives the same output as the int overload, taking each value from the config getters.
	 * bfdelay carries the arm delay and almdelay the alarm delay.
	 */
	public static String buildConfigXml(AlarmCenterConfig config){
		 String s ="<?xml version=\"1.0\" encoding=\"utf-8\" ?>" 
			+ "<config>"
			+ "<ringtime>"+config.getringTime()+"</ringtime>"
			+ "<bkltime>"+config.getbklTime()+"</bkltime>"
			+ "<bfdelay>"+config.getArmDelay()+"</bfdelay>"
			+ "<almdelay>"+config.getAlarmDelay()+"</almdelay>"
			+ "<telringtime>"+config.getCallInRingTime()+"</telringtime>"
			+ "<volume>"+config.getvolume()+"</volume>"
			+ "<pwdkey>"+config.getpwdKey()+"</pwdkey>"
			+ "</config>";

		 log(s);
		 return s;
	}
	
	/**
	 * Always emits seven attributes, no1 to no7. Slots past the end of the list get empty strings,
	 * and entries past the seventh are dropped. Example: two phones give filled no1 and no2, with
	 * no3 to no7 empty.
	 */
	public static String buildPhoneXml(List<String> phones){
		int n = phones.size();
		String s = "<?xml version=\"1.0\" encoding=\"utf-8\" ?>" 
			+ "<almphone " 
			+ "no1=\""+(n>0 ? phones.get(0) : "")+"\" " 
			+ "no2=\""+(n>1 ? phones.get(1) : "")+"\" " 
			+ "no3=\""+(n>2 ? phones.get(2) : "")+"\" " 
			+ "no4=\""+(n>3 ? phones.get(3) : "")+"\" " 
			+ "no5=\""+(n>4 ? phones.get(4) : "")+"\" " 
			+ "no6=\""+(n>5 ? phones.get(5) : "")+"\" " 
			+ "no7=\""+(n>6 ? phones.get(6) : "")+"\"" 
			+ "/>";
		log(s);
		return s;
	}
	
	/**
	 * An empty list yields just an empty timers element. Each timer writes its five fields as
	 * attributes in the order the timer handler reads by position.
	 */
	public static String buildAutoArm(List<AlarmCenterConfig.Timeralm> list){
		String s = "<?xml version=\"1.0\" encoding=\"utf-8\" ?>" 
			+ "<timers>";
		
		for(AlarmCenterConfig.Timeralm t : list){
			 s += "<timer" 
					+ " flag=\"" + t.flag+"\""
					+ " enable=\""+t.enable+"\""
					+ " time1=\""+t.time1+"\""
					+ " time2=\""+t.time2+"\""
					+ " during=\""+t.during+"\"" 
					+ "/>";
		}
		s += "</timers>";
		
		log(s);
		return s;
	}
	
	/** 设置警报通知标志 */
	public static String buildNoticeFlagXml(int flag){
		String xml= "<?xml version=\"1.0\" encoding=\"utf-8\" ?>"
				+ "<notice>" + flag + "</notice>";
		
		return xml;
	}
	
	/**
	 * Parses a timers reply into Timeralm objects, one per timer element.
	 */
	class XmlCenterTimerHandler extends DefaultHandler{
		
		@Override
		public void startDocument() throws SAXException {
			timers = new ArrayList<AlarmCenterConfig.Timeralm>();
			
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
			
			if ("timer".equals(qName)){
				AlarmCenterConfig.Timeralm t = new AlarmCenterConfig.Timeralm();
				// Attributes are taken by position, so flag, enable, time1, time2 and during must
				// appear in that order. Missing or non-numeric values throw NumberFormatException.
				t.flag = Integer.parseInt(attributes.getValue(0));
				t.enable = Integer.parseInt(attributes.getValue(1));
				t.time1 = Integer.parseInt(attributes.getValue(2));
				t.time2 = Integer.parseInt(attributes.getValue(3));
				t.during = Integer.parseInt(attributes.getValue(4));
				timers.add(t);
				
				
				Log.i("xml", "startElement, config=" + config);
				Log.i("xml", "add timer alm item:flag=" + t.flag + " enable=" + t.enable +" time1=" + t.time1 + " time2=" + t.time2 + " during=" + t.during);
			}
			
			preTag = qName;
			super.startElement(uri, localName, qName, attributes);
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			if ("config".equals(qName)){
				Log.i("xml", "end element" + config.toString());
			}
			preTag = null;
			super.endElement(uri, localName, qName);
		}
		
		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
		
			super.characters(ch, start, length);
		}
	}
	
	class XmlCenterPhoneHandler extends DefaultHandler{
		
		@Override
		public void startDocument() throws SAXException {
			almphones = new ArrayList<String>();
			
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
			
			// Reads exactly seven attributes by position. For an index past the real attribute
			// count, getValue returns null and that null is added to the list.
			if ("almphone".equals(qName)){
				for(int i = 0; i < 7; ++i){
					almphones.add(attributes.getValue(i));
				}
			}
			
			preTag = qName;
			super.startElement(uri, localName, qName, attributes);
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			if ("config".equals(qName)){
				Log.i("xml", "end element" + config.toString());
			}
			preTag = null;
			super.endElement(uri, localName, qName);
		}
		
		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
		
			super.characters(ch, start, length);
		}
	}
	
	/**
	 * Fills config from the text content of each setting element, using preTag to know which
	 * element the text belongs to.
	 */
	class XmlCenterConfigHandler extends DefaultHandler{
		
		@Override
		public void startDocument() throws SAXException {
			config = new AlarmCenterConfig();
			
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
			preTag = qName;
			super.startElement(uri, localName, qName, attributes);
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			if ("config".equals(qName)){
				Log.i("xml", "end element" + config.toString());
			}
			// Clearing preTag here stops the whitespace between elements, which arrives after a
			// close tag, from being parsed as a number.
			preTag = null;
			super.endElement(uri, localName, qName);
		}
		
		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
		
			// Text is parsed with Integer.parseInt, so a setting element must contain only digits,
			// for example <volume>2</volume>. A tag not listed here is ignored.
			if (preTag != null){
				String s = new String(ch, start, length);
				
				if ("ringtime".equals(preTag)){
					config.setringTime(Integer.parseInt(s));
				}else if ("bkltime".equals(preTag)){
					config.setbklTime(Integer.parseInt(s));
				}else if ("bfdelay".equals(preTag)){
					config.setArmDelay(Integer.parseInt(s));
				}else if ("almdelay".equals(preTag)){
					config.setAlarmDelay(Integer.parseInt(s));
				}else if ("pwdkey".equals(preTag)){
					config.setpwdKey(Integer.parseInt(s));
				}else if ("telringtime".equals(preTag)){
					config.setCallInRingTime(Integer.parseInt(s));
				}else if ("volume".equals(preTag)){
					config.setvolume(Integer.parseInt(s));
				}
			}
			
			super.characters(ch, start, length);
		}
	}
}
