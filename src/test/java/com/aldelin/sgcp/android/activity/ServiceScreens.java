/*
 * Launches an activity the way a module entry would, for tests of the service-record and patrol
 * screens. It reads the raw moudle_items XML and looks for the first element whose class attribute
 * equals the requested type's name and whose permission is "access". It copies that entry's class,
 * name and path into a Moudle, puts the path and the Moudle into the intent as extras, and hands
 * the intent to IssueScreens.start.
 */
package com.aldelin.sgcp.android.activity;

import android.app.Activity;
import android.content.Intent;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.bean.Moudle;
import com.aldelin.sgcp.util.XmlParser;

import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** Test support for the service-record and patrol screens. */
class ServiceScreens {

    /** Starts the screen as the module grid does: its entry in raw/moudle_items, the path and moudle extras. */
    static <T extends Activity> T openModule(Class<T> type) throws Exception {
        // getElementsByTagName("*") returns every descendant element in document order, so an
        // entry is found at any nesting depth, and the first match wins.
        NodeList modules = new XmlParser(RuntimeEnvironment.getApplication().getResources()
                .openRawResource(R.raw.moudle_items)).getRootElement().getElementsByTagName("*");
        for (int i = 0; i < modules.getLength(); i++) {
            Element e = (Element) modules.item(i);
            // An entry for the right class with any other permission value is skipped.
            if (e.getAttribute("class").equals(type.getName()) && e.getAttribute("permission").equals("access")) {
                Moudle moudle = new Moudle();
                moudle.setClass(Class.forName(e.getAttribute("class")));
                moudle.setName(e.getAttribute("name"));
                moudle.setPath(e.getAttribute("path"));
                Intent intent = new Intent(RuntimeEnvironment.getApplication(), moudle.getmClass());
                intent.putExtra("path", moudle.getPath());
                intent.putExtra("moudle", moudle);
                return IssueScreens.start(type, intent);
            }
        }
        // Reached only when no element matched both attributes, so the test fails by naming the
        // class.
        throw new AssertionError("no module " + type.getName());
    }
}
