// Stand-in for Capacitor's PluginCall, which no served package has: a call that keeps what it
// was resolved with.
package com.getcapacitor;

public class PluginCall {
    private Object result;

    public void resolve(Object value) {
        result = value;
    }

    public Object getResult() {
        return result;
    }
}
