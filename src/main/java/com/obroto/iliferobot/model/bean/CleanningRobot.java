package com.obroto.iliferobot.model.bean;

/**
 * A robot model offered when adding a device: its picture and name.
 */
public class CleanningRobot {

    /**
     * Drawable resource id, from SelectDeviceActivity.getImage.
     */
    private int img;
    /**
     * The DeviceUtils type name, sent on as the ROBOT_TYPE extra.
     */
    private String name;

    public CleanningRobot(int img, String name) {
        this.img = img;
        this.name = name;
    }

    public int getImg() {
        return img;
    }

    public String getName() {
        return name;
    }
}
