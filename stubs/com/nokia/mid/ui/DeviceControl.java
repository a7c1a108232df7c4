// Stand-in for the Nokia UI API's DeviceControl, which no registry serves. The lights are a
// device that the emulator does not have, so the request is only printed.
package com.nokia.mid.ui;

public class DeviceControl {

    public static void setLights(int num, int level) {
        System.out.println("DeviceControl.setLights(" + num + ", " + level + ")");
    }
}
