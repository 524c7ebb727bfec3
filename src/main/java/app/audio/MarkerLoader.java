package app.audio;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads the time markers of a ruku file from its XML, which holds one
 * {@code <marker aya="n" time="H:M:S.s"/>} per aya, giving the time at which the aya ends.
 */
public class MarkerLoader {
    private final Context context;
    private boolean secondary = false;

    public MarkerLoader(Context context) {
        this.context = context;
    }

    /** The next load reads the secondary (translation) audio's markers. */
    public void setSecondary(boolean secondary) {
        this.secondary = secondary;
    }

    /**
     * Returns the "markers" (aya numbers) and "time" lists, or an empty map when the XML can't be
     * read. An XML opened from a reciter package comes from the service's descriptors.
     */
    public HashMap<String, ArrayList<String>> load(String xmlPath, String folder, String xmlName, String suraId) {
        HashMap<String, ArrayList<String>> data = new HashMap<>();
        ArrayList<String> markers = new ArrayList<>();
        ArrayList<String> times = new ArrayList<>();
        PlaybackService service = PlaybackService.getInstance();
        try (InputStream input = service.fromContentProvider
                ? (secondary ? service.secondaryXmlDescriptor : service.primaryXmlDescriptor).createInputStream()
                : new FileInputStream(xmlPath)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(input, null);
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && parser.getName().equals("marker")) {
                    markers.add(parser.getAttributeValue(null, "aya"));
                    times.add(parser.getAttributeValue(null, "time"));
                }
            }
        } catch (Exception e) {
            return data;
        }
        data.put("markers", markers);
        data.put("time", times);
        return data;
    }
}
