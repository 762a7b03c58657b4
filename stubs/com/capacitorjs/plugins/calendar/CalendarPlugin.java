// Stand-in for Capacitor's calendar plugin, which no served package has: z hands the argument to
// the plugin's handling of the call, which resolves the call with it.
package com.capacitorjs.plugins.calendar;

import com.getcapacitor.PluginCall;

public class CalendarPlugin {
    public static Object z(CalendarPlugin plugin, PluginCall call, String argument) {
        return plugin.handle(call, argument);
    }

    protected Object handle(PluginCall call, String argument) {
        call.resolve(argument);
        return call.getResult();
    }
}
