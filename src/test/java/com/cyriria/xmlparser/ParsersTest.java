/*
 * Feeds literal XML to the app's parsers and checks both the values they read and what each one
 * returns on broken input. That result differs per parser: an empty list, null, or a thrown
 * exception. The host-status and siren parsers are also fed XML from their own builder methods, so
 * the writer and the reader must stay in step.
 */
package com.cyriria.xmlparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cyriria.data.DeviceNode;
import com.cyriria.data.FamilyMemberNode;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParsersTest {
    /**
     * Turns the string into a stream with the platform's default charset, which is enough for the
     * ASCII used here.
     */
    private static InputStream in(String s) {
        return new ByteArrayInputStream(s.getBytes());
    }

    @Test
    public void deviceListsAndOneBoundDevice() {
        XmlParserBySax p = new XmlParserBySax();
        // parseDeviceList takes the XML as a String, while the other parsers take a stream.
        List<DeviceNode> list = p.parseDeviceList("<devices><device><GUID>A1</GUID><DeviceName>Home</DeviceName><Online>1</Online></device>"
                + "<device><GUID>B2</GUID><DeviceName>Shop</DeviceName><Online>0</Online></device></devices>");
        assertEquals(2, list.size());
        assertEquals("Shop", list.get(1).getDeviceName());
        assertEquals("0", list.get(1).getOnline());
        // A document cut off after its first open tag gives an empty list, not null and not an
        // exception.
        assertTrue(p.parseDeviceList("<devices><device>").isEmpty());
        assertEquals("A1", p.parseOneDeviceXml(in("<device><GUID>A1</GUID><DeviceName>Home</DeviceName><Online>1</Online></device>")).getGUID());
        // Input that is not XML at all gives null for a single device.
        assertNull(p.parseOneDeviceXml(in("not xml")));
    }

    @Test
    public void aDevicesGroupOfUsers() {
        XmlParserBySax p = new XmlParserBySax();
        List<FamilyMemberNode> group = p.parseFamilyList(in("<users><user><GroupName>A1</GroupName><UserName>555</UserName>"
                + "<Cellphone>555</Cellphone><IsAdmin>1</IsAdmin><Relation>Dad</Relation></user><user><GroupName>A1</GroupName>"
                + "<UserName>556</UserName><Cellphone>556</Cellphone><IsAdmin>0</IsAdmin><Relation></Relation></user></users>"));
        assertEquals(2, group.size());
        assertEquals("A1", group.get(1).getGroupName());
        assertEquals("1", group.get(0).getIsAdmin());
        assertEquals("Dad", group.get(0).getRelation());
        // A users element with no user and a truncated document both give null, unlike
        // parseDeviceList's empty list.
        assertNull(p.parseFamilyList(in("<users></users>")));
        assertNull(p.parseFamilyList(in("<users><user>")));
    }

    @Test
    public void theArmStateAndTheSirenReadWhatTheirBuildersWrite() throws Exception {
        XmlParserHostStatus h = new XmlParserHostStatus();
        assertEquals(2, h.getHostStatus(in(XmlParserHostStatus.buildHostStatusXml(2))));
        // getHostNumber returns state kept on the parser from its last getHostStatus call. The
        // built XML carries no host number, so it is null.
        assertNull(h.getHostNumber());
        assertEquals(3, h.getHostStatus(in("<hoststatus><status>3</status><hostnum>5550101</hostnum></hoststatus>")));
        // The same parser instance now returns the number from the hostnum element it just read.
        assertEquals("5550101", h.getHostNumber());
        XmlParserWirelessSiren s = new XmlParserWirelessSiren();
        AlarmCenterWirelessSiren siren = s.getWirelessSiren(in(XmlParserWirelessSiren.buildWirelessXml("Hall", true, 45)));
        assertEquals("Hall", siren.name);
        assertEquals(45, siren.alarmTime);
        assertTrue(siren.linkage);
        // An unknown root element yields null rather than an empty siren.
        assertNull(s.getWirelessSiren(in("<other/>")));
        try {
            // A truncated host-status document must throw; any Exception counts as a pass.
            h.getHostStatus(in("<hoststatus><status>"));
            fail();
        } catch (Exception expected) {
        }
    }
}
