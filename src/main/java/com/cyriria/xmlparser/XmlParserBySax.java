/*
 * Turns the server's XML into DeviceNode and FamilyMemberNode objects with SAX. Each public method
 * hands a list to a handler built on ItemHandler. That handler starts a new node at each item
 * element and passes the trimmed text of every child element to field by name. parse runs the
 * parser and reports failure as false instead of throwing. The three methods differ only in what
 * an empty or failed result becomes.
 */
package com.cyriria.xmlparser;

import android.util.Log;

import com.cyriria.data.DeviceNode;
import com.cyriria.data.FamilyMemberNode;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the server's device list, one bound device, and a device's group of users.
 * <pre>
 * &lt;devices&gt;
 *   &lt;device&gt;&lt;GUID&gt;..&lt;/GUID&gt;&lt;DeviceName&gt;..&lt;/DeviceName&gt;&lt;Online&gt;1&lt;/Online&gt;&lt;/device&gt;
 * &lt;/devices&gt;
 * </pre>
 * One device is the same &lt;device&gt; element on its own. A group:
 * <pre>
 * &lt;users&gt;
 *   &lt;user&gt;&lt;GroupName&gt;device GUID&lt;/GroupName&gt;&lt;UserName&gt;..&lt;/UserName&gt;&lt;Cellphone&gt;..&lt;/Cellphone&gt;
 *         &lt;IsAdmin&gt;1&lt;/IsAdmin&gt;&lt;Relation&gt;..&lt;/Relation&gt;&lt;/user&gt;
 * &lt;/users&gt;
 * </pre>
 */
public class XmlParserBySax {

	/** Never null: a list that does not parse gives an empty list. */
	public List<DeviceNode> parseDeviceList(String xml) {
		List<DeviceNode> devices = new ArrayList<DeviceNode>();
		// The string is turned into bytes in the platform's default charset.
		if (xml == null || !parse(new ByteArrayInputStream(xml.getBytes()), new DeviceHandler(devices))) {
			// A parse that fails half way may have filled the list, so it is emptied and callers
			// get all the devices or none.
			devices.clear();
		}
		return devices;
	}

	/** Null when the document does not parse or holds no device. */
	public DeviceNode parseOneDeviceXml(InputStream in) {
		List<DeviceNode> devices = new ArrayList<DeviceNode>();
		if (!parse(in, new DeviceHandler(devices)) || devices.isEmpty()) {
			return null;
		}
		// Only the first device counts when the document holds several.
		return devices.get(0);
	}

	/** Null when the group is empty or the document does not parse. */
	public List<FamilyMemberNode> parseFamilyList(InputStream in) {
		List<FamilyMemberNode> members = new ArrayList<FamilyMemberNode>();
		if (!parse(in, new FamilyHandler(members)) || members.isEmpty()) {
			return null;
		}
		return members;
	}

	private static boolean parse(InputStream in, DefaultHandler handler) {
		try {
			// Every parse gets a new parser from the factory, so calls share no parser state.
			SAXParserFactory.newInstance().newSAXParser().parse(in, handler);
			return true;
		} catch (Exception e) {
			// Any failure, from a malformed document to a setter throwing inside the handler, ends
			// here and is logged.
			Log.i("xml", "parse failed: " + e);
			return false;
		}
	}

	/** Collects the text of each element inside an item element (also the siren's, XmlParserWirelessSiren). */
	abstract static class ItemHandler extends DefaultHandler {
		private final String itemTag;
		private StringBuilder text = null;
		/**
		 * Package visible so subclasses can read it; only elements inside an item start a text
		 * buffer.
		 */
		boolean inItem = false;

		ItemHandler(String itemTag) {
			this.itemTag = itemTag;
		}

		abstract void startItem();

		abstract void field(String name, String value);

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) {
			if (itemTag.equals(qName)) {
				inItem = true;
				// The node is created at the item's start tag, so an item with no fields still
				// yields a node with nothing set.
				startItem();
			} else if (inItem) {
				// Each child starts a fresh buffer, so only the innermost element's text is kept.
				text = new StringBuilder();
			}
		}

		@Override
		public void characters(char[] ch, int start, int length) {
			// Text that is not inside a child of an item, such as whitespace between items, finds
			// no buffer and is dropped.
			if (text != null) {
				text.append(ch, start, length);
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName) {
			if (itemTag.equals(qName)) {
				inItem = false;
			} else if (text != null) {
				// Text is trimmed, so <Online> 1 </Online> gives 1. With nesting, the inner
				// element's end takes the text and the outer one's end finds none.
				field(qName, text.toString().trim());
			}
			// Cleared at every end tag, so text after a child's end is not added to the parent's.
			text = null;
		}
	}

	private static class DeviceHandler extends ItemHandler {
		private final List<DeviceNode> devices;
		private DeviceNode node;

		DeviceHandler(List<DeviceNode> devices) {
			super("device");
			this.devices = devices;
		}

		@Override
		void startItem() {
			node = new DeviceNode();
			// Added at once, so the list keeps document order.
			devices.add(node);
		}

		@Override
		void field(String name, String value) {
			// Unknown element names match nothing and are ignored; values stay as their text.
			if ("GUID".equals(name)) {
				node.setGUID(value);
			} else if ("DeviceName".equals(name)) {
				node.setDeviceName(value);
			} else if ("Online".equals(name)) {
				node.setOnline(value);
			}
		}
	}

	private static class FamilyHandler extends ItemHandler {
		private final List<FamilyMemberNode> members;
		private FamilyMemberNode member;

		FamilyHandler(List<FamilyMemberNode> members) {
			super("user");
			this.members = members;
		}

		@Override
		void startItem() {
			member = new FamilyMemberNode();
			members.add(member);
		}

		@Override
		void field(String name, String value) {
			if ("GroupName".equals(name)) {
				member.setGroupName(value);
			} else if ("UserName".equals(name)) {
				member.setUserName(value);
			} else if ("Cellphone".equals(name)) {
				member.setCellphone(value);
			} else if ("IsAdmin".equals(name)) {
				// Kept as text, such as 1, not turned into a boolean here.
				member.setIsAdmin(value);
			} else if ("Relation".equals(name)) {
				member.setRelation(value);
			}
		}
	}
}
